/*
 * Each test builds the home screen from the intent that the launcher starts once it finishes
 * against the test server, so home gets the same extras a real launch gives it. Screens that home
 * launches are not run; the tests read the intents Robolectric records, and each read removes one.
 * The static Splash switches these tests flip are shared by every test in the run, so each one is
 * put back in a finally block. RecyclerViews get a manual measure and layout before any click,
 * since only then do they have child views.
 */
package ir.Branerex.App.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import ir.Branerex.App.R;
import ir.Branerex.App.TestServer;
import ir.Branerex.App.flight.ui.FlightMainActivity;
import ir.Branerex.App.ui.main.Offer;
import ir.Branerex.App.ui.main.SelectServicesActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The home screen as the start leaves it: its promotions, the first-launch language picker and the about text. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    @Test
    public void aBannerOpensItsLinkAndAnOfferOpensItsServiceWithTheOffer() throws Exception {
        SelectServicesActivity home = start();
        RecyclerView banners = home.findViewById(R.id.deals_recycler_view);
        RecyclerView offers = home.findViewById(R.id.dests_recycler_view);
        // Offers come in after the screen is up; waiting for the adapter and all three items keeps
        // the click off an empty list.
        TestServer.waitUntil(() -> offers.getAdapter() != null && offers.getAdapter().getItemCount() == 3);

        laidOut(banners).getChildAt(0).performClick();
        Intent link = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("http://127.0.0.1:8765/pages/istanbul", link.getDataString());

        // Picks the first offer by adapter position rather than by child index.
        laidOut(offers).findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent service = shadowOf(home).getNextStartedActivity();
        assertEquals(FlightMainActivity.class.getName(), service.getComponent().getClassName());
        assertEquals("{\"source\":\"THR\",\"destination\":\"MHD\"}", ((Offer) service.getSerializableExtra("offer")).getJsonParam());
    }

    @Test
    public void theFirstLaunchLanguageIsAskedOnceAndSaved() throws Exception {
        // The hand-on intent is made before the switch is set, so only home sees the
        // multi-language mode.
        Intent homeIntent = startIntent();
        Splash.multiLanguage = true;
        try {
            SelectServicesActivity home = Robolectric.buildActivity(SelectServicesActivity.class, homeIntent).setup().get();
            // Clicking the third entry of the language dialog must save English.
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
            assertEquals("en", home.getSharedPreferences(GlobalParametersManager.PREFS_NAME, Context.MODE_PRIVATE).getString("language", ""));

            // Clearing the last dialog means a null below can only come from the second launch
            // showing none.
            ShadowAlertDialog.reset();
            Robolectric.buildActivity(SelectServicesActivity.class, homeIntent).setup();
            assertNull(ShadowAlertDialog.getLatestAlertDialog());
            assertFalse(new GlobalParametersManager(home).isFirstLaunch());
        } finally {
            Splash.multiLanguage = false;
        }
    }

    @Test
    public void aboutUsFromTheMenuShowsTheAboutTextOfTheLanguage() throws Exception {
        SelectServicesActivity home = start();
        NavigationView menu = home.findViewById(R.id.activity_main_navigation);
        home.onNavigationItemSelected(menu.getMenu().findItem(R.id.nav_about_us));
        // Home's recorded intent is used to build the about screen, following the menu's
        // navigation.
        Activity about = Robolectric.buildActivity(AboutUs.class, shadowOf(home).getNextStartedActivity()).setup().get();

        // Reading the asset through the about screen's own context keeps the expected text on the
        // language that screen uses.
        assertEquals(AssetUtils.readAsset(about, "about_us.txt"), ((TextView) about.findViewById(R.id.activity_about_us_text)).getText().toString());
    }

    @Test
    public void comingBackAfterALanguageChangeRebuildsTheScreen() throws Exception {
        ActivityController<SelectServicesActivity> controller = Robolectric.buildActivity(SelectServicesActivity.class, startIntent()).setup();
        // The language is saved while home is paused, so home can only learn of it on resume.
        SelectServicesActivity home = controller.pause().get();
        GlobalParametersManager parameters = new GlobalParametersManager(home);
        parameters.setLanguageType(GlobalParametersManager.AppLanguageType.English);
        parameters.save();
        controller.resume();
        // Runs the work queued on the main looper during resume before the check.
        shadowOf(Looper.getMainLooper()).idle();
        // A new instance behind the controller means home was recreated.
        assertNotSame(home, controller.get());
    }

    @Test
    public void theFlightScreenOpenedDirectlyIsOpenedOnceAndASingleCustomTabWaitsForItsDialog() throws Exception {
        Intent homeIntent = startIntent();
        Splash.openFlightDirectly = true;
        try {
            ActivityController<SelectServicesActivity> controller = Robolectric.buildActivity(SelectServicesActivity.class, homeIntent).setup();
            assertEquals(FlightMainActivity.class.getName(), shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName());
            // The first start was already removed by the read above, so null means the second
            // resume started nothing.
            controller.pause().resume();
            assertNull(shadowOf(controller.get()).getNextStartedActivity());
        } finally {
            Splash.openFlightDirectly = false;
        }

        List<Splash.AppType> services = new ArrayList<>(Splash.appTypes);
        Splash.appTypes.clear();
        // With a custom tab as the only service, home must stay open and show a dialog.
        Splash.appTypes.add(Splash.AppType.CUSTOM_TAB);
        try {
            SelectServicesActivity home = Robolectric.buildActivity(SelectServicesActivity.class, homeIntent).setup().get();
            assertFalse(home.isFinishing());
            assertTrue(ShadowDialog.getLatestDialog().isShowing());
        } finally {
            Splash.appTypes.clear();
            Splash.appTypes.addAll(services);
        }
    }

    /** Runs the launcher until it hands on to the home screen, and returns that hand-on. */
    private static Intent startIntent() throws Exception {
        TestServer.get();
        Activity splash = Robolectric.buildActivity(Splash.class).setup().get();
        // The launcher is finishing once it has handed on, so its next started intent is recorded
        // by then.
        TestServer.waitUntil(splash::isFinishing);
        return shadowOf(splash).getNextStartedActivity();
    }

    private static SelectServicesActivity start() throws Exception {
        return Robolectric.buildActivity(SelectServicesActivity.class, startIntent()).setup().get();
    }

    private static RecyclerView laidOut(RecyclerView recycler) {
        // A fixed 1080 by 2000 px size makes the RecyclerView create and attach child views for
        // its first items.
        recycler.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        recycler.layout(0, 0, 1080, 2000);
        return recycler;
    }
}
