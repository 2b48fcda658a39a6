/*
 * Starts the launcher, logs a user in and turns on multi-way purchase, then opens the flight list
 * for a local search between the THR and MHD cities departing now. Clicking the first result and
 * then the third purchase option must start an SMS intent to the second line, with a body that
 * names the airline.
 */
package ir.Branerex.App.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import ir.Branerex.App.R;
import ir.Branerex.App.TestServer;
import ir.Branerex.App.flight.object.FlightSearchInfo;
import ir.Branerex.App.flight.ui.FlightsList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Taking a flight of the result list where the provider also sells by phone and SMS (multi-way purchase). */
@RunWith(RobolectricTestRunner.class)
public class TakeFlightResultTest {

    @Test
    public void aFlightTakenBySmsSendsItsSummaryToTheSecondLine() throws Exception {
        TestServer.get();
        Activity splash = Robolectric.buildActivity(Splash.class).setup().get();
        // Waiting for the launcher lets its static data, such as Splash.flightCities, be read
        // below.
        TestServer.waitUntil(splash::isFinishing);
        TestServer.logIn("09121234567", "secret1");
        Splash.multiWays = true;
        try {
            FlightSearchInfo search = new FlightSearchInfo(Types.ScopeType.LOCAL);
            search.setSourceCity(Splash.flightCities.get("THR"));
            search.setDestinationCity(Splash.flightCities.get("MHD"));
            // The depart timestamp is in seconds, hence the division of the millisecond clock.
            search.setDepartDateTimeStamp(System.currentTimeMillis() / 1000);
            FlightsList list = Robolectric.buildActivity(FlightsList.class, new Intent().putExtra("searchInfo", search)).setup().get();
            RecyclerView results = list.findViewById(R.id.activity_flight_list_content_recycler);
            // Results arrive asynchronously, so the click waits for a first child view.
            TestServer.waitUntil(() -> results.getChildCount() > 0);

            results.getChildAt(0).performClick();
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
            Intent sms = shadowOf(list).getNextStartedActivity();
            assertEquals(Intent.ACTION_SENDTO, sms.getAction());
            assertEquals("smsto:02187654321", sms.getDataString());
            // The body is passed as the failure message so that a mismatch shows the text.
            assertTrue(sms.getStringExtra("sms_body"), sms.getStringExtra("sms_body").contains("Iran Air"));
        } finally {
            Splash.multiWays = false;
        }
    }
}
