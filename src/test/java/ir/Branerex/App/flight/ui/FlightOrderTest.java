/*
 * Covers the passenger list after a flight is chosen, and what follows once its order is paid. One
 * test loads a saved passenger from CityDatabase into the second card through
 * FlightLatestPassengers, then books both cards. Another rebinds one view holder across two
 * positions to check that values are neither carried into the wrong passenger nor lost. The last
 * books an order, marks it paid in the server's Store, and presses submit again, which opens
 * FlightBooking instead of booking anew. From there the ticket dialog, the ticket page fetched
 * over HTTP, and the share intent are checked. All tests reach the passenger list through
 * passengerList, which builds on FlightResultsTest.results.
 */
package ir.Branerex.App.flight.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.TextView;

import bookingserver.Store;

import ir.Branerex.App.R;
import ir.Branerex.App.TestServer;
import ir.Branerex.App.adapter.PassengerAdapter;
import ir.Branerex.App.database.CityDatabase;
import ir.Branerex.App.flight.object.PassengerInfo;
import ir.Branerex.App.ui.Types;
import ir.Branerex.App.ui.dialog.rangedatepicker.RangeDateAdapter;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * A saved passenger fills a card; once the booked order
 * is paid, the payment check opens the booking screen, which shows the ticket, opens its page and
 * shares the trip.
 */
@RunWith(RobolectricTestRunner.class)
public class FlightOrderTest {

    @Before
    public void setUp() throws Exception {
        FlightTestSupport.startApp();
    }

    @Test
    public void aSavedPassengerFillsTheSecondCardAndBothAreBooked() throws Exception {
        // Passengers saved here, before the list opens, are what the list later loads into
        // savedPassengers.
        CityDatabase database = new CityDatabase(RuntimeEnvironment.getApplication());
        database.savePassenger(saved("Ali", "Rezaei", "0012345679"));
        database.savePassenger(saved("Sara", "Ahmadi", "0084575948"));
        // The list is built with two adult cards; the saved passengers load asynchronously, so the
        // test waits until both are present.
        FlightPassengerList passengers = passengerList(Types.ScopeType.LOCAL, "MHD", 2);
        TestServer.waitUntil(() -> passengers.savedPassengers.size() == 2);

        RecyclerView cards = passengers.findViewById(R.id.activity_flight_passenger_list_content_recycler);
        // The first card is filled by typing, so the later assertions can show that loading into
        // card 1 leaves card 0's typed values alone.
        type(cards.getChildAt(0), R.id.activity_flight_passenger_list_recycler_content_name_english, "Reza");
        type(cards.getChildAt(0), R.id.activity_flight_passenger_list_recycler_content_lastname_english, "Karimi");
        type(cards.getChildAt(0), R.id.activity_flight_passenger_list_recycler_content_docid, "0012345679");
        type(cards.getChildAt(0), R.id.activity_flight_passenger_list_recycler_content_mobile, "09121234567");
        // The load button of the second card asks FlightLatestPassengers for a passenger, and the
        // request is read back to build that picker.
        cards.getChildAt(1).findViewById(R.id.activity_flight_passenger_list_recycler_content_load).performClick();
        ShadowActivity.IntentForResult request = shadowOf(passengers).getNextStartedActivityForResult();
        FlightLatestPassengers picker = Robolectric.buildActivity(FlightLatestPassengers.class, request.intent).setup().get();
        ((SearchView) picker.findViewById(R.id.activity_flight_latest_passengers_toolbar_search)).setQuery("ahm", false);
        RecyclerView found = picker.findViewById(R.id.activity_flight_latest_passengers_content_recycler);
        TestServer.waitUntil(() -> found.getChildCount() == 1);
        FlightTestSupport.tap(found, found.getChildAt(0));
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());

