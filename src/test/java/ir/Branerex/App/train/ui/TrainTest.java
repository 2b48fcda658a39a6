/*
 * Runs the train booking flow on Robolectric against the test server and its Store: picking
 * stations, one-way and round-trip searches, filtering, passenger counts, logging in midway
 * through a booking, and reading an order's payment status. setUp logs a user in and fills
 * Splash's static station and company maps from the assets, so screens that look names up by code
 * find them. Each test clicks through the screens in order, building each next activity from the
 * intent the previous one recorded and passing results back with receiveResult. The helpers row
 * and tap are also used by the tour tests.
 */
package ir.Branerex.App.train.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import bookingserver.Store;
import ir.Branerex.App.R;
import ir.Branerex.App.TestServer;
import ir.Branerex.App.flight.object.City;
import ir.Branerex.App.login.LoginActivity;
import ir.Branerex.App.login.RegisterActivity;
import ir.Branerex.App.train.object.TrainSearchInfo;
import ir.Branerex.App.train.object.TrainSearchResult;
import ir.Branerex.App.train.object.TrainSearchResultTwoWay;
import ir.Branerex.App.ui.AssetUtils;
import ir.Branerex.App.ui.Splash;
import ir.Branerex.App.ui.component.date.MBDate;
import ir.Branerex.App.ui.component.date.MBDateTool;
import ir.Branerex.App.ui.main.Offer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class TrainTest {

    /**
     * Read directly to check which user owns an order, what it holds and whether it is paid.
     */
    private Store store;

    @Before
    public void setUp() throws Exception {
        store = TestServer.get().store();
        // The same user logs in later through the login screen, and their store id must end up on
        // the booked order.
        TestServer.logIn("09121234567", "secret1");
        // As Splash.loadLocalData fills them from the assets.
        JSONArray stations = new JSONArray(AssetUtils.readAsset(RuntimeEnvironment.getApplication(), "train_stations.json"));
        // Rebuilt for every test: station code to a City titled with the station name, kept in
        // file order.
        Splash.trainStations = new LinkedHashMap<>();
        for (int i = 0; i < stations.length(); i++) {
            City city = new City();
            city.setId(stations.getJSONObject(i).getString("Code"));
            city.setTitle(stations.getJSONObject(i).getString("Name"));
            Splash.trainStations.put(city.getId(), city);
        }
        JSONArray companies = new JSONArray(AssetUtils.readAsset(RuntimeEnvironment.getApplication(), "train_companies.json"));
        // Each JSON object gives one entry, and only its first key is read, so each object must
        // have at least one key or next() throws. This is a HashMap, so its key order is the map's
        // own; companyIndex reads the same map to match.
        Splash.trainCompanyNames = new HashMap<>();
        for (int i = 0; i < companies.length(); i++) {
            String key = companies.getJSONObject(i).keys().next();
            Splash.trainCompanyNames.put(key, companies.getJSONObject(i).getString(key));
        }
    }

    @Test
    public void theGuestLogsInAndBooksAnUnpaidOrderOfTheirOwn() throws Exception {
        // As the start leaves the automatic guest.
        Splash.authToken = "JWT " + store.login("guest", "guest");
        // The token belongs to the guest, so booking below must first send the user to log in.
        Splash.firstLaunch = false;
        Splash.loginType = Splash.LoginType.AUTO;
        TrainMainActivity main = Robolectric.buildActivity(TrainMainActivity.class).setup().get();
        pickStation(main, R.id.fragment_train_source_view, "teh");
        pickStation(main, R.id.fragment_train_destination_view, "mash");
        // The field shows the title stored in Splash.trainStations for the picked station code.
        assertEquals("تهران", text(main, R.id.fragment_train_source));

        main.findViewById(R.id.fragment_train_search).performClick();
        TrainsList list = Robolectric.buildActivity(TrainsList.class, shadowOf(main).getNextStartedActivity()).setup().get();
        TestServer.waitUntil(() -> !list.departResults.isEmpty());
        for (TrainSearchResult train : list.departResults)
            assertEquals("1-2", train.getSource() + "-" + train.getDestination());
        // Kept before the click so its id can be matched against the depart train of the booked
        // order.
        TrainSearchResult train = list.shownResults.get(0);
        row(list, R.id.activity_trains_list_recycler, 0).performClick();

        TrainPassengersList passengers = Robolectric.buildActivity(TrainPassengersList.class, shadowOf(list).getNextStartedActivity()).setup().get();
        // Only the first passenger row is filled; the phone field lies outside the rows, so it is
        // looked up from the content root.
        View passenger = ((android.view.ViewGroup) passengers.findViewById(R.id.activity_train_passengers_list_passengers)).getChildAt(0);
        type(passenger, R.id.item_train_passenger_name, "سارا");
        type(passenger, R.id.item_train_passenger_family, "احمدی");
        type(passenger, R.id.item_train_passenger_national_code, "0012345679");
        type(passengers.findViewById(android.R.id.content), R.id.activity_train_passengers_list_phone, "09121234567");
        passengers.findViewById(R.id.activity_train_passengers_list_book).performClick();
        // Booking with the guest token starts the login screen; the intent is kept so the reply
        // can be tied to it.
        Intent loginIntent = shadowOf(passengers).getNextStartedActivity();
        Activity login = Robolectric.buildActivity(LoginActivity.class, loginIntent).setup().get();
        // The login screen opens the register screen first; the user goes back and logs in.
        assertEquals(RegisterActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        // Back on the login screen, the user enters their own credentials and logs in.
        type(login.findViewById(android.R.id.content), R.id.activity_login_content_username, "09121234567");
        type(login.findViewById(android.R.id.content), R.id.activity_login_content_password, "secret1");
        login.findViewById(R.id.activity_login_content_login).performClick();
        TestServer.waitUntil(login::isFinishing);
        // Only the result code is passed back, with no data; the booking then goes on and starts
        // the booking screen, which the wait below catches.
        shadowOf(passengers).receiveResult(loginIntent, shadowOf(login).getResultCode(), null);
        TestServer.waitUntil(() -> shadowOf(passengers).peekNextStartedActivity() != null);
        Intent booked = shadowOf(passengers).getNextStartedActivity();

        String orderId = booked.getStringExtra("orderId");
        JsonObject order = store.order(orderId);
        // The order must belong to the logged-in user rather than the guest, be a train order for
        // the chosen train, and be unpaid.
        assertEquals(store.user("09121234567").id, order.get("user_id").getAsInt());
        assertEquals("train", order.get("kind").getAsString());
        assertEquals(train.getId(), order.getAsJsonObject("depart").get("id").getAsString());
        assertFalse(store.isPaid(orderId));

        TrainBooking booking = Robolectric.buildActivity(TrainBooking.class, booked).setup().get();
        // The tracking code shown is the depart company_number the store kept for the order.
        assertEquals(order.getAsJsonObject("depart").get("company_number").getAsString(), text(booking, R.id.activity_train_booking_tracking_code));
        booking.findViewById(R.id.activity_train_booking_show_ticket).performClick();
        // Showing the ticket is asynchronous, so the test polls until a payment dialog with a
        // status line appears.
        TestServer.waitUntil(() -> paymentStatus() != null);
        assertEquals(booking.getString(R.string.payment_dialog_unpaid), paymentStatus());

        // Once the login has expired the ticket can't be looked up: an error, and no report.
        for (Dialog dialog : ShadowDialog.getShownDialogs())
            dialog.dismiss();
        // Old dialogs are dismissed first because paymentStatus skips dismissed ones. The wait
        // then stops on either outcome, an error message or a status line, so it cannot hang
        // whichever one comes.
        Splash.authToken = "JWT expired";
        booking.findViewById(R.id.activity_train_booking_show_ticket).performClick();
        TestServer.waitUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message_text) != null || paymentStatus() != null);
        assertNull(paymentStatus());
        assertEquals(booking.getString(R.string.message_error_in_received_data_try_again),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message_text)).getText().toString());
    }

    @Test
    public void swappedSearchGoesTheOtherWay() throws Exception {
        Offer offer = new Offer();
        // The offer pre-fills the form with station codes 1 and 2; pressing button_train swaps
        // them, so the source shows the title of code 2.
        offer.setJsonParam(new JSONObject().put("source", "1").put("destination", "2").toString());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TrainMainActivity.class).putExtra("offer", offer);
        TrainMainActivity main = Robolectric.buildActivity(TrainMainActivity.class, intent).setup().get();
        main.findViewById(R.id.button_train).performClick();
        assertEquals("مشهد", text(main, R.id.fragment_train_source));

        main.findViewById(R.id.fragment_train_search).performClick();
        TrainsList list = Robolectric.buildActivity(TrainsList.class, shadowOf(main).getNextStartedActivity()).setup().get();
        TestServer.waitUntil(() -> !list.departResults.isEmpty());
        for (TrainSearchResult train : list.departResults)
            assertEquals("2-1", train.getSource() + "-" + train.getDestination());
    }

    @Test
    public void roundTripNeedsALaterReturnAndTakesATrainEachWay() throws Exception {
        Offer offer = new Offer();
        offer.setJsonParam(new JSONObject().put("source", "1").put("destination", "2").toString());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TrainMainActivity.class).putExtra("offer", offer);
        TrainMainActivity main = Robolectric.buildActivity(TrainMainActivity.class, intent).setup().get();
        // Round trip without a return date: the search click must start nothing.
        main.findViewById(R.id.fragment_train_round_trip).performClick();
        main.findViewById(R.id.fragment_train_search).performClick();
        assertNull(shadowOf(main).getNextStartedActivity());

        main.findViewById(R.id.fragment_train_date_view).performClick();
        Intent pick = shadowOf(main).getNextStartedActivity();
        // With round trip on, the date view opens the picker in range mode; the reply's end date,
        // three days after the start, becomes the return date.
        assertTrue(pick.getBooleanExtra("mRangeMode", false));
        MBDateTool tool = new MBDateTool();
        MBDate start = tool.getPersianDate(6, 1);
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK,
                new Intent().putExtra("mSelectedStartDate", start).putExtra("mSelectedEndDate", tool.addDays(start, 3)));
        main.findViewById(R.id.fragment_train_search).performClick();

        TrainsList list = Robolectric.buildActivity(TrainsList.class, shadowOf(main).getNextStartedActivity()).setup().get();
        TestServer.waitUntil(() -> !list.shownResults.isEmpty());
        // The first row click picks the depart train; the same list then shows only return trains
        // from 2 to 1.
        row(list, R.id.activity_trains_list_recycler, 0).performClick();
        for (TrainSearchResult train : list.shownResults)
            assertEquals("2-1", train.getSource() + "-" + train.getDestination());
        // The second click picks a return train, and the next screen receives both legs in one
        // TrainSearchResultTwoWay.
        row(list, R.id.activity_trains_list_recycler, 0).performClick();

        TrainSearchResultTwoWay both = (TrainSearchResultTwoWay) shadowOf(list).getNextStartedActivity().getSerializableExtra("searchResult");
        assertEquals("1-2", both.getDepartResult().getSource() + "-" + both.getDepartResult().getDestination());
        assertEquals("2-1", both.getReturnResult().getSource() + "-" + both.getReturnResult().getDestination());
    }

    @Test
    public void filterNarrowsTheList() throws Exception {
        Offer offer = new Offer();
        // The reverse route, 2 to 1, gives two trains before any filter.
        offer.setJsonParam(new JSONObject().put("source", "2").put("destination", "1").toString());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TrainMainActivity.class).putExtra("offer", offer);
        TrainMainActivity main = Robolectric.buildActivity(TrainMainActivity.class, intent).setup().get();
        main.findViewById(R.id.fragment_train_search).performClick();
        TrainsList list = Robolectric.buildActivity(TrainsList.class, shadowOf(main).getNextStartedActivity()).setup().get();
        TestServer.waitUntil(() -> !list.departResults.isEmpty());
        assertEquals(2, list.shownResults.size());

        list.findViewById(R.id.activity_trains_list_filter).performClick();
        Dialog filter = ShadowDialog.getLatestDialog();
        // Choosing salon wagons and accepting narrows the list at once, without waiting.
        filter.findViewById(R.id.dialog_trains_list_filter_salon).performClick();
        filter.findViewById(R.id.dialog_trains_list_filter_accept).performClick();
        assertEquals(1, list.shownResults.size());
        assertEquals("SALON", list.shownResults.get(0).getWagonType());

        // Wagons of any type again, but only the trains of one company.
        list.findViewById(R.id.activity_trains_list_filter).performClick();
        // Choosing both wagon types undoes the salon filter, and the company chip then leaves that
        // company's one train.
        filter = ShadowDialog.getLatestDialog();
        filter.findViewById(R.id.dialog_trains_list_filter_both).performClick();
        ((android.view.ViewGroup) filter.findViewById(R.id.companies_group)).getChildAt(companyIndex("raja")).performClick();
        // The chip is found by companyIndex, so its position follows the order of
        // Splash.trainCompanyNames.
        filter.findViewById(R.id.dialog_trains_list_filter_accept).performClick();
        assertEquals(1, list.shownResults.size());
        assertEquals("raja", list.shownResults.get(0).getCompany());
    }

    @Test
    public void passengerPickersFillTheSearchAndMoreThanSixSeatsAreRefused() throws Exception {
        Offer offer = new Offer();
        offer.setJsonParam(new JSONObject().put("source", "1").put("destination", "2").toString());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TrainMainActivity.class).putExtra("offer", offer);
        TrainMainActivity main = Robolectric.buildActivity(TrainMainActivity.class, intent).setup().get();
        // The positions are row indexes, not counts: as the final assertion shows, adult row 4
        // gives 5 adults and child row 1 gives 1 child. Row 2 gives 2 children, 7 seats in all, so
        // the search is refused.
        choose(main, R.id.fragment_train_adult_view, 4);
        choose(main, R.id.fragment_train_child_view, 2);
        main.findViewById(R.id.fragment_train_search).performClick();
        assertNull(shadowOf(main).getNextStartedActivity());

        // With 1 child the total is 5 + 1 = 6 seats, which is allowed.
        choose(main, R.id.fragment_train_child_view, 1);
        main.findViewById(R.id.fragment_train_passengers_type_view).performClick();
        ListView types = (ListView) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
        // Row 2 of the passenger-type dialog is the women's option, which reaches the search as
        // FEMALE.
        types.performItemClick(null, 2, 2);
        assertEquals(main.getString(R.string.train_passenger_type_women), text(main, R.id.fragment_train_passengers_type));
        main.findViewById(R.id.fragment_train_search).performClick();
        TrainSearchInfo searched = (TrainSearchInfo) shadowOf(main).getNextStartedActivity().getSerializableExtra("searchInfo");
        assertEquals("5 1 FEMALE", searched.getnAdults() + " " + searched.getnChilds() + " " + searched.getPassengerType());
    }

    /** Opens a count popup of the form and taps the row at the position. */
    private static void choose(Activity activity, int viewId, int position) {
        // The count list is the latest popup window's content; the position is passed as both the
        // position and the id.
        activity.findViewById(viewId).performClick();
        ListView list = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        list.performItemClick(null, position, position);
    }

    /** The status line of the payment dialog once it shows, else null. */
    private static String paymentStatus() {
        // Dialogs that have been dismissed are skipped, and the first showing dialog with a status
        // line wins.
        for (Dialog dialog : ShadowDialog.getShownDialogs())
            if (dialog.isShowing() && dialog.findViewById(R.id.payment_dialog_status) != null)
                return ((TextView) dialog.findViewById(R.id.payment_dialog_status)).getText().toString();
        return null;
    }

    /** The chip position of a company: the dialog adds them in the order of Splash.trainCompanyNames. */
    private static int companyIndex(String key) {
        // The key must be in the map, or indexOf returns -1 and no chip is found.
        return new ArrayList<>(Splash.trainCompanyNames.keySet()).indexOf(key);
    }

    /** Opens the station picker from the form, searches the query and taps the first station found. */
    private static void pickStation(TrainMainActivity main, int viewId, String query) throws Exception {
        main.findViewById(viewId).performClick();
        Intent pick = shadowOf(main).getNextStartedActivity();
        TrainSearch search = Robolectric.buildActivity(TrainSearch.class, pick).setup().get();
        ((SearchView) search.findViewById(R.id.activity_train_search_toolbar_search)).setQuery(query, false);
        TestServer.waitUntil(() -> !search.displayedCities.isEmpty());
        tap((RecyclerView) search.findViewById(R.id.activity_train_search_content_recycler));
        // Finishing shows the tap really chose a station before the result is passed back.
        assertTrue(search.isFinishing());
        shadowOf(main).receiveResult(pick, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
    }

    /** A finger tap on the first row, which the picker's touch listener turns into a row click. */
    public static void tap(RecyclerView recycler) {
        // row lays the recycler out first, so the child's left and top are real positions.
        View child = row(recycler, 0);
        // Coordinates are 5 px inside the row's top-left corner, in the recycler's own space.
        float x = child.getLeft() + 5, y = child.getTop() + 5;
        long now = SystemClock.uptimeMillis();
        // Down and up at the same point, 10 ms apart, form a tap rather than a drag.
        recycler.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        recycler.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, x, y, 0));
    }

    /**
     * Shared with other test classes in the package; it looks up the recycler in the activity and
     * calls the RecyclerView overload.
     */
    static View row(Activity activity, int recyclerId, int position) {
        return row((RecyclerView) activity.findViewById(recyclerId), position);
    }

    public static View row(RecyclerView recycler, int position) {
        // An exact 1080 by 1920 measure and layout creates view holders for the rows that fit. A
        // position outside that area has no holder, and the call then throws.
        recycler.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        recycler.layout(0, 0, 1080, 1920);
        return recycler.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(Activity activity, int id) {
        // The view must be a TextView; the text is returned as a plain String.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Setting text directly skips key events, so only text watchers see the change.
     */
    private static void type(View parent, int id, String value) {
        ((EditText) parent.findViewById(id)).setText(value);
    }
}
