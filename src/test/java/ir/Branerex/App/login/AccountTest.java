/*
 * Walks the account screens through registration, login, refused login, forgotten password and
 * password change against the in-process TestServer. Screens are built with Robolectric, and
 * finished screens hand their results back by hand. Each step waits with TestServer.waitUntil for
 * the server's reply to finish a screen or show a view or toast. Store supplies the SMS codes the
 * server sent and the users it holds, and CityDatabase shows which credentials were saved after a
 * successful login.
 */
package ir.Branerex.App.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.widget.TextView;

import bookingserver.Store;
import ir.Branerex.App.R;
import ir.Branerex.App.TestServer;
import ir.Branerex.App.database.CityDatabase;
import ir.Branerex.App.profile.UserChangePasswordActivity;
import ir.Branerex.App.ui.Splash;
import ir.Branerex.App.ui.main.SelectServicesActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Register by mobile and SMS code, log in, a refused password, the forgotten password and the password change. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    @Test
    public void registerNewMobileThenLogInWithIt() throws Exception {
        Store store = TestServer.get().store();
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.activity_login_content_register).performClick();
        Intent next = shadowOf(login).getNextStartedActivity();
        Activity register = Robolectric.buildActivity(RegisterActivity.class, next).setup().get();

        // A mobile the store does not yet know, so the server sends a code instead of returning to
        // login.
        String mobile = "09351112233";
        type(register, R.id.fragment_register_mobile_phone, mobile);
        register.findViewById(R.id.fragment_register_mobile_login).performClick();
        // The code field exists only once the server has accepted the mobile and the screen has
        // moved on to validation.
        TestServer.waitUntil(() -> register.findViewById(R.id.fragment_validate_code) != null);

        // Types the very code the server recorded for this mobile, so validation succeeds.
        type(register, R.id.fragment_validate_code, store.sentCode(mobile));
        register.findViewById(R.id.fragment_validate_login).performClick();
        TestServer.waitUntil(() -> register.findViewById(R.id.fragment_register_name) != null);

        type(register, R.id.fragment_register_name, "Nima");
        type(register, R.id.fragment_register_lastname, "Rahimi");
        type(register, R.id.fragment_register_pass, "pass123");
        type(register, R.id.fragment_register_pass_repeat, "pass123");
        register.findViewById(R.id.fragment_register_login).performClick();
        // A completed registration finishes the screen with RESULT_OK and sets Splash.userMobile.
        TestServer.waitUntil(register::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(register).getResultCode());
        assertEquals(mobile, Splash.userMobile);

        logIn(mobile, "pass123");
        assertEquals(store.user(mobile).id, Splash.userId);
        // Credentials are saved as mobile and password joined by a comma.
        assertEquals(mobile + ",pass123", new CityDatabase(login).getSavedCredentials());
    }

    @Test
    public void registeringAKnownMobileReturnsToLoginWithItFilledIn() throws Exception {
        // Only starts the server; this test reads nothing from the store.
        TestServer.get();
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.activity_login_content_register).performClick();
        Intent next = shadowOf(login).getNextStartedActivity();
        Activity register = Robolectric.buildActivity(RegisterActivity.class, next).setup().get();
        type(register, R.id.fragment_register_mobile_phone, "09121234567");
        register.findViewById(R.id.fragment_register_mobile_login).performClick();
        // A known mobile ends the register screen right after the first step, with no code sent.
        TestServer.waitUntil(register::isFinishing);

        // The register result is delivered by hand, and the login screen fills its user name from
        // it.
        shadowOf(login).receiveResult(next, shadowOf(register).getResultCode(), shadowOf(register).getResultIntent());
        assertEquals("09121234567", ((TextView) login.findViewById(R.id.activity_login_content_username)).getText().toString());
        assertFalse(login.isFinishing());
    }

    @Test
    public void theRegisterScreenAskedForAtStartOpensOnceThroughARecreate() throws Exception {
        TestServer.get();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class)
                .putExtra(LoginActivity.SHOW_REGISTER_KEY, true).putExtra("mobileNumber", "09351112233");
        // setup runs create, start and resume, so the register screen is started during launch.
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class, intent).setup();
        assertEquals("09351112233", shadowOf(controller.get()).getNextStartedActivity().getStringExtra("mobileNumber"));
        controller.recreate();
        // After a recreate the flag is not acted on again, so no second register screen opens.
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
    }

    @Test
    public void wrongPasswordIsRefused() throws Exception {
        TestServer.get();
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.activity_login_content_username, "09121234567");
        type(login, R.id.activity_login_content_password, "wrong1");
        login.findViewById(R.id.activity_login_content_login).performClick();
        TestServer.waitUntil(() -> ShadowToast.getLatestToast() != null);

        // The refusal appears only as a toast, and the login screen stays open.
        assertEquals(login.getString(R.string.error_401001), ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
        // A refused login leaves no saved credentials, which read as an empty string.
        assertEquals("", new CityDatabase(login).getSavedCredentials());
    }

    @Test
    public void aForgottenPasswordIsSentBySmsAndLogsIn() throws Exception {
        Store store = TestServer.get().store();
        // A new mobile each run, e.g. a nanoTime ending in 4521 gives 09370004521, so a user added
        // by an earlier run cannot get in the way.
        String mobile = String.format("0937%07d", System.nanoTime() % 10000000);
        store.addUser(mobile, "forgotten", "Sara", "Moradi");
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.activity_login_content_username, mobile);
        login.findViewById(R.id.activity_login_content_forget).performClick();
        // Asking for the password opens a yes/no dialog; only accepting sends the request.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_yesno_accept).performClick();
        TestServer.waitUntil(() -> ShadowToast.getLatestToast() != null);

        assertEquals(login.getString(R.string.message_password_sms_sent_successfully), ShadowToast.getTextOfLatestToast());
        // The code sent by SMS works as the password.
        logIn(mobile, store.sentCode(mobile));
    }

    @Test
    public void changePasswordFromTheMenuThenLogInWithTheNewOne() throws Exception {
        TestServer.get();
        logIn("09131112233", "secret3");
        SelectServicesActivity home = Robolectric.buildActivity(SelectServicesActivity.class).setup().get();
        NavigationView menu = home.findViewById(R.id.activity_main_navigation);
        // The menu handler is called directly, without opening the drawer and tapping the item.
        home.onNavigationItemSelected(menu.getMenu().findItem(R.id.nav_change_password));
        Intent next = shadowOf(home).getNextStartedActivity();
        Activity change = Robolectric.buildActivity(UserChangePasswordActivity.class, next).setup().get();
        type(change, R.id.activity_user_change_password_pass, "newpass3");
        type(change, R.id.activity_user_change_password_pass_repeat, "newpass3");
        change.findViewById(R.id.activity_user_change_password_ok).performClick();
        TestServer.waitUntil(change::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(change).getResultCode());
        // The saved credentials switch to the new password right after the change.
        assertEquals("09131112233,newpass3", new CityDatabase(change).getSavedCredentials());
        logIn("09131112233", "newpass3");
    }

    /** Logs in through the login screen and checks that it finishes with RESULT_OK. */
    private static void logIn(String user, String pass) throws InterruptedException {
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.activity_login_content_username, user);
        type(login, R.id.activity_login_content_password, pass);
        login.findViewById(R.id.activity_login_content_login).performClick();
        TestServer.waitUntil(login::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
    }

    /**
     * Setting the text also notifies the field's text listeners.
     */
    private static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }
}
