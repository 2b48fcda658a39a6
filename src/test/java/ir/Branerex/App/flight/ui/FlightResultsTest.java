/*
 * Exercises the flight result list apart from booking: reordering and airline filtering, the row
 * of cheapest days, and each row's popup for price details and refund rules. For international
 * searches it also covers the baggage dialog and the fare-rules screen. A final test sets Splash's
 * static flags so that tapping a row offers either in-app booking or a call. Every test gets its
 * list from results, which starts FlightsList directly with a prepared FlightSearchInfo and waits
 * for the server's results. Rows are identified by flight number through numbers.
 */
package ir.Branerex.App.flight.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static ir.Branerex.App.hotel.ui.HotelTest.row;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import ir.Branerex.App.R;
import ir.Branerex.App.TestServer;
import ir.Branerex.App.flight.object.FlightSearchInfo;
import ir.Branerex.App.flight.object.FlightSearchResultTwoWay;
import ir.Branerex.App.ui.Splash;
import ir.Branerex.App.ui.Types;
import ir.Branerex.App.ui.component.date.MBDateTool;
import ir.Branerex.App.ui.dialog.rangedatepicker.RangeDateAdapter;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * What the result list offers besides choosing a flight: sort, airline filter,
 * the cheapest days, price details and refund rules of a row, and for an international search the
 * baggage allowances and fare rules.
 */
@RunWith(RobolectricTestRunner.class)
public class FlightResultsTest {

    /**
     * Runs before each test, so results only starts FlightsList after FlightTestSupport.startApp
     * has returned.
     */
    @Before
    public void setUp() throws Exception {
        FlightTestSupport.startApp();
    }

    @Test
    public void sortAndAirlineFilterChangeTheShownFlights() throws Exception {
        FlightsList list = results(Types.ScopeType.LOCAL, "MHD", 1);
        // The default order is by departure time, with IR452 departing first.
        assertEquals("[IR452, W5061, EP712]", numbers(list));

        list.findViewById(R.id.activity_flight_list_content_sort).performClick();
        // The sort dialog is the latest dialog; the price option reorders the same three flights
        // from cheapest to dearest.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_flightlist_sort_price_min_to_max).performClick();
        assertEquals("[W5061, EP712, IR452]", numbers(list));

        list.findViewById(R.id.activity_flight_list_content_filter).performClick();
        Dialog filter = ShadowDialog.getLatestDialog();
        ((CheckBox) filter.findViewById(R.id.dialog_flight_filter_airlines).findViewWithTag("W5")).setChecked(false);
        filter.findViewById(R.id.dialog_flight_filter_accept).performClick();
        // Once the filter is applied, the remaining flights keep the price order chosen before.
        assertEquals("[EP712, IR452]", numbers(list));
    }

    @Test
    public void aDayOfTheCheapestPricesIsSearchedWhenTapped() throws Exception {
        FlightsList list = results(Types.ScopeType.LOCAL, "MHD", 1);
        // Today to four days on: the closed EP712 class does not make day 3 cheaper than IR452.
        TestServer.waitUntil(() -> list.minPricesLayout.getChildCount() == 5);
        TextView third = (TextView) list.minPricesLayout.getChildAt(3);
        // The label ends with the lowest fare of that day, formatted with comma grouping.
        assertTrue(third.getText().toString().endsWith("12,500,000"));

        // Tapping a day runs a new search for that date, and only IR452 and EP712 are listed then.
        third.performClick();
        TestServer.waitUntil(() -> !list.displayedResults.isEmpty());
        assertEquals("[IR452, EP712]", numbers(list));
    }

    @Test
    public void priceDetailsShowTheFareOfEachPassengerType() throws Exception {
        FlightsList list = results(Types.ScopeType.LOCAL, "MHD", 1);
        // Item 0 of the first row's popup opens the fare breakdown for adult, child and infant.
        more(list, 0, 0);
        Dialog details = ShadowDialog.getLatestDialog();
        assertEquals("قیمت بزرگسال: 12,500,000", text(details, R.id.activity_local_flight_list_fee_details));
        assertEquals("قیمت کودک: 9,400,000", text(details, R.id.activity_local_flight_list_child_fee_details));
        assertEquals("قیمت نوزاد: 1,250,000", text(details, R.id.activity_local_flight_list_infant_fee_details));
    }

