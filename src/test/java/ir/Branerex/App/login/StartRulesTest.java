/*
 * Checks the start-up rules against the shared test server: the version comparison behind update
 * prompts, what the server's config writes into Splash's static fields and the saved preferences,
 * and how stored credentials are used or dropped. The load and start helpers begin asynchronous
 * work and then block in TestServer.waitUntil, so each test reads Splash's state only after that
 * work has finished. Splash's fields are static and the server is shared, so a test that swaps the
 * config route restores the default route and reloads before it ends.
 */
package ir.Branerex.App.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import bookingserver.BookingServer;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import ir.Branerex.App.TestServer;
import ir.Branerex.App.database.CityDatabase;
import ir.Branerex.App.ui.GlobalParametersManager;
import ir.Branerex.App.ui.Splash;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules the start rests on: the update decision, the services the server enables, the saved log-in. */
@RunWith(RobolectricTestRunner.class)
public class StartRulesTest {

    @Test
    public void updateIsDecidedByVersionNumbersNotText() {
        // Compared as text, "9.0.8" would sort after "10.0.0". The negative result requires each
        // part to be compared as a number.
        assertTrue(ConfigLoader.compareVersions("9.0.8", "10.0.0") < 0);
        // The same rule holds for the last part: 8 must rank below 10.
        assertTrue(ConfigLoader.compareVersions("9.0.8", "9.0.10") < 0);
        assertEquals(0, ConfigLoader.compareVersions("9.0.8", "9.0.8"));
        // "9.0" has no third part, and "9.0.8" must still rank above it rather than equal to it.
        assertTrue(ConfigLoader.compareVersions("9.0.8", "9.0") > 0);
    }

    @Test
    public void serverConfigSetsServicesAndDefaultCurrency() throws Exception {
        // Called only for its effect, since the result is unused, so the server is in place before
        // the loader's request.
        TestServer.get();
        Context context = RuntimeEnvironment.getApplication();
        Boolean[] update = load();

        // The default config must set neither the forced flag nor the suggested update flag.
        assertFalse(update[0]);
        assertFalse(update[1]);
        // The list is compared in order, so the services must also come out in this sequence.
        assertEquals(Arrays.asList(Splash.AppType.FLIGHT, Splash.AppType.HOTEL, Splash.AppType.TRAIN, Splash.AppType.BUS,
                Splash.AppType.TRAVEL_INSURANCE, Splash.AppType.TOUR), Splash.appTypes);
        assertEquals(Splash.FlightType.ALL, Splash.flightType);
        assertEquals(Splash.HotelType.ALL, Splash.hotelType);
        // The empty default means a missing key fails the assertion instead of matching.
        assertEquals("IRR", context.getSharedPreferences(GlobalParametersManager.PREFS_NAME, Context.MODE_PRIVATE)
                .getString(GlobalParametersManager.KEY_DEFAULT_CURRENCY, ""));
    }

    @Test
    public void aConfigWithMergedFlightsAllOptionsAndOddValuesIsTaken() throws Exception {
        BookingServer server = TestServer.get();
        String path = "/api/v3/front/BRANEREX/android";
        JsonObject config = server.store().data("config.json").getAsJsonObject().getAsJsonObject("BRANEREX");
        // Merging the flight tabs, enabling options as ["all"] and an unusual theme colour string
        // must all be accepted without breaking the load.
        config.addProperty("merge_flight_tab", true);
        config.add("enabled_option", new JsonParser().parse("[\"all\"]"));
        config.addProperty("default_language", "fa");
        config.getAsJsonObject("ui_setting").getAsJsonObject("theme").addProperty("theme_bg", "dark blue");
        // From here the loader receives this changed object instead of the stored default.
        server.route("GET", path, request -> config);
        try {
            load();
            // With merged flight tabs the flight type must become OUT instead of ALL, while hotels
            // stay ALL.
            assertEquals(Splash.FlightType.OUT, Splash.flightType);
            assertEquals(Splash.HotelType.ALL, Splash.hotelType);
        } finally {
            // Runs even when an assertion fails, so the next test's load sees the default config
            // and Splash's statics are reset by the second load.
            server.route("GET", path, request -> server.store().data("config.json").getAsJsonObject().get("BRANEREX"));
            load();
        }
    }

    @Test
    public void savedLoginIsUsedAndARefusedOneFallsBackToGuest() throws Exception {
        TestServer.get();
        Context context = RuntimeEnvironment.getApplication();
        new CityDatabase(context).saveCredentials("09121234567", "secret1");
        start();
        // Credentials the server accepts must log the user in: user id 2 and the first-launch flag
        // set.
        assertEquals(2, Splash.userId);
        assertTrue(Splash.firstLaunch);

        CityDatabase db = new CityDatabase(context);
        // Cleared first so that only the new pair is stored.
        db.clearCredentials();
        // The server must refuse this password, and the expected result is user id 1 with
        // firstLaunch false.
        db.saveCredentials("09121234567", "changed-elsewhere");
        start();
        assertEquals(1, Splash.userId);
        assertFalse(Splash.firstLaunch);
        // A refused login must also erase the stored credentials, so reading them back gives "".
        assertEquals("", new CityDatabase(context).getSavedCredentials());
    }

    @Test
    public void aSavedPasswordWithACommaLogsIn() throws Exception {
        TestServer.get().store().addUser("09361234567", "pa,ss,1", "Mina", "Sadeghi");
        Context context = RuntimeEnvironment.getApplication();
        // The commas must survive being stored and read back, or the login below would send a
        // different password.
        new CityDatabase(context).saveCredentials("09361234567", "pa,ss,1");
        // A one-slot array lets the anonymous callback set a value that the test can see. It stays
        // null until the callback runs.
        final Boolean[] success = new Boolean[1];
        new LoginTask(context, new LoginTask.LoginCallback() {
            @Override
            public void onLoginStart() {
            }

            @Override
            public void onLoginResult(boolean ok) {
                success[0] = ok;
            }
        }).execute();
        TestServer.waitUntil(() -> success[0] != null);
        assertTrue(success[0]);
        // After the direct login succeeds, Splash must start as that user and take the id the
        // store assigned.
        start();
        assertEquals(TestServer.get().store().user("09361234567").id, Splash.userId);
    }

    /** Loads the server's config and returns the forced and the suggested update flags. */
    private static Boolean[] load() throws InterruptedException {
        // Both slots stay null until the callback fills them together, so waiting on slot 0 is
        // enough for both.
        final Boolean[] update = new Boolean[2];
        new ConfigLoader(RuntimeEnvironment.getApplication(), (force, suggest, link) -> {
            update[0] = force;
            update[1] = suggest;
        }).load();
        TestServer.waitUntil(() -> update[0] != null);
        return update;
    }

    private static void start() throws InterruptedException {
        // setup() drives the activity through creation and resume. Splash finishing itself marks
        // the end of the start sequence.
        Activity splash = Robolectric.buildActivity(Splash.class).setup().get();
        TestServer.waitUntil(splash::isFinishing);
    }
}
