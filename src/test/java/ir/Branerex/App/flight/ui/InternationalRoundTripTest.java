/*
 * Drives international flight search through the real screens. The FlightForeignFragment form is
 * filled by answering its city and calendar requests, search opens FlightsList against the test
 * server, and a result row opens FlightListConnectionInfo. Results cross screens only as intents
 * taken from the Robolectric shadow: each screen is built from the intent the previous one
 * started, and picker answers are handed back with receiveResult. Other tests check that a
 * recreated form keeps the round-trip choice and that the international picker finds a foreign
 * city.
 */
package ir.Branerex.App.flight.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import ir.Branerex.App.R;
import ir.Branerex.App.TestServer;
import ir.Branerex.App.flight.object.City;
import ir.Branerex.App.flight.object.FlightSearchResultTwoWay;
import ir.Branerex.App.ui.Splash;
import ir.Branerex.App.ui.component.date.MBDateTool;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/**
 * An international round trip from the flight screen's second tab reaches its
 * results, each pairing the outbound flight with a return flight, and the connection screen shows
 * the return leg flying back.
 */
@RunWith(RobolectricTestRunner.class)
public class InternationalRoundTripTest {

    @Before
    public void setUp() throws Exception {
        FlightTestSupport.startApp();
    }

    @Test
    public void roundTripReachesItsResults() throws Exception {
        FlightMainActivity main = Robolectric.buildActivity(FlightMainActivity.class).setup().get();
        FlightForeignFragment form = FlightTestSupport.fragment(main, FlightForeignFragment.class);
        View view = form.getView();
        // THR in IR to LON in GB. The destination is outside IR, so the local-flight refusal does
        // not apply.
        pick(main, view.findViewById(R.id.fragment_flight_foreign_source_view), "source", city("1", "THR", "IR"));
        pick(main, view.findViewById(R.id.fragment_flight_foreign_destination_view), "destination", city("8", "LON", "GB"));
        view.findViewById(R.id.fragment_flight_foreign_round_trip).performClick();
        // Turning on round trip must show the return-date row, which is what the calendar's end
        // date fills.
        assertEquals(View.VISIBLE, view.findViewById(R.id.fragment_flight_foreign_return_date_view).getVisibility());

        // The range calendar returns the picked days under the keys it was given.
        view.findViewById(R.id.fragment_flight_foreign_date_view).performClick();
        ShadowActivity.IntentForResult calendar = shadowOf(main).getNextStartedActivityForResult();
        // The date row must ask for a range, because round trip is on. The two days picked below
        // are four days apart.
        assertTrue(calendar.intent.getBooleanExtra("mRangeMode", false));
        MBDateTool tool = new MBDateTool();
        Intent range = new Intent()
                .putExtra("mSelectedStartDate", tool.getGregorianDate(6, 1))
                .putExtra("mSelectedEndDate", tool.getGregorianDate(6, 5));
        // The reply goes back under the same request intent that was started, so the form's result
        // handler receives it.
        shadowOf(main).receiveResult(calendar.intent, Activity.RESULT_OK, range);

        // Drops the picker and calendar launches still queued, so the next started activity is the
        // results screen.
        shadowOf(main).clearNextStartedActivities();
        view.findViewById(R.id.fragment_flight_foreign_search).performClick();
        // FlightsList is built from the intent search started, so it runs the same query the form
        // built.
        FlightsList list = Robolectric.buildActivity(FlightsList.class, shadowOf(main).getNextStartedActivity()).setup().get();
        RecyclerView results = list.findViewById(R.id.activity_flight_list_content_recycler);
        FlightTestSupport.waitForResults(list);
        // The test server answers this route with one paired result. Its outbound and return
        // flight numbers must both come through, and their days must be four apart, as picked.
        assertEquals(1, list.displayedResults.size());
        FlightSearchResultTwoWay trip = list.displayedResults.get(0);
        assertTrue(trip.isTwoWay());
        assertEquals("EK978", trip.getDepartResult().getFlightNum());
        assertEquals("EK004", trip.getReturnResult().getFlightNum());
        assertEquals(4, tool.getDaysBetween(trip.getDepartResult().getFlightDate(), trip.getReturnResult().getFlightDate()));

        // The connections button of the first row opens the connection screen for that pair.
        results.getChildAt(0).findViewById(R.id.activity_flight_list_recycler_content_multi_connections).performClick();
        FlightListConnectionInfo info = Robolectric.buildActivity(FlightListConnectionInfo.class,
                shadowOf(list).getNextStartedActivity()).setup().get();
        // The return header must start from LON, the round trip's destination, which shows the leg
        // flying back.
        View back = info.findViewById(R.id.return_header_layout);
        assertEquals("LON", ((TextView) back.findViewById(R.id.source_code)).getText().toString());
        assertEquals("London", ((TextView) back.findViewById(R.id.source_name)).getText().toString());
        assertEquals("1 stop", ((TextView) back.findViewById(R.id.stops_count)).getText().toString());

        // A return leg that came without connection data still gets its header.
        trip.getReturnResult().setHasConnection(false);
        trip.getReturnResult().setConnection(null);
        info = Robolectric.buildActivity(FlightListConnectionInfo.class, new Intent()
                .putExtra("data", trip).putExtra("searchInfo", list.searchInfo)).setup().get();
        back = info.findViewById(R.id.return_header_layout);
        // With no connection the header still shows zero stops, and "--" stands in for the missing
        // total time.
        assertEquals("0 stop", ((TextView) back.findViewById(R.id.stops_count)).getText().toString());
        assertEquals("--", ((TextView) back.findViewById(R.id.overall_time)).getText().toString());
    }