    @Test
    public void refundRulesOfTheAirlineOrNoRecord() throws Exception {
        FlightsList list = results(Types.ScopeType.LOCAL, "MHD", 1);
        // Item 1 is the refund rules. They are fetched from the server, so the test waits for the
        // description view to appear in the latest dialog.
        more(list, 0, 1);
        TestServer.waitUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.activity_local_flight_list_cancelation_description) != null);
        Dialog rules = ShadowDialog.getLatestDialog();
        assertEquals("Iran Air domestic refund rules", text(rules, R.id.activity_local_flight_list_cancelation_description));
        // Two refund rules are listed for the first row's airline.
        assertEquals(2, ((RecyclerView) rules.findViewById(R.id.activity_flight_list_cancelation_details_recycler)).getAdapter().getItemCount());

        // Mahan Air has no refund rules.
        more(list, 1, 1);
        TestServer.waitUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message_text) != null);
        // The message starts with the app's no_record_found string and may carry more text after
        // it.
        assertTrue(text(ShadowDialog.getLatestDialog(), R.id.dialog_message_text).startsWith(list.getString(R.string.no_record_found)));
    }

    @Test
    public void baggageOfEveryFlightOfAnInternationalSearch() throws Exception {
        FlightsList list = results(Types.ScopeType.INTERNATIONAL, "IST", 1);
        // The baggage button covers every flight of the international search at once.
        list.findViewById(R.id.activity_flight_list_content_baggage).performClick();
        TestServer.waitUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.dialog_flight_baggages_recycler) != null);
        RecyclerView baggages = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_flight_baggages_recycler);
        // row is the helper imported from HotelTest for reaching a bound row of a RecyclerView.
        View first = row(baggages, 0);
        assertEquals(2, baggages.getAdapter().getItemCount());
        assertEquals("30 kg", ((TextView) first.findViewById(R.id.activity_flight_list_foreign_baggages_content_baggages)).getText().toString());
    }

    @Test
    public void fareRulesOfTheAirlinesOfTheRoute() throws Exception {
        FlightsList list = results(Types.ScopeType.INTERNATIONAL, "IST", 1);
        list.findViewById(R.id.activity_flight_list_content_rules).performClick();
        // The rules open in their own activity, built from the intent the button started.
        FlightForeignRules rules = Robolectric.buildActivity(FlightForeignRules.class, shadowOf(list).getNextStartedActivity()).setup().get();
        RecyclerView rows = rules.findViewById(R.id.activity_flight_foreign_rolls_recycler);
        // The list becomes visible only once the rules are loaded, so the count is read after
        // that.
        TestServer.waitUntil(() -> rows.getVisibility() == View.VISIBLE);
        // Two rules of Turkish Airlines and one of Mahan Air.
        assertEquals(3, rows.getAdapter().getItemCount());
        View first = row(rows, 0);
        assertEquals("Refundable with a penalty of 25% of the fare.",
                ((TextView) first.findViewById(R.id.activity_flight_foreign_rolls_content_info)).getText().toString());
    }

    @Test
    public void theMultiWayDialogBooksAGuestInTheAppAndDialsTheOnlyNumber() throws Exception {
        // Splash's static flags are read when a row is tapped; with multiWays set, a choice dialog
        // opens instead of the passenger list.
        Splash.multiWays = true;
        // A guest logged in automatically: no first launch, AUTO login type.
        Splash.firstLaunch = false;
        // coTel is saved and restored in finally, so the single test number does not leak into
        // later tests.
        String tels = Splash.coTel;
        Splash.coTel = "02112345678";
        try {
            FlightsList list = results(Types.ScopeType.LOCAL, "MHD", 1);
            list.recyclerView.getChildAt(0).performClick();
            // Item 0 of the choice dialog books in the app and starts FlightPassengerList.
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
            assertEquals(FlightPassengerList.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());

            list.recyclerView.getChildAt(0).performClick();
            // Item 1 asks to call. Idling the main looper lets the follow-up dialog open before it
            // is inspected.
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
            shadowOf(android.os.Looper.getMainLooper()).idle();
            // With a single number, the call dialog has two items: that number and cancel.
            assertEquals(2, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems().length);
            // The second item is cancel: nothing is dialled.
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
            assertNull(shadowOf(list).getNextStartedActivity());
        } finally {
            Splash.coTel = tels;
        }
    }

    /** The result list of a one-way search from Tehran, days from today at 06:00. */
    static FlightsList results(Types.ScopeType scope, String destination, int days) throws Exception {
        FlightSearchInfo searchInfo = new FlightSearchInfo(scope);
        // The source is always THR in Iran, and the destination's country is IR for MHD and TR for
        // anything else.
        searchInfo.setSourceCity(InternationalRoundTripTest.city("1", "THR", "IR"));
        searchInfo.setDestinationCity(InternationalRoundTripTest.city("9", destination, destination.equals("MHD") ? "IR" : "TR"));
        MBDateTool tool = new MBDateTool();
        // getGregorianDate(6, days) gives 06:00 on the day that many days from today, and it is
        // stored as a timestamp.
        searchInfo.setDepartDateTimeStamp(tool.toTimestamp(tool.getGregorianDate(6, days)));
        searchInfo.setCalendarType(RangeDateAdapter.CalendarType.GREGORIAN);
        // FlightsList reads the search from the "searchInfo" extra, the same key the form's search
        // intent must use.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FlightsList.class).putExtra("searchInfo", searchInfo);
        FlightsList list = Robolectric.buildActivity(FlightsList.class, intent).setup().get();
        // Callers rely on the results having arrived, so they can read displayedResults and rows
        // right away.
        FlightTestSupport.waitForResults(list);
        return list;
    }

    /** Picks an item of the "more" popup of a result row. */
    private static void more(FlightsList list, int row, int item) {
        list.recyclerView.getChildAt(row).findViewById(R.id.activity_flight_list_content_more).performClick();
        // The popup's content is either the ListView itself or a group whose first child is the
        // ListView, and both layouts are handled.
        ViewGroup popup = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ListView items = popup instanceof ListView ? (ListView) popup : (ListView) popup.getChildAt(0);
        // performItemClick is given the row's view with its position as both the position and the
        // id.
        items.performItemClick(items.getChildAt(item), item, item);
    }

    /**
     * The flight numbers are collected in display order and formatted by List.toString, for
     * example "[IR452, W5061, EP712]".
     */
    private static String numbers(FlightsList list) {
        List<String> numbers = new ArrayList<>();
        for (FlightSearchResultTwoWay result : list.displayedResults)
            numbers.add(result.getDepartResult().getFlightNum());
        return numbers.toString();
    }

    /**
     * Reads the text of a TextView in a dialog as a plain String for assertEquals.
     */
    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }
}
