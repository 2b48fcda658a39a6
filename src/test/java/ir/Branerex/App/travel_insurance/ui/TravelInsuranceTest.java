/*
 * Tests the travel insurance screens under Robolectric against the test server: choosing a
 * destination, searching, sorting, viewing covers, booking an unpaid policy, form checks, the
 * slide birth-date picker, and the country pick of a notification topic. setUp logs in and loads
 * country titles into Splash the way the app's start does. Tests move between activities by taking
 * the next started intent and replying with receiveResult. Some skip the form and build the list
 * straight from searchFor. snackbarTexts walks the main coordinator layout to read the snackbars
 * shown.
 */
package ir.Branerex.App.travel_insurance.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import bookingserver.Store;
import ir.Branerex.App.R;
import ir.Branerex.App.TestServer;
import ir.Branerex.App.notification.NotificationSettingsActivity;
import ir.Branerex.App.notification.object.TopicInfo;
import ir.Branerex.App.travel_insurance.object.TravelInsurancePaymentBookResponseObject;
import ir.Branerex.App.travel_insurance.object.TravelInsuranceSearchInfo;
import ir.Branerex.App.travel_insurance.object.TravelInsuranceSearchResult;
import ir.Branerex.App.ui.AssetUtils;
import ir.Branerex.App.ui.CalendarSettings;
import ir.Branerex.App.ui.Splash;
import ir.Branerex.App.ui.dialog.rangedatepicker.RangeDateAdapter;
import ir.Branerex.App.ui.global.MainActivity;
import ir.Branerex.App.ui.main.Offer;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;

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
public class TravelInsuranceTest {

    /**
     * Read directly to check the booked order's code, price and paid state.
     */
    private Store store;

    @Before
    public void setUp() throws Exception {
        store = TestServer.get().store();
        TestServer.logIn("09121234567", "secret1");
        // As Splash.loadLocalData fills it from the asset.
        JSONArray countries = new JSONArray(AssetUtils.readAsset(RuntimeEnvironment.getApplication(), "travel_insurance_countries.json"));
        // Country code to title, kept in file order and rebuilt for every test.
        Splash.insuranceCountryTitles = new LinkedHashMap<>();
        for (int i = 0; i < countries.length(); i++)
            Splash.insuranceCountryTitles.put(countries.getJSONObject(i).getString("code"), countries.getJSONObject(i).getString("title"));
    }

    @Test
    public void searchThroughTheScreensBooksAnUnpaidPolicy() throws Exception {
        TravelInsuranceMainActivity main = Robolectric.buildActivity(TravelInsuranceMainActivity.class).setup().get();
        main.findViewById(R.id.fragment_travel_insurance_destination_view).performClick();
        Intent pick = shadowOf(main).getNextStartedActivity();
        TravelInsuranceSearch search = Robolectric.buildActivity(TravelInsuranceSearch.class, pick).setup().get();
        // The country is picked by row position, and the check below confirms which one it is.
        row(search, R.id.activity_travel_insurance_search_content_recycler, 2).performClick(); // Germany
        shadowOf(main).receiveResult(pick, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
        assertEquals(main.getString(R.string.insurance_country_de), text(main, R.id.fragment_travel_insurance_destination));

        main.findViewById(R.id.fragment_bus_search).performClick();
        TravelInsuranceList list = Robolectric.buildActivity(TravelInsuranceList.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // Results are only read once the adapter shows rows; the two plans must come cheapest
        // first.
        TestServer.waitUntil(() -> list.adapter.getItemCount() > 0);
        assertEquals(2, list.results.size()); // the Schengen and the world-wide plan
        assertTrue(list.results.get(0).getPrice() <= list.results.get(1).getPrice());
        TravelInsuranceSearchResult plan = list.results.get(0);
        // The buy button sits inside the row, so the row is laid out first and the button is
        // clicked within it.
        row(list, R.id.activity_travel_insurance_list_content_recycler, 0).findViewById(R.id.item_travel_insurance_list_buy).performClick();

        TravelInsurancePassengerList passenger = Robolectric.buildActivity(TravelInsurancePassengerList.class, shadowOf(list).getNextStartedActivity()).setup().get();
        type(passenger, R.id.activity_travel_insurance_passenger_list_first_name, "Sara");
        type(passenger, R.id.activity_travel_insurance_passenger_list_last_name, "Ahmadi");
        type(passenger, R.id.activity_travel_insurance_passenger_list_passport_number, "K12345678");
        type(passenger, R.id.activity_travel_insurance_passenger_list_mobile, "09121234567");
        passenger.findViewById(R.id.activity_travel_insurance_passenger_list_book).performClick();
        // Booking is asynchronous: peek waits without consuming the intent, and the next line
        // takes it.
        TestServer.waitUntil(() -> shadowOf(passenger).peekNextStartedActivity() != null);
        Intent booked = shadowOf(passenger).getNextStartedActivity();

        String orderId = ((TravelInsurancePaymentBookResponseObject) booked.getSerializableExtra("data")).getOrderId();
        assertEquals(plan.getCode(), store.order(orderId).get("code").getAsString());
        // The stored price must equal the plan price cast to long, so any fraction is dropped
        // before the comparison.
        assertEquals((long) plan.getPrice(), store.order(orderId).get("price").getAsLong());
        assertFalse(store.isPaid(orderId));

        TravelInsuranceBooking booking = Robolectric.buildActivity(TravelInsuranceBooking.class, booked).setup().get();
        // The booking screen shows the order id as its tracking code.
        assertEquals(orderId, text(booking, R.id.activity_travel_insurance_booking_trackingcode));
        booking.findViewById(R.id.activity_travel_insurance_booking_show_ticket).performClick();
        TestServer.waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.payment_dialog_status) != null);
        Dialog payment = ShadowDialog.getLatestDialog();
        assertEquals(booking.getString(R.string.payment_dialog_unpaid),
                ((TextView) payment.findViewById(R.id.payment_dialog_status)).getText().toString());
    }

