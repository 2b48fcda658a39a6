/*
 * Exercises the bus booking screens against the shared booking server. It moves between activities
 * by taking each started intent from the Robolectric shadow and building the next activity from
 * it. setUp logs in the same user before every test and sets the currency to rial so the formatted
 * prices match. Helpers open the city picker and touch its first row, lay out a RecyclerView to
 * reach a row's view, collect snackbar texts, and open today's list for source 1 and destination 2
 * directly. The server's Store is read afterwards to check what the app sent.
 */
package ir.Branerex.App.bus.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;

import bookingserver.Store;
import ir.Branerex.App.R;
import ir.Branerex.App.TestServer;
import ir.Branerex.App.bus.adapter.BusListAdapter;
import ir.Branerex.App.bus.object.BusSearchInfo;
import ir.Branerex.App.bus.object.BusSearchResult;
import ir.Branerex.App.database.CityDatabase;
import ir.Branerex.App.flight.object.PassengerInfo;
import ir.Branerex.App.flight.ui.CancelTicketHandler;
import ir.Branerex.App.flight.ui.FlightLatestPassengers;
import ir.Branerex.App.train.ui.TrainTest;
import ir.Branerex.App.ui.Splash;
import ir.Branerex.App.ui.component.date.MBDateTool;
import ir.Branerex.App.ui.global.MainActivity;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class BusTest {

    private Store store;

    @Before
    public void setUp() throws Exception {
        store = TestServer.get().store();
        TestServer.logIn("09121234567", "secret1");
        // The flag is static and may carry over from another test; the price strings compared
        // later depend on it.
        Splash.isTomanCurrency = false;
    }

    @Test
    public void searchThroughTheScreensBooksAnUnpaidOrderWithTheChosenSeat() throws Exception {
        BusMainActivity main = Robolectric.buildActivity(BusMainActivity.class).setup().get();
        // Each query goes through the city search and takes its first hit.
        pickCity(main, R.id.fragment_bus_source_view, "teh");
        pickCity(main, R.id.fragment_bus_destination_view, "mash");
        main.findViewById(R.id.fragment_bus_search).performClick();

        BusList list = Robolectric.buildActivity(BusList.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // Results arrive from the server asynchronously, so the looper is pumped until at least
        // one is displayed.
        TestServer.waitUntil(() -> !list.displayedResults.isEmpty());
        // The bus with a discount.
        int discounted = 0;
        while (list.displayedResults.get(discounted).getDiscount() == 0) discounted++;
        // The loop above has no bound: today's results must include a discounted bus, or get
        // throws IndexOutOfBoundsException.
        BusSearchResult bus = list.displayedResults.get(discounted);
        // Bus ids are a number, a hyphen, then the ISO date, as in
        // refundOfAPaidOrderKeepsThePenalty, so everything after the first hyphen must be today's
        // date.
        assertEquals(LocalDate.now() + "", bus.getBusId().substring(bus.getBusId().indexOf('-') + 1));
        // Clicks the row at the same adapter position as the chosen result, so the passenger
        // screen opens for that bus.
        row((RecyclerView) list.findViewById(R.id.activity_bus_list_content_recycler), discounted).performClick();

        BusPassengersList passengers = Robolectric.buildActivity(BusPassengersList.class, shadowOf(list).getNextStartedActivity()).setup().get();
        // The form adapter is set only after the screen finishes loading; before that, row would
        // find no view holder.
        TestServer.waitUntil(() -> passengers.passengersAdapter != null);
        View form = row((RecyclerView) passengers.findViewById(R.id.activity_bus_passengers_list_content_recycler), 0);
        type(form, R.id.bus_passenger_first_name, "سارا");
        type(form, R.id.bus_passenger_last_name, "احمدی");
        type(form, R.id.bus_passenger_phone, "09121234567");
        ((CheckBox) passengers.findViewById(R.id.activity_bus_passengers_list_content_agreement)).setChecked(true);
        passengers.findViewById(R.id.activity_bus_passengers_list_content_payment).performClick();
        // The seat screen starts asynchronously after the payment click. peek waits without
        // consuming the intent, so it can still be taken next.
        TestServer.waitUntil(() -> shadowOf(passengers).peekNextStartedActivity() != null);

        BusPassengersSeatSelection seats = Robolectric.buildActivity(BusPassengersSeatSelection.class, shadowOf(passengers).getNextStartedActivity()).setup().get();
        ViewGroup firstRow = (ViewGroup) row((RecyclerView) seats.findViewById(R.id.activity_bus_passengers_seat_selection_content_seats), 0);
        // Child 1 of the first seat row is the seat the store later lists as [2].
        firstRow.getChildAt(1).performClick();
        seats.findViewById(R.id.activity_bus_passengers_seat_selection_content_payment).performClick();

        BusProvisionActivity review = Robolectric.buildActivity(BusProvisionActivity.class, shadowOf(seats).getNextStartedActivity()).setup().get();
        review.findViewById(R.id.activity_bus_provision_payment).performClick();
        // Waits for the order id and for the payment dialog's status text to be filled, which
        // means the booking answer has been handled.
        TestServer.waitUntil(() -> review.orderId != null && ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.payment_dialog_status) != null
                && ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.payment_dialog_status)).length() > 0);

        JsonObject order = store.order(review.orderId);
        assertEquals("bus", order.get("kind").getAsString());
        assertEquals(bus.getBusId(), order.get("bus_id").getAsString());
        // seats is compared as JSON text, so exactly that one seat must be stored.
        assertEquals("[2]", order.get("seats").toString());
        assertEquals("سارا", order.getAsJsonObject("passenger").get("first_name").getAsString());
        // The flow stops at the payment dialog, so the order must still be unpaid.
        assertFalse(store.isPaid(review.orderId));
        // The total reviewed is the price charged.
        assertEquals(BusListAdapter.formatPrice(review, order.get("price").getAsLong()),
                ((TextView) review.findViewById(R.id.activity_bus_provision_price)).getText().toString());
        assertEquals(review.getString(R.string.payment_dialog_unpaid),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.payment_dialog_status)).getText().toString());
    }

    @Test
    public void formAsksForTheMissingCityThenForDifferentCitiesAndSwapsThem() throws Exception {
        BusMainActivity main = Robolectric.buildActivity(BusMainActivity.class).setup().get();
        main.findViewById(R.id.fragment_bus_search).performClick();
        // With no city picked, the source is checked first, so its message is the one shown.
        assertTrue(snackbarTexts().contains(main.getString(R.string.message_select_source)));

        pickCity(main, R.id.fragment_bus_source_view, "teh");
        pickCity(main, R.id.fragment_bus_destination_view, "teh");
        main.findViewById(R.id.fragment_bus_search).performClick();
        assertTrue(snackbarTexts().contains(main.getString(R.string.message_select_different_source_destination)));
        // A search with the same city on both sides must not start any activity.
        assertNull(shadowOf(main).getNextStartedActivity());

        pickCity(main, R.id.fragment_bus_destination_view, "mash");
        // button_bus swaps source and destination before searching.
        main.findViewById(R.id.button_bus).performClick();
        main.findViewById(R.id.fragment_bus_search).performClick();
        BusSearchInfo searched = (BusSearchInfo) shadowOf(main).getNextStartedActivity().getSerializableExtra("searchInfo");
        // The ids the picker gave for teh and mash come back reversed, which shows both were
        // swapped.
        assertEquals("2-1", searched.getSourceId() + "-" + searched.getDestinationId());
    }

    @Test
    public void aSavedPassengerPickedInTheFormIsTheOneSentOn() throws Exception {
        PassengerInfo saved = new PassengerInfo();
        saved.setFirstNamePersian("مریم");
        saved.setLastNamePersian("کریمی");
        saved.setGender("FEMALE");
        saved.setPrimaryPhone("09127654321");
        // Written to the local database before any screen opens, so the picker can list it.
        new CityDatabase(RuntimeEnvironment.getApplication()).savePassenger(saved);
        BusList list = todaysList();
        row((RecyclerView) list.findViewById(R.id.activity_bus_list_content_recycler), 0).performClick();
        BusPassengersList passengers = Robolectric.buildActivity(BusPassengersList.class, shadowOf(list).getNextStartedActivity()).setup().get();
        TestServer.waitUntil(() -> passengers.passengersAdapter != null);
        // bus_passenger_load opens the saved-passengers picker for this form row.
        row((RecyclerView) passengers.findViewById(R.id.activity_bus_passengers_list_content_recycler), 0).findViewById(R.id.bus_passenger_load).performClick();

        Intent pick = shadowOf(passengers).getNextStartedActivity();
        FlightLatestPassengers latest = Robolectric.buildActivity(FlightLatestPassengers.class, pick).setup().get();
        // The picker's result is handed to the passenger screen by hand, because Robolectric does
        // not deliver activity results between built activities.
        TrainTest.tap((RecyclerView) latest.findViewById(R.id.activity_flight_latest_passengers_content_recycler));
        shadowOf(passengers).receiveResult(pick, shadowOf(latest).getResultCode(), shadowOf(latest).getResultIntent());
        ((CheckBox) passengers.findViewById(R.id.activity_bus_passengers_list_content_agreement)).setChecked(true);
        passengers.findViewById(R.id.activity_bus_passengers_list_content_payment).performClick();
        TestServer.waitUntil(() -> shadowOf(passengers).peekNextStartedActivity() != null);

        // The passenger sent on to the next screen must be the saved one, with all four fields
        // unchanged.
        PassengerInfo sent = (PassengerInfo) shadowOf(passengers).getNextStartedActivity().getSerializableExtra("passengerInfo");
        assertEquals("مریم کریمی FEMALE 09127654321", sent.getFirstNamePersian() + " " + sent.getLastNamePersian() + " " + sent.getGender() + " " + sent.getPrimaryPhone());
    }

    @Test
    public void nextDayShowsThatDaysBuses() throws Exception {
        BusList list = todaysList();
        // Today's list has no earlier day to go back to, so the previous-date view is hidden.
        assertEquals(View.GONE, list.findViewById(R.id.activity_bus_list_date_pre_1).getVisibility());

        list.findViewById(R.id.activity_bus_list_date_next).performClick();
        String tomorrow = LocalDate.now().plusDays(1).toString();
        // Requires tomorrow's date on the first id, not just a non-empty list, so the wait does
        // not pass on the earlier results.
        TestServer.waitUntil(() -> !list.displayedResults.isEmpty() && list.displayedResults.get(0).getBusId().endsWith(tomorrow));
        for (BusSearchResult bus : list.displayedResults)
            assertTrue(bus.getBusId(), bus.getBusId().endsWith(tomorrow));
        // After moving forward a day, the previous-date view becomes visible.
        assertEquals(View.VISIBLE, list.findViewById(R.id.activity_bus_list_date_pre_1).getVisibility());
    }

    @Test
    public void busesSortedByPriceDownwardKeepTheOrderWhenFilteredByTerminal() throws Exception {
        BusList list = todaysList();
        list.findViewById(R.id.activity_bus_list_content_sort).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_flightlist_sort_price_max_to_min).performClick();
        // At least two results are needed for the order check below to compare anything.
        assertTrue(list.displayedResults.size() >= 2);
        for (int i = 1; i < list.displayedResults.size(); i++)
            assertTrue(list.displayedResults.get(i - 1).getPrice() >= list.displayedResults.get(i).getPrice());

        list.findViewById(R.id.activity_bus_list_content_filter).performClick();
        Dialog filter = ShadowDialog.getLatestDialog();
        ViewGroup terminals = (ViewGroup) filter.findViewById(R.id.dialog_bus_list_filter_source_terminals);
        // Terminal options are matched by their view tag, which holds the terminal name, and
        // clicked to select them.
        for (int i = 0; i < terminals.getChildCount(); i++)
            if ("West Terminal".equals(terminals.getChildAt(i).getTag()))
                terminals.getChildAt(i).performClick();
        filter.findViewById(R.id.dialog_bus_list_filter_accept).performClick();
        // Filtering must drop some results while allResults keeps the full set, and the kept ones
        // must stay in descending price order.
        assertTrue(list.displayedResults.size() < list.allResults.size());
        for (int i = 0; i < list.displayedResults.size(); i++) {
            assertEquals("West Terminal", list.displayedResults.get(i).getSourceTerminalName());
            if (i > 0) assertTrue(list.displayedResults.get(i - 1).getPrice() >= list.displayedResults.get(i).getPrice());
        }
    }

    @Test
    public void refundOfAPaidOrderKeepsThePenalty() throws Exception {
        // A paid order for a bus three days ahead, as the booking makes it: 10% is kept.
        JsonObject order = new JsonObject();
        order.addProperty("bus_id", "11-" + LocalDate.now().plusDays(3));
        order.addProperty("date", LocalDate.now().plusDays(3).atStartOfDay(ZoneId.systemDefault()).toEpochSecond());
        order.addProperty("depart_time", "830");
        // With a price of 9,500,000 the 10% penalty is 950,000 and the refund is 9,500,000 −
        // 950,000 = 8,550,000, the numbers asserted below.
        order.addProperty("price", 9500000);
        // Added straight to the store for the logged-in user, bypassing the booking screens.
        String orderId = store.addOrder("bus", store.user("09121234567"), order).get("id").getAsString();

        // Both reporting callbacks append "ok message", so each server answer adds exactly one
        // entry and the waits count entries.
        List<String> calls = new ArrayList<>();
        BusRefundHelper helper = new BusRefundHelper(RuntimeEnvironment.getApplication(), orderId);
        helper.setCallback(new CancelTicketHandler.CancelTicketListener() {
            public void showRefundPolicyProgress() {
            }

            public void onCancelConditions(boolean ok, String message) {
                calls.add(ok + " " + message);
            }

            public void showRefundProgress() {
            }

            public void onRefundResult(boolean ok, String message) {
                calls.add(ok + " " + message);
            }
        });

        // Unpaid, nothing is refunded yet.
        helper.requestPenalty();
        TestServer.waitUntil(() -> calls.size() == 1);
        assertEquals("false " + string(R.string.reserved_not_refundable), calls.get(0));

        store.markPaid(orderId);
        helper.requestPenalty();
        TestServer.waitUntil(() -> calls.size() == 2);
        // 950,000 is 10% of 9,500,000, formatted with grouping commas.
        assertEquals("true " + RuntimeEnvironment.getApplication().getString(R.string.cancellation_penalty, "950,000"), calls.get(1));

        helper.requestRefund();
        TestServer.waitUntil(() -> calls.size() == 3);
        assertEquals("true " + string(R.string.refunded_successfully), calls.get(2));
        // The stored refund is the price minus the kept penalty.
        assertEquals(8550000, store.order(orderId).get("refund_amount").getAsLong());
    }

    @Test
    public void aFruitlessSearchGivesThePickedCitiesBackAndClearingThemAsksFirst() throws Exception {
        BusMainActivity main = Robolectric.buildActivity(BusMainActivity.class).setup().get();
        pickCity(main, R.id.fragment_bus_source_view, "teh");
        main.findViewById(R.id.fragment_bus_source_view).performClick();
        BusSearch search = Robolectric.buildActivity(BusSearch.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // Before any query is typed, the picker lists one city: the one just picked.
        assertEquals(1, search.displayedCities.size());

        SearchView box = search.findViewById(R.id.activity_bus_search_toolbar_search);
        box.setQuery("zzz", false);
        // searching is cleared once the lookup for the query has finished.
        TestServer.waitUntil(() -> !search.searching);
        // After the fruitless search, a one-letter query shows the single city again with the
        // loading view hidden.
        box.setQuery("z", false);
        assertEquals(1, search.displayedCities.size());
        assertEquals(View.GONE, search.loadingView.getVisibility());

        search.findViewById(R.id.activity_bus_search_toolbar_delete).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        // Dismissing the confirmation closes it and leaves the stored history as it was.
        confirm.findViewById(R.id.dialog_yesno_dismiss).performClick();
        assertFalse(confirm.isShowing());
        assertEquals(1, new CityDatabase(search).getHistory().size());

        search.findViewById(R.id.activity_bus_search_toolbar_delete).performClick();
        // Accepting clears both the displayed list and the stored history.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_yesno_accept).performClick();
        assertTrue(search.displayedCities.isEmpty());
        assertTrue(new CityDatabase(search).getHistory().isEmpty());
    }

    /** The list of today's buses from Tehran to Mashhad, as the search form opens it. */
    private static BusList todaysList() throws Exception {
        BusSearchInfo searchInfo = new BusSearchInfo();
        searchInfo.setSourceId(1);
        searchInfo.setDestinationId(2);
        searchInfo.setDepartDateTimeStamp(new MBDateTool().toTimestamp(new MBDateTool().getPersianDate(6, 0)));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BusList.class).putExtra("searchInfo", searchInfo);
        BusList list = Robolectric.buildActivity(BusList.class, intent).setup().get();
        TestServer.waitUntil(() -> !list.displayedResults.isEmpty());
        return list;
    }

    private static List<String> snackbarTexts() throws InterruptedException {
        // A condition that is already true just idles the main looper once, so pending snackbars
        // are shown before the views are scanned.
        TestServer.waitUntil(() -> true);
        List<String> texts = new ArrayList<>();
        // MainActivity.coordinatorLayout is a static field, so the scan covers whichever layout
        // was last stored there.
        collect(MainActivity.coordinatorLayout, texts);
        return texts;
    }

    /**
     * Depth-first walk that collects the text of every snackbar text view, so several messages on
     * screen are all found.
     */
    private static void collect(View view, List<String> texts) {
        if (view.getId() == android.support.design.R.id.snackbar_text)
            texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                collect(((ViewGroup) view).getChildAt(i), texts);
    }

    private static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** Opens the city picker from the form, searches the query and taps the first city found. */
    private static void pickCity(BusMainActivity main, int viewId, String query) throws Exception {
        main.findViewById(viewId).performClick();
        Intent pick = shadowOf(main).getNextStartedActivity();
        BusSearch search = Robolectric.buildActivity(BusSearch.class, pick).setup().get();
        ((SearchView) search.findViewById(R.id.activity_bus_search_toolbar_search)).setQuery(query, false);
        TestServer.waitUntil(() -> !search.displayedCities.isEmpty() && !search.searching);
        RecyclerView recycler = (RecyclerView) search.findViewById(R.id.activity_bus_search_content_recycler);
        View child = row(recycler, 0);
        // Touches 5 px inside the row's top-left corner. A down and an up at the same point, 10 ms
        // apart, make a tap delivered through the recycler's touch handling.
        float x = child.getLeft() + 5, y = child.getTop() + 5;
        long now = SystemClock.uptimeMillis();
        recycler.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        recycler.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, x, y, 0));
        // The picker finishes once a city is picked; its result is then handed back to the form by
        // hand.
        assertTrue(search.isFinishing());
        shadowOf(main).receiveResult(pick, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
    }

    private static View row(RecyclerView recycler, int position) {
        // Measures and lays out at 1080 by 1920 px so the recycler creates view holders. Without a
        // layout, findViewHolderForAdapterPosition returns null for every position, and it still
        // does for positions outside that area.
        recycler.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        recycler.layout(0, 0, 1080, 1920);
        return recycler.findViewHolderForAdapterPosition(position).itemView;
    }

    private static void type(View parent, int id, String value) {
        ((EditText) parent.findViewById(id)).setText(value);
    }
}
