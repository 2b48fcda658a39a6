/*
 * Drives the domestic hotel screens end to end under Robolectric against the in-process
 * TestServer, whose Store is then read to check the orders it recorded. setUp logs in and fills
 * the static Splash fields the activities read, so every test starts from the same user, hotel
 * type and nationality lists. Each test builds its activities by hand and passes intents and
 * results between them itself. It waits on TestServer.waitUntil wherever a screen loads data from
 * the server in the background. The private helpers build the guest form, the list request and the
 * search info without going through the earlier screens.
 */
package ir.Branerex.App.localhotel.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.Spinner;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import bookingserver.Store;
import ir.Branerex.App.R;
import ir.Branerex.App.TestServer;
import ir.Branerex.App.hotel.object.HotelBookingObject;
import ir.Branerex.App.hotel.ui.HotelBooking;
import ir.Branerex.App.hotel.ui.HotelMainActivity;
import ir.Branerex.App.localhotel.object.HotelLocalListObject;
import ir.Branerex.App.localhotel.object.HotelLocalListProductObject;
import ir.Branerex.App.localhotel.object.HotelLocalPassenger;
import ir.Branerex.App.localhotel.object.HotelLocalSearchInfo;
import ir.Branerex.App.ui.AssetUtils;
import ir.Branerex.App.ui.Splash;
import ir.Branerex.App.ui.Types;
import ir.Branerex.App.ui.component.date.MBDateTool;
import ir.Branerex.App.ui.dialog.rangedatepicker.RangeDateAdapter;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static ir.Branerex.App.hotel.ui.HotelTest.row;
import static ir.Branerex.App.hotel.ui.HotelTest.tap;
import static ir.Branerex.App.hotel.ui.HotelTest.text;
import static ir.Branerex.App.hotel.ui.HotelTest.type;

@RunWith(RobolectricTestRunner.class)
public class HotelLocalTest {

    /**
     * Accepted as a national code, unlike 0012345678, which differs only in its last digit and is
     * refused in iraniansGiveANationalCodeAndOthersAPassport.
     */
    private static final String NATIONAL_CODE = "0012345679";
    /**
     * The server's store, used to read back the orders the booking screens create.
     */
    private Store store;

    @Before
    public void setUp() throws Exception {
        // Splash fields are static, so they keep their values from one test to the next; setting
        // them on every run keeps each test independent of the order the tests run in.
        store = TestServer.get().store();
        TestServer.logIn("09121234567", "secret1");
        Splash.hotelType = Splash.HotelType.IN;
        Splash.templateSix = false;
        Splash.userMobile = "09121234567";
        Splash.userEmail = "sara@example.com";
        // As Splash.loadLocalData fills them from the asset; the first nationality is Iranian.
        JSONArray nationalities = new JSONArray(AssetUtils.readAsset(RuntimeEnvironment.getApplication(), "nationalities.json"));
        // The lists are rebuilt rather than appended to, so running setUp again cannot add each
        // nationality twice.
        Splash.nationalityCodes = new ArrayList<>();
        Splash.nationalityCountries = new ArrayList<>();
        Splash.nationalityNamesByCode = new HashMap<>();
        for (int i = 0; i < nationalities.length(); i++) {
            Splash.nationalityCodes.add(nationalities.getJSONObject(i).getString("code"));
            Splash.nationalityCountries.add(nationalities.getJSONObject(i).getString("country"));
            // Keys are lower-cased here while nationalityCodes keep their case, so a lookup by
            // code must lower-case first; indexOf("TR") later relies on the original case.
            Splash.nationalityNamesByCode.put(nationalities.getJSONObject(i).getString("code").toLowerCase(), nationalities.getJSONObject(i).getString("country"));
        }
    }