    @Test
    public void anOlderTravellersAgeBandDoublesThePrice() throws Exception {
        // The plans are compared by code, not by list position. If a 30-year-old pays P for a
        // plan, a 70-year-old must pay 2P within 0.5.
        assertEquals(2 * prices(30).get(0), prices(70).get(0), 0.5);
        assertEquals(2 * prices(30).get(1), prices(70).get(1), 0.5);
    }

    @Test
    public void formAsksForDestinationThenBirthDate() throws Exception {
        TravelInsuranceMainActivity main = Robolectric.buildActivity(TravelInsuranceMainActivity.class).setup().get();
        main.findViewById(R.id.fragment_bus_search).performClick();
        // An empty form must refuse the search with the destination message.
        assertTrue(snackbarTexts().contains(main.getString(R.string.message_select_destination)));

        main.contentFragment.searchInfo.setDestinationId("DE");
        // The search info is set directly; an age timestamp of 0 counts as no birth date, so the
        // second message shows and nothing starts.
        main.contentFragment.searchInfo.setAgeTimeStamp(0);
        main.findViewById(R.id.fragment_bus_search).performClick();
        assertTrue(snackbarTexts().contains(main.getString(R.string.message_select_passenger_birth_date)));
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void plansSortedByPriceDownwardOpenTheFirstPlansCovers() throws Exception {
        // The list is built straight from a search for a 30-year-old, skipping the form.
        TravelInsuranceList list = Robolectric.buildActivity(TravelInsuranceList.class, searchFor(30)).setup().get();
        TestServer.waitUntil(() -> list.adapter.getItemCount() > 0);
        list.findViewById(R.id.activity_travel_insurance_list_content_sort).performClick();
        // Sorting from highest to lowest price puts the world plan first.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_flightlist_sort_price_max_to_min).performClick();
        assertEquals("PSG-WORLD", list.results.get(0).getCode());

        // The covers screen opens for that first plan and must show its title and two covers.
        row(list, R.id.activity_travel_insurance_list_content_recycler, 0).findViewById(R.id.item_travel_insurance_list_covers).performClick();
        TravelInsuranceCoversList covers = Robolectric.buildActivity(TravelInsuranceCoversList.class, shadowOf(list).getNextStartedActivity()).setup().get();
        assertEquals(list.results.get(0).getTitle(), text(covers, R.id.activity_travel_insurance_covers_list_toolbar_title));
        RecyclerView recycler = (RecyclerView) covers.findViewById(R.id.activity_travel_insurance_covers_list_content_recycler);
        assertEquals(2, recycler.getAdapter().getItemCount());
        // The second cover row must show its limit formatted with a thousands separator and the
        // currency.
        assertEquals("20,000 EUR", ((TextView) row(covers, R.id.activity_travel_insurance_covers_list_content_recycler, 1)
                .findViewById(R.id.item_travel_insurance_cover_limit)).getText().toString());
    }

    @Test
    public void birthDatePickedInTheSlidePickerAfterSwitchingToGregorianIsTheOneSearched() throws Exception {
        new CalendarSettings(RuntimeEnvironment.getApplication()).save(); // Persian, the default
        TravelInsuranceMainActivity main = Robolectric.buildActivity(TravelInsuranceMainActivity.class).setup().get();
        main.findViewById(R.id.fragment_travel_insurance_passenger_age_view).performClick();
        // The condition is already true, so the call returns at its first check; it sits here so
        // the dialog has been shown before it is looked up by tag.
        TestServer.waitUntil(() -> true);
        Dialog picker = ((DialogFragment) main.contentFragment.getChildFragmentManager().findFragmentByTag("tagSlideDateDialogFragment")).getDialog();
        picker.findViewById(R.id.switchCalendar).performClick();
        TestServer.waitUntil(() -> true);

        NumberPicker years = (NumberPicker) picker.findViewById(R.id.yearPicker);
        // The year 70 years back is found by its index in the displayed values. This assumes the
        // picker's values start at 0, so that a value equals an index into getDisplayedValues.
        int year = LocalDate.now().getYear() - 70;
        int position = Arrays.asList(years.getDisplayedValues()).indexOf(String.valueOf(year));
        // The change listener is called directly with the current value as old and the index as
        // new, the same call a scroll would make.
        shadowOf(years).getOnValueChangeListener().onValueChange(years, years.getValue(), position);
        picker.findViewById(R.id.okButton).performClick();

        // The age timestamp is in epoch seconds; read in the system zone, its year must be the
        // chosen one.
        long picked = main.contentFragment.searchInfo.getAgeTimeStamp();
        assertEquals(year, Instant.ofEpochSecond(picked).atZone(ZoneId.systemDefault()).getYear());
        assertTrue(text(main, R.id.fragment_travel_insurance_passenger_age).contains(String.valueOf(year)));
        // Switching in the picker also saves Gregorian as the app's calendar setting.
        assertEquals(RangeDateAdapter.CalendarType.GREGORIAN, new CalendarSettings(main).getCalendarType());
    }

    @Test
    public void countryPickedForANotificationTopicShowsInItsRow() throws Exception {
        NotificationSettingsActivity settings = Robolectric.buildActivity(NotificationSettingsActivity.class).setup().get();
        RecyclerView topics = (RecyclerView) settings.findViewById(R.id.activity_notifications_settings_recycler);
        // Topic rows follow TopicType order, so the insurance group sits at its ordinal, and the
        // item that add creates sits just below it.
        int group = TopicInfo.TopicType.INSURANCE_INT.ordinal();
        row(topics, group).findViewById(R.id.notifications_topic_group_add).performClick();
        row(topics, group + 1).findViewById(R.id.notifications_topic_item_destination).performClick();

        Intent pick = shadowOf(settings).getNextStartedActivity();
        TravelInsuranceSearch search = Robolectric.buildActivity(TravelInsuranceSearch.class, pick).setup().get();
        row(search, R.id.activity_travel_insurance_search_content_recycler, 2).performClick(); // Germany
        // The reply goes to the settings screen, and the topic row must then show the country
        // title.
        shadowOf(settings).receiveResult(pick, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
        assertEquals(settings.getString(R.string.insurance_country_de),
                ((TextView) row(topics, group + 1).findViewById(R.id.notifications_topic_item_destination)).getText().toString());
    }

    @Test
    public void offeredDestinationForAYearOfMultipleEntriesFindsTheOnePlanOfferingThat() throws Exception {
        Offer offer = new Offer();
        // An offer with only a destination pre-fills the form's country.
        offer.setJsonParam(new JSONObject().put("destination", "DE").toString());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TravelInsuranceMainActivity.class).putExtra("offer", offer);
        TravelInsuranceMainActivity main = Robolectric.buildActivity(TravelInsuranceMainActivity.class, intent).setup().get();
        assertEquals(main.getString(R.string.insurance_country_de), text(main, R.id.fragment_travel_insurance_destination));
        // Row 5 of the duration popup is one year; multi then asks for multiple entries.
        main.findViewById(R.id.fragment_travel_insurance_duration_view).performClick();
        ((ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()).performItemClick(null, 5, 5);
        assertEquals(main.getString(R.string.insurance_duration_1_year), text(main, R.id.fragment_travel_insurance_duration));
        main.findViewById(R.id.multi).performClick();

        main.findViewById(R.id.fragment_bus_search).performClick();
        TravelInsuranceList list = Robolectric.buildActivity(TravelInsuranceList.class, shadowOf(main).getNextStartedActivity()).setup().get();
        TestServer.waitUntil(() -> list.adapter.getItemCount() > 0);
        assertEquals(1, list.results.size());
        assertEquals("SMN-SCHENGEN", list.results.get(0).getCode());
        // Going by the existing note, 19,800,000 is 90% of a yearly price of 22,000,000.
        assertEquals(19800000, list.results.get(0).getPrice(), 0.5); // a year's price less 10%
    }

    /** The plan prices, by plan code, of a Germany search for a traveller of this age. */
    private List<Double> prices(int age) throws Exception {
        TravelInsuranceList list = Robolectric.buildActivity(TravelInsuranceList.class, searchFor(age)).setup().get();
        TestServer.waitUntil(() -> list.adapter.getItemCount() > 0);
        List<Double> prices = new ArrayList<>();
        // Prices are gathered in this fixed code order, not list order; a missing plan leaves the
        // list shorter, so callers' get(1) would throw.
        for (String code : new String[]{"SMN-SCHENGEN", "PSG-WORLD"})
            for (TravelInsuranceSearchResult result : list.results)
                if (result.getCode().equals(code)) prices.add(result.getPrice());
        return prices;
    }

    /** A Germany search for a traveller of this age, as the form hands it to the list. */
    private static Intent searchFor(int age) {
        TravelInsuranceSearchInfo info = new TravelInsuranceSearchInfo();
        info.setDestinationId("DE");
        // The birth time is now in seconds, less age years of 365 days, less 30 more days. For age
        // 30 that is 946,080,000 s plus 2,592,000 s. 365-day years leave out about 7 leap days
        // over 30 years, which would make the traveller 29; the extra 30 days cover that. 365L
        // keeps the product long, since 70 years is 2,207,520,000 s, which is past the int range.
        info.setAgeTimeStamp(System.currentTimeMillis() / 1000 - age * 365L * 24 * 3600 - 30 * 24 * 3600);
        return new Intent(RuntimeEnvironment.getApplication(), TravelInsuranceList.class).putExtra("searchInfo", info);
    }

    private static View row(Activity activity, int recyclerId, int position) {
        return row((RecyclerView) activity.findViewById(recyclerId), position);
    }

    /**
     * Lays the recycler out at an exact 1080 by 1920 so rows that fit get view holders; a position
     * outside that area has no holder, and the call throws.
     */
    private static View row(RecyclerView recycler, int position) {
        recycler.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        recycler.layout(0, 0, 1080, 1920);
        return recycler.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void type(Activity activity, int id, String value) {
        ((EditText) activity.findViewById(id)).setText(value);
    }

    private static List<String> snackbarTexts() throws InterruptedException {
        // The call returns at once, since its condition is already true, before the layout is
        // read.
        TestServer.waitUntil(() -> true);
        List<String> texts = new ArrayList<>();
        // MainActivity.coordinatorLayout is a static field, so it must have been set when this
        // runs.
        collect(MainActivity.coordinatorLayout, texts);
        return texts;
    }

    /**
     * Walks the tree depth first, a parent before its children, and collects the text of every
     * snackbar_text view.
     */
    private static void collect(View view, List<String> texts) {
        if (view.getId() == android.support.design.R.id.snackbar_text)
            texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                collect(((ViewGroup) view).getChildAt(i), texts);
    }
}
