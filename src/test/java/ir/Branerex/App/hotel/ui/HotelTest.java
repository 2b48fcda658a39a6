/*
 * Drives hotel search, booking and the helpers behind them through the real hotel screens against
 * the test server. Each screen is built from the intent the previous screen started, and pickers
 * are answered with receiveResult, so data moves only as the app passes it. Rows are reached by
 * laying each RecyclerView out at a fixed size. The server's Store is read directly, to check what
 * a booking saved. Setup logs in, selects the OUT hotel type, and fills the Splash maps the hotel
 * screens read, because these tests do not run Splash. Background replies are awaited with
 * TestServer.waitUntil, not a single looper run.
 */
package ir.Branerex.App.hotel.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import bookingserver.Store;
import ir.Branerex.App.R;
import ir.Branerex.App.TestServer;
import ir.Branerex.App.database.CityDatabase;
import ir.Branerex.App.hotel.object.HotelListObject;
import ir.Branerex.App.hotel.object.HotelProvisionObject;
import ir.Branerex.App.hotel.object.HotelProvisionPoliciesObject;
import ir.Branerex.App.hotel.object.HotelSearchInfo;
import ir.Branerex.App.hotel.object.LocationObject;
import ir.Branerex.App.hotel.object.PopularFacilitiesGroupObject;
import ir.Branerex.App.hotel.object.PopularFacilitiesObject;
import ir.Branerex.App.ui.AssetUtils;
import ir.Branerex.App.ui.Splash;
import ir.Branerex.App.ui.Types;
import ir.Branerex.App.ui.component.date.MBDateTool;
import ir.Branerex.App.ui.dialog.rangedatepicker.RangeDateAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class HotelTest {

    /**
     * The server's order store, kept so that a test can check a booking it made.
     */
    private Store store;

    @Before
    public void setUp() throws Exception {
        // The store is taken from the same server instance the app talks to, before the user logs
        // in.
        store = TestServer.get().store();
        TestServer.logIn("09121234567", "secret1");
        // Splash statics are set here because no Splash screen runs in these tests.
        Splash.hotelType = Splash.HotelType.OUT;
        loadHotelAssets(RuntimeEnvironment.getApplication());
    }

    @Test
    public void searchThroughTheScreensBooksAnUnpaidOrder() throws Exception {
        // The full booking path runs: pick a destination, list hotels, open one, select a room,
        // enter guests, review the invoice, book, and reach payment.
        HotelMainActivity main = Robolectric.buildActivity(HotelMainActivity.class).setup().get();
        main.findViewById(R.id.fragment_hotel_foreign_source_view).performClick();
        Intent pick = shadowOf(main).getNextStartedActivity();
        HotelSearch search = Robolectric.buildActivity(HotelSearch.class, pick).setup().get();
        ((SearchView) search.findViewById(R.id.activity_hotel_search_toolbar_search)).setQuery("istan", false);
        TestServer.waitUntil(() -> !search.hotels.isEmpty());
        // A touch-based tap, because the picker listens for touches rather than row clicks. Its
        // result is then forwarded to the form.
        tap((RecyclerView) search.findViewById(R.id.activity_hotel_search_content_recycler));
        shadowOf(main).receiveResult(pick, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
        assertEquals("Istanbul", text(main, R.id.fragment_hotel_foreign_source));

        main.findViewById(R.id.fragment_hotel_foreign_search).performClick();
        HotelList list = Robolectric.buildActivity(HotelList.class, shadowOf(main).getNextStartedActivity()).setup().get();
        TestServer.waitUntil(() -> !list.hotels.isEmpty());
        // Picking Istanbul must also carry its latitude into the list's search info, checked to
        // within 0.001.
        assertEquals(41.0082f, list.searchInfo.getLat(), 0.001f);
        HotelListObject hotel = list.hotels.get(0);
        // The first row is held as the hotel the later screens and the saved order must match.
        row(list, R.id.recycler, 0).performClick();

        HotelInfo info = Robolectric.buildActivity(HotelInfo.class, shadowOf(list).getNextStartedActivity()).setup().get();
        assertEquals(hotel.getName(), text(info, R.id.activity_hotel_info_content_name));
        row(info, R.id.activity_hotel_info_rooms_recycler, 0).findViewById(R.id.hotel_room_product_select).performClick();
        // Selecting a room waits on the server before it starts the next screen. peek leaves the
        // intent queued, so getNextStartedActivity below still gets it.
        TestServer.waitUntil(() -> shadowOf(info).peekNextStartedActivity() != null);

        HotelRoomInfo room = Robolectric.buildActivity(HotelRoomInfo.class, shadowOf(info).getNextStartedActivity()).setup().get();
        // Four nights of one room at the room type's nightly price.
        assertEquals("39,200,000", text(room, R.id.activity_hotel_room_info_content_price));
        room.findViewById(R.id.activity_hotel_room_info_accept).performClick();

        HotelPassengerList guests = Robolectric.buildActivity(HotelPassengerList.class, shadowOf(room).getNextStartedActivity()).setup().get();
        fillContact(guests);
        RecyclerView rows = (RecyclerView) guests.findViewById(R.id.activity_passenger_list_recycler);
        // The room is for two adults, so two guest rows are filled. Their last names differ, so
        // the order can be checked for which guest landed where.
        for (int i = 0; i < 2; i++) {
            type(row(rows, i), R.id.hotel_passenger_name, "Sara");
            type(row(rows, i), R.id.hotel_passenger_family, i == 0 ? "Ahmadi" : "Karimi");
        }
        guests.findViewById(R.id.activity_passenger_list_accept).performClick();

        HotelFactorActivity factor = Robolectric.buildActivity(HotelFactorActivity.class, shadowOf(guests).getNextStartedActivity()).setup().get();
        // Accepting the invoice creates the order on the server before the booking screen starts,
        // which is why the test waits.
        factor.findViewById(R.id.activity_hotel_factor_accept).performClick();
        TestServer.waitUntil(() -> shadowOf(factor).peekNextStartedActivity() != null);
        HotelBooking booking = Robolectric.buildActivity(HotelBooking.class, shadowOf(factor).getNextStartedActivity()).setup().get();

        // The booking screen's order key is used to look the order up in the server store. The
        // shown reference must be that key with the HTL- prefix.
        String orderId = booking.booking.getOrderKey();
        JsonObject order = store.order(orderId);
        assertEquals("hotel", order.get("kind").getAsString());
        assertEquals(hotel.getCode(), order.get("hotel_code").getAsString());
        assertEquals(39200000, order.get("price").getAsLong());
        assertEquals("Karimi", order.getAsJsonArray("guests").get(1).getAsJsonObject().get("last_name").getAsString());
        // Nothing has paid yet, so the store must hold the order as unpaid.
        assertFalse(store.isPaid(orderId));
        assertEquals("HTL-" + orderId, text(booking, R.id.activity_hotel_booking_content_reference));

        booking.findViewById(R.id.activity_hotel_booking_content_accept).performClick();
        // The payment dialog is built after a server check. The test waits until it is showing and
        // has its status view before reading the text.
        TestServer.waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.payment_dialog_status) != null);
        assertEquals(booking.getString(R.string.payment_dialog_unpaid),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.payment_dialog_status)).getText().toString());
    }

    @Test
    public void aDestinationPickedWhileTheFormWasRecreatedReachesIt() throws Exception {
        // The picker is started by the first activity instance, but its answer is delivered to the
        // recreated one. The form must therefore survive recreation while a pick is pending.
        org.robolectric.android.controller.ActivityController<HotelMainActivity> controller = Robolectric.buildActivity(HotelMainActivity.class).setup();
        controller.get().findViewById(R.id.fragment_hotel_foreign_source_view).performClick();
        Intent pick = shadowOf(controller.get()).getNextStartedActivity();
        HotelMainActivity main = controller.recreate().get();
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK,
                new Intent().putExtra("code", "IST").putExtra("name", "Istanbul").putExtra("country_code", "TR"));
        assertEquals("Istanbul", text(main, R.id.fragment_hotel_foreign_source));
    }

    @Test
    public void theClearedHistoryAndLateAnswersStayOffThePicker() throws Exception {
        // One saved location puts exactly one entry into the history that the picker shows when
        // opened without a query.
        LocationObject paris = new LocationObject();
        paris.setCode("PAR");
        paris.setLevel(1);
        new CityDatabase(RuntimeEnvironment.getApplication()).addHotelLocation(paris);
        HotelSearch search = Robolectric.buildActivity(HotelSearch.class).setup().get();
        assertEquals(1, search.hotels.size());
        // Delete asks for confirmation, and the yes button clears the history.
        search.findViewById(R.id.activity_hotel_search_toolbar_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_yesno_accept).performClick();

        // The answer to "istan" arrives after the query was emptied again: a second runs the looper.
        SearchView query = (SearchView) search.findViewById(R.id.activity_hotel_search_toolbar_search);
        query.setQuery("istan", false);
        query.setQuery("", false);
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // About a second of looper runs, 50 × 20 ms, so that a late server reply to "istan" has
        // time to be posted. The list must stay empty, meaning the reply for the abandoned query
        // was dropped.
        for (int i = 0; i < 50; i++) {
            looper.idle();
            Thread.sleep(20);
        }
        assertTrue(search.hotels.isEmpty());
    }

    @Test
    public void sortAndFilterReachTheServer() throws Exception {
        // listIntent sorts by lowest room price, so the first of the five hotels is the cheapest.
        // It has two stars.
        HotelList list = Robolectric.buildActivity(HotelList.class, listIntent("IST")).setup().get();
        TestServer.waitUntil(() -> list.hotels.size() == 5);
        assertEquals(2f, list.hotels.get(0).getStars(), 0);

        list.findViewById(R.id.activity_hotel_list_content_sort).performClick();
        // Star sort, highest first: the first hotel must reach five stars, and the whole list must
        // not increase.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_hotel_sort_star_max_to_min).performClick();
        TestServer.waitUntil(() -> list.hotels.get(0).getStars() == 5);
        for (int i = 1; i < list.hotels.size(); i++)
            assertTrue(list.hotels.get(i - 1).getStars() >= list.hotels.get(i).getStars());

        // Four stars and parking: only one hotel of the destination has both.
        list.findViewById(R.id.activity_hotel_list_content_filter).performClick();
        Dialog filter = ShadowDialog.getLatestDialog();
        ((ViewGroup) filter.findViewById(R.id.dialog_hotel_list_filter_stars)).getChildAt(3).performClick();
        ViewGroup facilities = (ViewGroup) filter.findViewById(R.id.dialog_hotel_list_filter_facilities);
        for (int i = 0; i < facilities.getChildCount(); i++)
            if (((TextView) facilities.getChildAt(i)).getText().toString().equals(list.getString(R.string.hotel_facility_parking)))
                facilities.getChildAt(i).performClick();
        filter.findViewById(R.id.dialog_hotel_list_filter_accept).performClick();
        TestServer.waitUntil(() -> list.hotels.size() == 1);
        assertEquals("Kadikoy Harbour", list.hotels.get(0).getName());
    }

    @Test
    public void guestFormChecksNamesAndContact() throws Exception {
        // One Double room for two adults, read by the guest form the same way the app reads a
        // provision from the server.
        HotelSearchInfo searchInfo = searchInfo("IST");
        HotelProvisionObject provision = new Gson().fromJson("{\"provision_id\":\"P0\",\"total_price\":100,\"rooms\":[{\"room_no\":\"1\","
                + "\"room_type\":\"Double\",\"room_description\":\"Standard Double\",\"pax\":{\"adult_quantity\":\"2\",\"child_quantity\":\"0\"}}]}",
                HotelProvisionObject.class);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HotelPassengerList.class)
                .putExtra("searchInfo", searchInfo).putExtra("provision", provision);
        HotelPassengerList guests = Robolectric.buildActivity(HotelPassengerList.class, intent).setup().get();
        // passengers is a static list on the activity, filled with one guest per adult in the
        // provision.
        assertEquals(2, HotelPassengerList.passengers.size());
        fillContact(guests);
        RecyclerView rows = (RecyclerView) guests.findViewById(R.id.activity_passenger_list_recycler);

        // Names are English only: other text is cleared.
        type(row(rows, 0), R.id.hotel_passenger_name, "سارا");
        assertEquals("", HotelPassengerList.passengers.get(0).getName());
        type(row(rows, 0), R.id.hotel_passenger_name, "Sara");
        type(row(rows, 0), R.id.hotel_passenger_family, "Ahmadi");
        guests.findViewById(R.id.activity_passenger_list_accept).performClick();
        // The form refuses to go on while any guest lacks a name, so no next screen is started.
        assertNull("the second guest has no name", shadowOf(guests).getNextStartedActivity());

        type(row(rows, 1), R.id.hotel_passenger_name, "Ali");
        type(row(rows, 1), R.id.hotel_passenger_family, "Ahmadi");
        // An email address with nothing after the @ must also stop the form.
        type(guests.findViewById(android.R.id.content), R.id.activity_passenger_list_content_email, "sara@");
        guests.findViewById(R.id.activity_passenger_list_accept).performClick();
        assertNull("the email is not valid", shadowOf(guests).getNextStartedActivity());

        type(guests.findViewById(android.R.id.content), R.id.activity_passenger_list_content_email, "sara@example.com");
        guests.findViewById(R.id.activity_passenger_list_accept).performClick();
        // The next screen receives the guests as a JSON string. There is one entry per guest under
        // "rooms", not per room, so two guests in one room give length 2. The second guest
        // defaults to male because no gender was set, and the user's mobile comes from the contact
        // phone.
        JSONObject data = new JSONObject(shadowOf(guests).getNextStartedActivity().getStringExtra("passengersData"));
        assertEquals(2, data.getJSONArray("rooms").length());
        assertEquals("Ali", data.getJSONArray("rooms").getJSONObject(1).getString("first_name"));
        assertEquals("male", data.getJSONArray("rooms").getJSONObject(1).getString("gender"));
        assertEquals("09121234567", data.getJSONObject("user").getString("mobile"));
    }

    @Test
    public void roomsAndGuestsChosenOnTheFormAreSearched() throws Exception {
        HotelMainActivity main = Robolectric.buildActivity(HotelMainActivity.class).setup().get();
        // Rooms and guests are edited in their own activity, whose result is forwarded to the form
        // like a picker's.
        main.findViewById(R.id.fragment_hotel_foreign_room_layout).performClick();
        Intent edit = shadowOf(main).getNextStartedActivity();
        HotelRoomActivity rooms = Robolectric.buildActivity(HotelRoomActivity.class, edit).setup().get();
        RecyclerView roomRows = (RecyclerView) rooms.findViewById(R.id.activity_hotel_roominfo_recycler);
        // A child of one year in the first room, and a second room of two adults.
        row(roomRows, 0).findViewById(R.id.roominfo_child_plus).performClick();
        // Clicking the second row adds a room, which starts with two adults.
        row(roomRows, 1).performClick();
        rooms.findViewById(R.id.activity_hotel_roominfo_ok).performClick();
        shadowOf(main).receiveResult(edit, shadowOf(rooms).getResultCode(), shadowOf(rooms).getResultIntent());

        main.findViewById(R.id.fragment_hotel_foreign_source_view).performClick();
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("code", "IST").putExtra("name", "Istanbul").putExtra("country_code", "TR"));
        main.findViewById(R.id.fragment_hotel_foreign_search).performClick();
        HotelList list = Robolectric.buildActivity(HotelList.class, shadowOf(main).getNextStartedActivity()).setup().get();
        TestServer.waitUntil(() -> !list.hotels.isEmpty());
        // Only the triple and family rooms take three guests; two rooms for four nights.
        assertEquals(2, list.hotels.size());
        assertEquals("Galata Corner", list.hotels.get(0).getName());
        assertEquals(40000000f * 4 * 2, list.hotels.get(0).getProducts().get(0).getPrice(), 0);
    }

    @Test
    public void theMapMarksTheHotelsAndOpensTheTappedOne() throws Exception {
        HotelList list = Robolectric.buildActivity(HotelList.class, listIntent("IST")).setup().get();
        TestServer.waitUntil(() -> list.hotels.size() == 5);
        list.findViewById(R.id.activity_hotel_list_content_switch).performClick();
        // The switch to the map adds a fragment. Running the pending transaction attaches the
        // MapView now.
        list.getSupportFragmentManager().executePendingTransactions();
        final com.google.android.gms.maps.GoogleMap[] map = new com.google.android.gms.maps.GoogleMap[1];
        ((com.google.android.gms.maps.MapView) list.findViewById(R.id.mapView)).getMapAsync(googleMap -> map[0] = googleMap);
        assertEquals(5, map[0].getMarkers().size());

        // Tapping the third marker's info window must open that same hotel, so marker order
        // follows list order.
        map[0].clickInfoWindow(map[0].getMarkers().get(2));
        HotelListObject opened = (HotelListObject) shadowOf(list).getNextStartedActivity().getSerializableExtra("mHotel");
        assertEquals(list.hotels.get(2).getCode(), opened.getCode());
    }

    @Test
    public void aSectionOfTheHotelOpensItsText() throws Exception {
        HotelInfo info = hotelInfo();
        info.findViewById(R.id.activity_hotel_info_description_layout).performClick();
        HotelInfoDescription description = Robolectric.buildActivity(HotelInfoDescription.class, shadowOf(info).getNextStartedActivity()).setup().get();
        // The section screen's title must equal the section title shown on the hotel page, and its
        // text is the hotel's description.
        assertEquals(text(info, R.id.activity_hotel_info_description_title), text(description, R.id.activity_hotel_info_description_toolbar_title));
        assertEquals("Taksim Budget Rooms is a 2-star hotel.", text(description, R.id.activity_hotel_info_description_content));
    }

    @Test
    public void theLocationMapMarksTheHotelAndGivesDirections() throws Exception {
        HotelInfo info = hotelInfo();
        info.findViewById(R.id.activity_hotel_info_toolbar_map).performClick();
        HotelLocation location = Robolectric.buildActivity(HotelLocation.class, shadowOf(info).getNextStartedActivity()).setup().get();
        final com.google.android.gms.maps.GoogleMap[] map = new com.google.android.gms.maps.GoogleMap[1];
        ((com.google.android.gms.maps.MapFragment) location.getFragmentManager().findFragmentById(R.id.map)).getMapAsync(googleMap -> map[0] = googleMap);
        TestServer.waitUntil(() -> map[0] != null);
        assertEquals(41.037, map[0].getMarkers().get(0).getPosition().latitude, 0.0001);
        assertEquals(28.985, map[0].getMarkers().get(0).getPosition().longitude, 0.0001);

        ((View) location.findViewById(R.id.activity_hotel_location_toolbar_go_icon).getParent()).performClick();
        Intent directions = shadowOf(location).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, directions.getAction());
        // The directions link must use the marker's place. The regex allows any further digits
        // after 41.03 and 28.98.
        assertTrue(directions.getDataString().matches("http://maps.google.com/maps\\?daddr=41\\.03\\d*,28\\.98\\d*"));
    }

    @Test
    public void cancellationTextFollowsThePolicyDates() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        MBDateTool tool = new MBDateTool();
        // Check-in is ten days ahead, so a cutoff counted in days remaining falls on day 10 minus
        // that count.
        long checkIn = tool.toTimestamp(tool.getGregorianDate(6, 10));
        HotelProvisionPoliciesObject strict = new Gson().fromJson("{\"ratios\":[{\"days_remaining\":7,\"ratio\":0.2},{\"days_remaining\":2,\"ratio\":1}]}", HotelProvisionPoliciesObject.class);
        // Free until a week before check-in, a fifth of the price until two days before, then nothing back.
        assertEquals(context.getString(R.string.before_date_no_penalty, day(3)) + "\r\n"
                        + context.getString(R.string.before_date_penalty, day(8), "200,000") + "\r\n"
                        + context.getString(R.string.after_date_not_refundable),
                strict.getCancelStatusMessage(context, RangeDateAdapter.CalendarType.GREGORIAN, checkIn, 1000000f));

        HotelProvisionPoliciesObject half = new Gson().fromJson("{\"ratios\":[{\"days_remaining\":3,\"ratio\":0.5}]}", HotelProvisionPoliciesObject.class);
        // One 3-day cutoff gives day 7. After it, half of 1,000,000, that is 500,000, is kept.
        assertEquals(context.getString(R.string.before_date_no_penalty, day(7)) + "\r\n" + context.getString(R.string.after_date_penalty, "500,000"),
                half.getCancelStatusMessage(context, RangeDateAdapter.CalendarType.GREGORIAN, checkIn, 1000000f));
        // Every cutoff has passed for a stay from tomorrow.
        assertEquals(context.getString(R.string.not_cancellable_not_refundable),
                strict.getCancelStatusMessage(context, RangeDateAdapter.CalendarType.GREGORIAN, tool.toTimestamp(tool.getGregorianDate(6, 1)), 1000000f));
    }

    /** The details of the cheapest hotel of Istanbul, opened from the result list. */
    private static HotelInfo hotelInfo() throws Exception {
        HotelList list = Robolectric.buildActivity(HotelList.class, listIntent("IST")).setup().get();
        TestServer.waitUntil(() -> !list.hotels.isEmpty());
        row(list, R.id.recycler, 0).performClick();
        return Robolectric.buildActivity(HotelInfo.class, shadowOf(list).getNextStartedActivity()).setup().get();
    }

    /**
     * The day counted from today in the system zone, in the yyyy/MM/dd form that the Gregorian
     * cancellation messages are expected to use.
     */
    private static String day(int days) {
        return java.time.LocalDate.now().plusDays(days).format(java.time.format.DateTimeFormatter.ofPattern("yyyy/MM/dd"));
    }

    /** Fills the Splash maps that the hotel screens read, as Splash.loadLocalData does. */
    static void loadHotelAssets(Context context) throws Exception {
        Splash.mealTypeNames = map(context, "mealtype.json");
        Splash.facilityNames = map(context, "facilities.json");
        Splash.popularFacilities = new ArrayList<>();
        JSONObject popular = new JSONObject(AssetUtils.readAsset(context, "popularfacilities.json"));
        for (Iterator<String> titles = popular.keys(); titles.hasNext(); ) {
            PopularFacilitiesObject facility = new PopularFacilitiesObject();
            facility.setTitle(titles.next());
            facility.setArrayList(new ArrayList<PopularFacilitiesGroupObject>());
            JSONObject groups = popular.getJSONObject(facility.getTitle());
            for (Iterator<String> ids = groups.keys(); ids.hasNext(); ) {
                PopularFacilitiesGroupObject group = new PopularFacilitiesGroupObject();
                group.setId(ids.next());
                group.setName(groups.getJSONObject(group.getId()).getString("name"));
                group.setIcon(groups.getJSONObject(group.getId()).getString("icon"));
                facility.getArrayList().add(group);
            }
            Splash.popularFacilities.add(facility);
        }
    }

    /**
     * Copies a flat JSON asset into a map from each key to its value read as a string.
     */
    private static HashMap<String, String> map(Context context, String asset) throws Exception {
        HashMap<String, String> map = new HashMap<>();
        JSONObject json = new JSONObject(AssetUtils.readAsset(context, asset));
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String key = keys.next();
            map.put(key, json.getString(key));
        }
        return map;
    }

    /** A search from tomorrow for four nights, one room of two adults, as the search form makes it. */
    private static HotelSearchInfo searchInfo(String destination) {
        HotelSearchInfo searchInfo = new HotelSearchInfo(Types.ScopeType.INTERNATIONAL);
        MBDateTool tool = new MBDateTool();
        searchInfo.setCheckInDateTimeStamp(tool.toTimestamp(tool.getGregorianDate(6, 1)));
        searchInfo.setCheckOutDateTimeStamp(tool.toTimestamp(tool.getGregorianDate(6, 5)));
        searchInfo.setDestinationId(destination);
        searchInfo.setDestinationName(destination);
        return searchInfo;
    }

    /**
     * Builds the request body HotelList sends: dates and rooms from the search info, the first
     * page of up to 25 hotels, and the lowest price first. It is passed as a string beside the
     * HotelSearchInfo, as the form does.
     */
    private static Intent listIntent(String destination) throws Exception {
        HotelSearchInfo searchInfo = searchInfo(destination);
        JSONObject data = new JSONObject()
                .put("checkin_date", searchInfo.getCheckInDateTimeStamp())
                .put("checkout_date", searchInfo.getCheckOutDateTimeStamp())
                .put("scope", "international")
                .put("destination_code", destination)
                .put("rooms", searchInfo.getHotelRoomManager().getJsonArray())
                .put("skip", 0)
                .put("limit", 25)
                .put("sorts", new org.json.JSONArray("[{\"products_min_price\":{\"order\":\"asc\"}}]"));
        return new Intent(RuntimeEnvironment.getApplication(), HotelList.class)
                .putExtra("data", data.toString()).putExtra("searchInfo", searchInfo);
    }

    /**
     * Fills every contact field, so that guest names and the email are the only checks left to
     * fail.
     */
    private static void fillContact(Activity guests) {
        View content = guests.findViewById(android.R.id.content);
        type(content, R.id.activity_passenger_list_content_name, "Sara");
        type(content, R.id.activity_passenger_list_content_lastname, "Ahmadi");
        type(content, R.id.activity_passenger_list_content_phone, "09121234567");
        type(content, R.id.activity_passenger_list_content_email, "sara@example.com");
    }

    /** A finger tap on the first row, which the picker's touch listener turns into a row click. */
    public static void tap(RecyclerView recycler) {
        View child = row(recycler, 0);
        float x = child.getLeft() + 5, y = child.getTop() + 5;
        long now = SystemClock.uptimeMillis();
        recycler.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        recycler.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, x, y, 0));
    }

    public static View row(Activity activity, int recyclerId, int position) {
        return row((RecyclerView) activity.findViewById(recyclerId), position);
    }

    /** Lays the list out on a phone-sized screen and returns the row shown for the position. */
    public static View row(RecyclerView recycler, int position) {
        recycler.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        recycler.layout(0, 0, 1080, 1920);
        return recycler.findViewHolderForAdapterPosition(position).itemView;
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * setText fires the field's text watchers, which is how the forms pick up typed values.
     */
    public static void type(View parent, int id, String value) {
        ((EditText) parent.findViewById(id)).setText(value);
    }
}