    @Test
    public void searchThroughTheScreensBooksAnUnpaidOrder() throws Exception {
        HotelMainActivity main = Robolectric.buildActivity(HotelMainActivity.class).setup().get();
        main.findViewById(R.id.fragment_hotel_local_source_view).performClick();
        // Robolectric only records the started intent, so the search screen is built from it by
        // hand.
        Intent pick = shadowOf(main).getNextStartedActivity();
        HotelLocalSearch search = Robolectric.buildActivity(HotelLocalSearch.class, pick).setup().get();
        ((SearchView) search.findViewById(R.id.activity_hotel_local_search_toolbar_search)).setQuery("mash", false);
        // City results come back from the server asynchronously; tapping before they arrive would
        // find no row.
        TestServer.waitUntil(() -> !search.displayedCities.isEmpty());
        tap((RecyclerView) search.findViewById(R.id.activity_hotel_local_search_content_recycler));
        // Separately built activities are not linked, so the search screen's result is delivered
        // to main by hand, as the system would on finish.
        shadowOf(main).receiveResult(pick, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
        assertEquals("مشهد", text(main, R.id.fragment_hotel_local_source));

        main.findViewById(R.id.fragment_hotel_local_search).performClick();
        HotelLocalList list = Robolectric.buildActivity(HotelLocalList.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // Two hotels is what the server returns for this city; the later indexes 1 and 0 depend on
        // that count.
        TestServer.waitUntil(() -> list.hotels.size() == 2);

        // The map's info window selects the same hotel as its row.
        list.findViewById(R.id.activity_hotel_local_list_switch).performClick();
        // Runs the pending switch to the map now, so the map view exists when mapOf looks it up.
        list.getSupportFragmentManager().executePendingTransactions();
        com.google.android.gms.maps.GoogleMap map = mapOf(list);
        // Marker 1 stands for hotel 1, so every later check compares against list.hotels.get(1).
        map.clickInfoWindow(map.getMarkers().get(1));
        AlertDialog rooms = (AlertDialog) ShadowDialog.getLatestDialog();
        // The room dialog has one line per product of that hotel.
        assertEquals(list.hotels.get(1).getProducts().size(), rooms.getListView().getCount());
        rooms.getListView().performItemClick(null, 0, 0);

        HotelLocalPassengerList guests = Robolectric.buildActivity(HotelLocalPassengerList.class, shadowOf(list).getNextStartedActivity()).setup().get();
        RecyclerView rows = (RecyclerView) guests.findViewById(R.id.activity_hotel_local_passenger_list_recycler);
        // Two guest rows are filled; every row must be complete before the accept button books.
        for (int i = 0; i < 2; i++) {
            View row = row(rows, i);
            type(row, R.id.activity_passenger_localhotel_list_recycler_content_docid, NATIONAL_CODE);
            type(row, R.id.activity_passenger_localhotel_list_recycler_content_name, i == 0 ? "Sara" : "Ali");
            type(row, R.id.activity_passenger_localhotel_list_recycler_content_lastname, "Ahmadi");
            type(row, R.id.activity_passenger_localhotel_list_recycler_content_persianname, i == 0 ? "سارا" : "علی");
            type(row, R.id.activity_passenger_localhotel_list_recycler_content_persianlastname, "احمدی");
        }
        guests.findViewById(R.id.activity_hotel_local_passenger_list_accept).performClick();
        // peek leaves the intent in place, so getNextStartedActivity below still returns it.
        TestServer.waitUntil(() -> shadowOf(guests).peekNextStartedActivity() != null);

        Intent booked = shadowOf(guests).getNextStartedActivity();
        assertEquals(HotelBooking.class.getName(), booked.getComponent().getClassName());
        HotelBooking booking = Robolectric.buildActivity(HotelBooking.class, booked).setup().get();
        // The reference is shown as "HTL-" followed by the order id, so stripping the prefix gives
        // the key for store.order.
        String orderId = text(booking, R.id.activity_hotel_booking_content_reference).substring("HTL-".length());
        JsonObject order = store.order(orderId);
        assertEquals("hotel", order.get("kind").getAsString());
        assertEquals(list.hotels.get(1).getName(), order.get("hotel_name").getAsString());
        assertEquals(list.hotels.get(1).getProducts().get(0).getPrice().longValue(), order.get("price").getAsLong());
        assertEquals(NATIONAL_CODE, order.getAsJsonArray("guests").get(0).getAsJsonObject().get("docId").getAsString());
        // Booking only creates the order; nothing in this flow pays it.
        assertFalse(store.isPaid(orderId));
    }

    @Test
    public void roomsChosenOnTheFormArePricedAndFitted() throws Exception {
        HotelMainActivity main = Robolectric.buildActivity(HotelMainActivity.class).setup().get();
        main.findViewById(R.id.fragment_hotel_local_room_layout).performClick();
        Intent edit = shadowOf(main).getNextStartedActivity();
        // The room row opens the room editor, not a dialog.
        assertEquals(HotelLocalRoomActivity.class.getName(), edit.getComponent().getClassName());
        HotelLocalRoomActivity rooms = Robolectric.buildActivity(HotelLocalRoomActivity.class, edit).setup().get();
        RecyclerView roomRows = (RecyclerView) rooms.findViewById(R.id.activity_hotel_roominfo_recycler);
        // A child in the first room, and a second room of two adults.
        row(roomRows, 0).findViewById(R.id.roominfo_child_plus).performClick();
        // Clicking the second row adds it as a room, giving two rooms, the count shown on main
        // below.
        row(roomRows, 1).performClick();
        rooms.findViewById(R.id.activity_hotel_roominfo_ok).performClick();
        shadowOf(main).receiveResult(edit, shadowOf(rooms).getResultCode(), shadowOf(rooms).getResultIntent());
        assertEquals("2", text(main, R.id.fragment_hotel_local_room));

        main.findViewById(R.id.fragment_hotel_local_source_view).performClick();
        // Handing a city straight back as the search screen's result skips typing a query and
        // waiting for results.
        ir.Branerex.App.flight.object.City tehran = new ir.Branerex.App.flight.object.City();
        tehran.setId("1");
        tehran.setName("Tehran");
        tehran.setCountryCode("IR");
        // getNextStartedActivity takes the intent the source click just started, so the result is
        // matched to that request.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivity(), android.app.Activity.RESULT_OK,
                new Intent().putExtra(HotelMainActivity.SELECTED_CITY_KEY, tehran));
        main.findViewById(R.id.fragment_hotel_local_search).performClick();
        HotelLocalList list = Robolectric.buildActivity(HotelLocalList.class, shadowOf(main).getNextStartedActivity()).setup().get();
        TestServer.waitUntil(() -> !list.hotels.isEmpty());
        // Three guests fit only a triple room; the cheapest is priced for two rooms and four nights.
        HotelLocalListProductObject offer = list.hotels.get(0).getProducts().get(0);
        // A single product is left: the other room types are filtered out because they do not fit
        // three guests.
        assertEquals(1, list.hotels.get(0).getProducts().size());
        assertEquals("Triple", offer.getName());
        // The nightly price is multiplied by rooms and nights: 20160000 × 2 × 4 = 161280000.
        assertEquals(20160000L * 2 * 4, offer.getPrice().longValue());
    }

    @Test
    public void pagingAsksTheServerForTheNextPage() throws Exception {
        // Opening the list straight from listIntent leaves out main and the search screen.
        HotelLocalList list = Robolectric.buildActivity(HotelLocalList.class, listIntent()).setup().get();
        // The first page holds 20 hotels, the limit in the request, while total reports all 22 the
        // server has.
        TestServer.waitUntil(() -> list.hotels.size() == 20);
        assertEquals(22, list.total);

        // Showing the last row of the page asks for the next one.
        RecyclerView recycler = (RecyclerView) list.findViewById(R.id.recycler);
        // The last row of the page must be laid out and bound for the list to ask for more;
        // scrolling alone does not bind it.
        recycler.scrollToPosition(19);
        row(recycler, 19);
        TestServer.waitUntil(() -> list.hotels.size() == 22);
        // All 22 names are distinct, so the second page added the two remaining hotels rather than
        // repeating the first page.
        assertEquals(22, new java.util.HashSet<>(names(list.hotels)).size());
    }

    @Test
    public void iraniansGiveANationalCodeAndOthersAPassport() throws Exception {
        // One adult gives a single guest row.
        HotelLocalPassengerList guests = guestForm(1);
        HotelLocalPassenger guest = guests.passengers.get(0);
        RecyclerView rows = (RecyclerView) guests.findViewById(R.id.activity_hotel_local_passenger_list_recycler);
        View row = row(rows, 0);

        // An Iranian: ten digits that pass the check, and a Persian name.
        assertEquals("I", guest.getDocType());
        type(row, R.id.activity_passenger_localhotel_list_recycler_content_name, "Sara");
        type(row, R.id.activity_passenger_localhotel_list_recycler_content_lastname, "Ahmadi");
        type(row, R.id.activity_passenger_localhotel_list_recycler_content_docid, "0012345678");
        // The refused code is not stored on the guest, which keeps its empty docId.
        assertEquals("", guest.getDocId());
        type(row, R.id.activity_passenger_localhotel_list_recycler_content_docid, NATIONAL_CODE);
        assertFalse("no Persian name yet", guests.isComplete());
        type(row, R.id.activity_passenger_localhotel_list_recycler_content_persianname, "سارا");
        type(row, R.id.activity_passenger_localhotel_list_recycler_content_persianlastname, "احمدی");
        assertTrue(guests.isComplete());

        // Another nationality asks for a passport instead.
        Spinner nationality = (Spinner) row.findViewById(R.id.activity_hotel_local_passenger_list_recycler_content_nationalities);
        // The spinner's positions follow nationalityCodes, so the index in that list is the
        // position to select.
        int turkey = Splash.nationalityCodes.indexOf("TR");
        nationality.setSelection(turkey);
        // The listener is called directly so the change takes effect now, not when the spinner
        // gets round to dispatching the selection.
        nationality.getOnItemSelectedListener().onItemSelected(nationality, null, turkey, turkey);
        assertEquals("P", guest.getDocType());
        assertEquals("TR", guest.getNationality());
        // Persian names are asked only of Iranian guests, so this field is hidden for other
        // nationalities.
        assertEquals(View.GONE, row.findViewById(R.id.activity_passenger_localhotel_list_recycler_content_persianname).getVisibility());
        // The national code typed earlier does not count for a passport, so the form is incomplete
        // until a passport number is entered.
        assertFalse(guests.isComplete());
        type(row, R.id.activity_passenger_localhotel_list_recycler_content_docid, "U1234567");
        assertEquals("U1234567", guest.getDocId());
        assertTrue(guests.isComplete());

        guests.findViewById(R.id.activity_hotel_local_passenger_list_accept).performClick();
        TestServer.waitUntil(() -> shadowOf(guests).peekNextStartedActivity() != null);
        // The booking screen receives the booked order under "book"; its key finds the order the
        // server stored.
        HotelBookingObject booking = (HotelBookingObject) shadowOf(guests).getNextStartedActivity().getSerializableExtra("book");
        JsonObject booked = store.order(booking.getOrderKey()).getAsJsonArray("guests").get(0).getAsJsonObject();
        assertEquals("P", booked.get("docType").getAsString());
        assertEquals("U1234567", booked.get("docId").getAsString());
    }

    @Test
    public void rowsScrolledAwayAndBackKeepEachGuestsData() throws Exception {
        // Eight adults make more rows than fit on the screen, so scrolling recycles views across
        // guests.
        HotelLocalPassengerList guests = guestForm(8);
        RecyclerView rows = (RecyclerView) guests.findViewById(R.id.activity_hotel_local_passenger_list_recycler);
        type(row(rows, 0), R.id.activity_passenger_localhotel_list_recycler_content_docid, NATIONAL_CODE);
        type(row(rows, 1), R.id.activity_passenger_localhotel_list_recycler_content_docid, NATIONAL_CODE);
        row(rows, 0).findViewById(R.id.female).performClick();

        // The rows are bound again to other guests on the way down, and to these on the way up.
        rows.scrollBy(0, 100000);
        rows.scrollBy(0, -100000);
        // Lets the posted layout and binding work on the main looper finish before the guests are
        // read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The values are read from the passengers list, not the views, so this checks that each
        // guest's data is kept apart from the recycled rows.
        assertEquals("female", guests.passengers.get(0).getGender());
        assertEquals(NATIONAL_CODE, guests.passengers.get(0).getDocId());
        assertEquals(NATIONAL_CODE, guests.passengers.get(1).getDocId());
    }

    /** The domestic guest form for one room of the given adults at a hotel of Tehran. */
    private static HotelLocalPassengerList guestForm(int adults) {
        HotelLocalSearchInfo searchInfo = searchInfo(1);
        // Only the first room's adult count changes; the number of guest rows follows it.
        searchInfo.getHotelRoomManager().getRooms().get(0).setnAdult(adults);
        HotelLocalListObject hotel = new Gson().fromJson("{\"id\":\"1001\",\"name\":\"Alborz Hotel\",\"products\":[]}", HotelLocalListObject.class);
        HotelLocalListProductObject room = new Gson().fromJson("{\"id\":\"1001-1\",\"name\":\"Double\",\"price\":1}", HotelLocalListProductObject.class);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HotelLocalPassengerList.class)
                .putExtra("searchInfo", searchInfo).putExtra("hotel", hotel).putExtra("product", room);
        return Robolectric.buildActivity(HotelLocalPassengerList.class, intent).setup().get();
    }

