/*
 * Drives a domestic one-way booking end to end under Robolectric against the TestServer. The
 * form's source and destination rows each start the city picker, and the picker's result is fed
 * back into the main activity. The search intent then starts the result list, its first row starts
 * the passenger list, and submitting one filled card books the order. Each activity is built by
 * hand from the intent the previous screen recorded, so every step needs the one before it to have
 * started its next screen. The order is then read back from the server's Store and checked field
 * by field.
 */
package ir.Branerex.App.flight.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.TextView;

import bookingserver.Store;
import com.google.gson.JsonObject;

import ir.Branerex.App.R;
import ir.Branerex.App.TestServer;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/**
 * A domestic one-way search from the flight screen, through the city picker
 * and the result list, to the passenger list, whose submit holds the seats and books the flight
 * as an unpaid order.
 */
@RunWith(RobolectricTestRunner.class)
public class DomesticFlightBookingTest {

    /**
     * Runs before each test, so every screen below is built only after FlightTestSupport.startApp
     * has returned.
     */
    @Before
    public void setUp() throws Exception {
        FlightTestSupport.startApp();
    }

    @Test
    public void oneWaySearchIsBookedToAnUnpaidOrder() throws Exception {
        FlightMainActivity main = Robolectric.buildActivity(FlightMainActivity.class).setup().get();
        FlightFragment form = FlightTestSupport.fragment(main, FlightFragment.class);
        // Each query must narrow the picker to exactly one city, because pickCity waits for a
        // single row and would otherwise time out.
        pickCity(main, form.getView().findViewById(R.id.fragment_flight_source_view), "teh");
        pickCity(main, form.getView().findViewById(R.id.fragment_flight_destination_view), "mash");
        assertEquals("MHD", form.searchInfo.getDestinationCity().getIataCode());

        // The picker launches may still sit in the started-activity queue, so clearing it makes
        // the read below return the search button's intent.
        shadowOf(main).clearNextStartedActivities();
        form.getView().findViewById(R.id.fragment_flight_search).performClick();
        Intent listIntent = shadowOf(main).getNextStartedActivity();
        // The list is built from the very intent the form sent, so it receives the form's search
        // info.
        FlightsList list = Robolectric.buildActivity(FlightsList.class, listIntent).setup().get();
        RecyclerView results = list.findViewById(R.id.activity_flight_list_content_recycler);
        // Rows are read only after the results arrive; before that, displayedResults and the
        // recycler are empty.
        FlightTestSupport.waitForResults(list);
        // Sorted by departure: the 07:30 Iran Air flight comes first.
        assertEquals("IR452", list.displayedResults.get(0).getDepartResult().getFlightNum());
        results.getChildAt(0).performClick();

        // The passenger list is built from the intent that the row tap recorded on the list
        // activity.
        FlightPassengerList passengers = Robolectric.buildActivity(FlightPassengerList.class,
                shadowOf(list).getNextStartedActivity()).setup().get();
        RecyclerView cards = passengers.findViewById(R.id.activity_flight_passenger_list_content_recycler);
        // The form never changed the passenger count, so one card is expected, and the wait ends
        // only once it is laid out.
        TestServer.waitUntil(() -> cards.getChildCount() == 1);
        View card = cards.getChildAt(0);
        type(card, R.id.activity_flight_passenger_list_recycler_content_name_english, "Ali");
        type(card, R.id.activity_flight_passenger_list_recycler_content_lastname_english, "Rezaei");
        type(card, R.id.activity_flight_passenger_list_recycler_content_docid, "0012345679");
        type(card, R.id.activity_flight_passenger_list_recycler_content_mobile, "09121234567");
        // Submit both holds the seats and books the order, and orderId is set asynchronously,
        // hence the wait below.
        passengers.findViewById(R.id.activity_flight_passenger_list_submit).performClick();

        Store store = TestServer.get().store();
        // The user is looked up by the mobile number typed on the card, which is what ties the
        // order to an account.
        Store.User user = store.user("09121234567");
        TestServer.waitUntil(() -> passengers.orderId != null);
        JsonObject order = store.order(passengers.orderId);
        assertEquals("THR", order.get("source").getAsString());
        assertEquals("MHD", order.get("destination").getAsString());
        assertEquals("IR452", order.get("vehicle_code").getAsString());
        // 12,500,000 is the single adult fare of IR452, the same figure that the price-details
        // dialog shows as the adult fare.
        assertEquals(12500000L, order.get("price").getAsLong());
        assertEquals("Ali", order.getAsJsonArray("passengers").get(0).getAsJsonObject().get("first_name").getAsString());
        assertFalse(store.isPaid(passengers.orderId));
        // Flight orders of this user over the widest range, 0 to Long.MAX_VALUE, must include the
        // new order as an equal JsonObject.
        List<JsonObject> orders = store.orders("flight", user, 0, Long.MAX_VALUE);
        assertTrue(orders.contains(order));
        // The order stays unpaid, so the booking screen does not open.
        TestServer.waitUntil(() -> shadowOf(android.os.Looper.getMainLooper()).isIdle());
        // An unpaid order must leave no started activity once the main looper has run everything
        // queued.
        assertEquals(null, shadowOf(passengers).getNextStartedActivity());
    }

    /** Opens the city picker from the row, searches the text and taps the only city found. */
    private void pickCity(FlightMainActivity main, View row, String text) throws Exception {
        row.performClick();
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        FlightSearch picker = Robolectric.buildActivity(FlightSearch.class, request.intent).setup().get();
        ((SearchView) picker.findViewById(R.id.activity_search_flight_toolbar_search)).setQuery(text, false);
        RecyclerView cities = picker.findViewById(R.id.activity_flight_search_content_recycler);
        TestServer.waitUntil(() -> cities.getVisibility() == View.VISIBLE && cities.getChildCount() == 1);
        FlightTestSupport.tap(cities, cities.getChildAt(0));
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
    }

    private static void type(View card, int id, String text) {
        ((TextView) card.findViewById(id)).setText(text);
    }
}