    @Test
    public void aTurnedScreenKeepsTheChosenRoundTrip() throws Exception {
        // With the flight tabs merged, only the foreign form is expected. startApp resets this
        // flag before the next test.
        Splash.mergeFlightTab = true;
        ActivityController<FlightMainActivity> screen = Robolectric.buildActivity(FlightMainActivity.class).setup();
        FlightTestSupport.fragment(screen.get(), FlightForeignFragment.class).getView().findViewById(R.id.fragment_flight_foreign_round_trip).performClick();
        // Recreation restores the fragment from saved state. Exactly one fragment must remain, so
        // none was added twice, and the restored form must still be two-way.
        screen.recreate();
        assertEquals(1, screen.get().getSupportFragmentManager().getFragments().size());
        assertTrue(FlightTestSupport.fragment(screen.get(), FlightForeignFragment.class).searchInfo.isTwoWay());
    }

    @Test
    public void theInternationalCityPickerFindsForeignCities() throws Exception {
        FlightMainActivity main = Robolectric.buildActivity(FlightMainActivity.class).setup().get();
        FlightForeignFragment form = FlightTestSupport.fragment(main, FlightForeignFragment.class);
        form.getView().findViewById(R.id.fragment_flight_foreign_destination_view).performClick();
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        FlightForeignSearch picker = Robolectric.buildActivity(FlightForeignSearch.class, request.intent).setup().get();
        ((android.support.v7.widget.SearchView) picker.findViewById(R.id.activity_search_flight_toolbar_search)).setQuery("is", false);
        RecyclerView cities = picker.findViewById(R.id.activity_flight_search_content_recycler);
        // The international lookup also finds Istanbul, which the domestic one leaves out.
        TestServer.waitUntil(() -> cities.getVisibility() == View.VISIBLE && cities.getChildCount() == 2);
        // The second row is the foreign city. The picker's own result code and intent are
        // forwarded unchanged to the form.
        FlightTestSupport.tap(cities, cities.getChildAt(1));
        shadowOf(main).receiveResult(request.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertEquals("IST", form.searchInfo.getDestinationCity().getIataCode());
    }

    /** Answers the city picker the row opens with the city, as the picker would. */
    private void pick(FlightMainActivity main, View row, String type, City city) {
        row.performClick();
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        // Checks that the foreign form opens the international picker before answering it, so the
        // route tested is the form's own.
        assertEquals(FlightForeignSearch.class.getName(), request.intent.getComponent().getClassName());
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, new Intent()
                .putExtra(FlightMainActivity.cityTargetTypeKey, type)
                .putExtra(FlightMainActivity.selectedCityKey, city));
    }

    static City city(String id, String iata, String country) {
        City city = new City();
        city.setId(id);
        city.setIataCode(iata);
        city.setCountryCode(country);
        // London and Tehran get real names because the connection screen shows the name. Any other
        // city is named by its code.
        city.setName(iata.equals("LON") ? "London" : iata.equals("THR") ? "Tehran" : iata);
        return city;
    }
}