    /**
     * Hotel names in list order, used to count distinct hotels across pages.
     */
    private static ArrayList<String> names(ArrayList<HotelLocalListObject> hotels) {
        ArrayList<String> names = new ArrayList<>();
        for (HotelLocalListObject hotel : hotels) names.add(hotel.getName());
        return names;
    }

    /**
     * Returns null if the map is not ready when getMapAsync is called, since the callback's value
     * is read right after the call.
     */
    private static com.google.android.gms.maps.GoogleMap mapOf(HotelLocalList list) {
        // A one-element array lets the lambda store the map, which a local variable could not do.
        final com.google.android.gms.maps.GoogleMap[] map = new com.google.android.gms.maps.GoogleMap[1];
        ((com.google.android.gms.maps.MapView) list.findViewById(R.id.mapView)).getMapAsync(googleMap -> map[0] = googleMap);
        return map[0];
    }

    /** A domestic search from tomorrow for two nights in the city, one room of two adults. */
    private static HotelLocalSearchInfo searchInfo(int city) {
        HotelLocalSearchInfo searchInfo = new HotelLocalSearchInfo(Types.ScopeType.LOCAL);
        MBDateTool tool = new MBDateTool();
        // Each date is kept both as a timestamp and as formatted Gregorian text, and the list
        // request uses the text form.
        searchInfo.setCheckInDateTimeStamp(tool.toTimestamp(tool.getGregorianDate(6, 1)));
        searchInfo.setCheckInDateTime(tool.formatTimestamp(searchInfo.getCheckInDateTimeStamp(), MBDateTool.EDateCalendar.GREGORIAN, true));
        searchInfo.setCheckOutDateTimeStamp(tool.toTimestamp(tool.getGregorianDate(6, 3)));
        searchInfo.setCheckOutDateTime(tool.formatTimestamp(searchInfo.getCheckOutDateTimeStamp(), MBDateTool.EDateCalendar.GREGORIAN, true));
        // The value 1 used by the tests matches locationId 1 in listIntent.
        searchInfo.setDestinationId(String.valueOf(city));
        searchInfo.setDestinationName("Tehran");
        searchInfo.setCalendarType(RangeDateAdapter.CalendarType.GREGORIAN);
        return searchInfo;
    }

    /** The body the search form sends for Tehran. */
    private static Intent listIntent() throws Exception {
        HotelLocalSearchInfo searchInfo = searchInfo(1);
        // Asks for the first page, skip 0 and limit 20, sorted by price from lowest up, with no
        // filters; the list screen reads the next page from this same body.
        JSONObject data = new JSONObject()
                .put("startDate", searchInfo.getmCheckInDateTime())
                .put("endDate", searchInfo.getmCheckOutDateTime())
                .put("hotelId", 0)
                .put("HotelTypeId", 1)
                .put("lang", "fa")
                .put("locationId", 1)
                .put("passengerCounts", searchInfo.getHotelRoomManager().getJsonArray())
                .put("limit", 20)
                .put("skip", 0)
                .put("sortValue", new JSONArray("[{\"isASC\":true,\"propertyName\":\"price\"}]"))
                .put("filters", new JSONObject());
        // The search info travels with the body so the list can carry the dates and rooms on to
        // the guest form.
        return new Intent(RuntimeEnvironment.getApplication(), HotelLocalList.class)
                .putExtra("data", data.toString()).putExtra("searchInfo", searchInfo);
    }
}