        // The picker's result is delivered to the list the way the system would deliver it, which
        // fills card 1 and rebinds the cards.
        shadowOf(passengers).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        // The assertions wait until the rebind has been laid out, so they read the models after
        // any write-back from the views.
        TestServer.waitUntil(() -> !cards.isLayoutRequested());
        // Each card keeps its national code through the rebind.
        assertEquals("0012345679", passengers.passengers.get(0).getDocId());
        assertEquals("Sara", passengers.passengers.get(1).getFirstNameEnglish());
        assertEquals("0084575948", passengers.passengers.get(1).getDocId());
        // The age type comes from the saved passenger, which saved() always sets to ADULT.
        assertEquals(PassengerInfo.EAgeType.ADULT, passengers.passengers.get(1).getAgeType());
        passengers.findViewById(R.id.activity_flight_passenger_list_submit).performClick();
        TestServer.waitUntil(() -> passengers.orderId != null);
        // Both cards, one typed and one loaded, must reach the stored order as two passengers.
        assertEquals(2, TestServer.get().store().order(passengers.orderId).getAsJsonArray("passengers").size());

        // On an international list every card stays a passport card.
        FlightPassengerList international = passengerList(Types.ScopeType.INTERNATIONAL, "IST", 2);
        // Both doc types are joined into one string, so a single assertion covers both cards.
        assertEquals("P P", international.passengers.get(0).getDocType() + " " + international.passengers.get(1).getDocType());
    }

    @Test
    public void aRecycledCardLeavesTheOldPassengersGenderAndShowsItsPassengersEmail() throws Exception {
        FlightPassengerList passengers = passengerList(Types.ScopeType.LOCAL, "MHD", 2);
        RecyclerView cards = passengers.findViewById(R.id.activity_flight_passenger_list_content_recycler);
        // The holder currently showing position 0 is reused below, as a RecyclerView would when
        // recycling a card.
        PassengerAdapter.PassengerViewHolder card = (PassengerAdapter.PassengerViewHolder) cards.findViewHolderForAdapterPosition(0);
        PassengerInfo first = passengers.passengers.get(0), second = passengers.passengers.get(1);
        // The model objects are changed directly, not through the views, so any value shown later
        // can only come from binding.
        first.setPrimaryEmail("reza@example.com");
        second.setGender("FEMALE");

        // The first card is recycled for the second passenger, then for the first again.
        passengers.passengersAdapter.bindViewHolder(card, 1);
        // The first passenger's gender is never set in this test. It must still read MALE after
        // its card was rebound to a FEMALE passenger, so the old view's gender is not written back
        // into the first model.
        assertEquals("MALE", first.getGender());
        passengers.passengersAdapter.bindViewHolder(card, 0);
        // When the card is rebound to position 0, it must show the email set on the model before
        // the rebind.
        assertEquals("reza@example.com", ((TextView) card.itemView.findViewById(R.id.activity_flight_passenger_list_recycler_content_email)).getText().toString());
    }

    @Test
    public void aPaidOrderOpensTheBookingWithItsTicket() throws Exception {
        // A single card is enough here, since the test is about the order's payment rather than
        // its passengers.
        FlightPassengerList passengers = passengerList(Types.ScopeType.LOCAL, "MHD", 1);
        View card = ((RecyclerView) passengers.findViewById(R.id.activity_flight_passenger_list_content_recycler)).getChildAt(0);
        type(card, R.id.activity_flight_passenger_list_recycler_content_name_english, "Ali");
        type(card, R.id.activity_flight_passenger_list_recycler_content_lastname_english, "Rezaei");
        type(card, R.id.activity_flight_passenger_list_recycler_content_docid, "0012345679");
        type(card, R.id.activity_flight_passenger_list_recycler_content_mobile, "09121234567");
        Store store = TestServer.get().store();
        // The count before booking lets the test show later that two submit clicks produced
        // exactly one new order.
        int before = store.orders("flight", store.user("09121234567"), 0, Long.MAX_VALUE).size();
        passengers.findViewById(R.id.activity_flight_passenger_list_submit).performClick();
        TestServer.waitUntil(() -> passengers.orderId != null);
        String orderId = passengers.orderId;

        // Paid at the bank; the same button checks the order again instead of booking anew.
        store.markPaid(orderId);
        // The second click on the same button checks the paid order rather than booking again.
        passengers.findViewById(R.id.activity_flight_passenger_list_submit).performClick();
        TestServer.waitUntil(() -> shadowOf(passengers).peekNextStartedActivity() != null);
        // Only one order was added across both clicks, so the second click did not book anew.
        assertEquals(before + 1, store.orders("flight", store.user("09121234567"), 0, Long.MAX_VALUE).size());

        // FlightBooking is built from the intent that the payment check started.
        FlightBooking booking = Robolectric.buildActivity(FlightBooking.class, shadowOf(passengers).getNextStartedActivity()).setup().get();
        // The tracking code on the booking screen is the order id itself.
        assertEquals(orderId, ((TextView) booking.findViewById(R.id.activity_flight_booking_trackingcode)).getText().toString());
        booking.findViewById(R.id.activity_flight_booking_show_ticket).performClick();
        // The ticket view is loaded asynchronously, so the test waits until it exists and is
        // visible.
        TestServer.waitUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.payment_dialog_ticket) != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.payment_dialog_ticket).getVisibility() == View.VISIBLE);
        // The ticket text contains the order id prefixed with "T".
        assertTrue(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.payment_dialog_ticket)).getText().toString().contains("T" + orderId));
        // The dialog's button opens the ticket page of the order.
        ShadowDialog.getLatestDialog().findViewById(R.id.payment_dialog_action).performClick();
        // The action started a view intent whose data string is the ticket page URL, fetched here
        // over a plain HTTP connection.
        HttpURLConnection page = (HttpURLConnection) new URL(shadowOf(booking).getNextStartedActivity().getDataString()).openConnection();
        assertEquals(200, page.getResponseCode());
        String ticket = new String(page.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        // Passing the page body as the message shows its content if any part of the check fails.
        assertTrue(ticket, ticket.contains("order " + orderId) && ticket.contains("IR452") && ticket.contains("Rezaei"));

        booking.findViewById(R.id.activity_flight_booking_share).performClick();
        // The share button starts a chooser, and the real share intent is carried in its
        // EXTRA_INTENT extra.
        Intent share = shadowOf(booking).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The order id must be followed by a line break in the shared text.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(orderId + "\n"));
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("IR452"));
    }

    /** The passenger list of the first result of tomorrow's search from Tehran for that many adults. */
    private static FlightPassengerList passengerList(Types.ScopeType scope, String destination, int adults) throws Exception {
        // The search is for tomorrow (days = 1) from THR to the given destination.
        FlightsList list = FlightResultsTest.results(scope, destination, 1);
        // The adult count is set on the list's search info before the row is tapped, so the
        // started passenger list receives that count.
        list.searchInfo.setnAdults(adults);
        list.recyclerView.getChildAt(0).performClick();
        FlightPassengerList passengers = Robolectric.buildActivity(FlightPassengerList.class,
                shadowOf(list).getNextStartedActivity()).setup().get();
        RecyclerView cards = passengers.findViewById(R.id.activity_flight_passenger_list_content_recycler);
        // The wait requires both the expected card count and a finished layout, so getChildAt
        // returns bound cards.
        TestServer.waitUntil(() -> cards.getChildCount() == adults && !cards.isLayoutRequested());
        return passengers;
    }

    /** A passenger as an earlier booking saved it. */
    private static PassengerInfo saved(String name, String family, String nationalCode) {
        // Every field, text fields included, gets a value, so a loaded card has nothing left
        // unset. The empty passport number goes with doc type "I", which is used with a national
        // code.
        PassengerInfo passenger = new PassengerInfo();
        passenger.setAgeType(PassengerInfo.EAgeType.ADULT);
        passenger.setDocType("I");
        passenger.setNationality("IR");
        passenger.setPassportIssueCountry("IR");
        passenger.setDocId(nationalCode);
        passenger.setPassportNum("");
        passenger.setGender("MALE");
        passenger.setFirstNameEnglish(name);
        passenger.setLastNameEnglish(family);
        passenger.setFirstNamePersian("");
        passenger.setLastNamePersian("");
        passenger.setPrimaryPhone("");
        passenger.setPrimaryEmail("");
        // The birth date is given as a timestamp in the Gregorian calendar type.
        passenger.setBirthDateTS(631152000L, RangeDateAdapter.CalendarType.GREGORIAN);
        return passenger;
    }

    private static void type(View card, int id, String text) {
        ((TextView) card.findViewById(id)).setText(text);
    }
}
