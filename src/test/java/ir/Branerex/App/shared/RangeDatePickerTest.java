/*
 * Drives the range date picker under Robolectric and checks the dates it hands back, both straight
 * from the picker and after they pass through the bus search form into the search that form
 * starts. Each test builds the picker from an intent and clicks day cells found by pickableDays.
 * It then presses the picker's buttons and reads the result that the shadow activity recorded. The
 * bus test also passes every picker reply back to the form with receiveResult, so the form must
 * exist first and each pick must be answered before the next click. Dates are compared with
 * assertSameDay, which looks only at the calendar and the date.
 */
package ir.Branerex.App.shared;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import ir.Branerex.App.R;
import ir.Branerex.App.bus.object.BusSearchInfo;
import ir.Branerex.App.bus.ui.BusMainActivity;
import ir.Branerex.App.bus.ui.BusSearch;
import ir.Branerex.App.flight.object.City;
import ir.Branerex.App.ui.component.date.MBDate;
import ir.Branerex.App.ui.component.date.MBDateTool;
import ir.Branerex.App.ui.dialog.rangedatepicker.RangeDatePickerActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The tall screen qualifier matters because pickableDays only scans children the RecyclerView has
 * attached, so more laid-out rows give more pickable cells.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1200dp")
public class RangeDatePickerTest {

    /**
     * The tests pair its day offsets with picked cell indexes, so offset n and pickable cell n
     * must name the same day.
     */
    private final MBDateTool tool = new MBDateTool();

    @Test
    public void rangePickedInPersianComesBackInGregorianAfterTheSwitch() {
        // The extras a hotel search sends.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RangeDatePickerActivity.class);
        intent.putExtra("mRangeMode", true);
        intent.putExtra("mShowMoonOnStart", true);
        intent.putExtra("isPersian", true);
        intent.putExtra("mMultiLanguage", true);
        intent.putExtra("mFlightMode", false);
        // The initial selection is built in the Persian calendar to match isPersian; the clicks
        // below replace it, so these seeded days never reach the assertions.
        intent.putExtra("mSelectedStartDate", tool.getPersianDate(0, 0));
        intent.putExtra("mSelectedEndDate", tool.getPersianDate(0, 1));
        RangeDatePickerActivity activity = Robolectric.buildActivity(RangeDatePickerActivity.class, intent).setup().get();

        // Pickable cells start at today: the range is today + 1 to today + 3.
        pickableDays(activity).get(1).performClick();
        // Two clicks make a range: the first pickable cell is today, so indexes 1 and 3 become the
        // start and the end, matching offsets 1 and 3 below.
        pickableDays(activity).get(3).performClick();
        // The calendar switch comes after the range is chosen, so the test covers converting an
        // existing selection rather than picking in Gregorian.
        activity.findViewById(R.id.range_picker_switch).performClick();
        activity.findViewById(R.id.range_picker_ok).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        // Both the calendar and the date are compared, so a Persian MBDate for the same day would
        // fail here.
        assertSameDay(tool.getGregorianDate(0, 1), (MBDate) result.getSerializableExtra("mSelectedStartDate"));
        assertSameDay(tool.getGregorianDate(0, 3), (MBDate) result.getSerializableExtra("mSelectedEndDate"));
    }

    @Test
    public void dayPickedForABusIsTheDaySearched() {
        // The picker is built from the very intent the form started, so it runs with the form's
        // own extras.
        BusMainActivity main = Robolectric.buildActivity(BusMainActivity.class).setup().get();
        main.findViewById(R.id.fragment_bus_date_view).performClick();
        Intent pick = shadowOf(main).getNextStartedActivity();
        RangeDatePickerActivity picker = Robolectric.buildActivity(RangeDatePickerActivity.class, pick).setup().get();
        pickableDays(picker).get(2).performClick();
        picker.findViewById(R.id.range_picker_ok).performClick();
        // The picker's code and intent are handed back as the form's activity result, as if the
        // picker had returned normally.
        shadowOf(main).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

        // Both cities are filled so the form has a full route before searching; the ids only need
        // to differ, since only the date is checked.
        pickCity(main, R.id.fragment_bus_source_view, "1");
        pickCity(main, R.id.fragment_bus_destination_view, "2");
        main.findViewById(R.id.fragment_bus_search).performClick();
        BusSearchInfo searched = (BusSearchInfo) shadowOf(main).getNextStartedActivity().getSerializableExtra("searchInfo");
        // The depart timestamp is turned back into a Gregorian MBDate so it can be compared day
        // for day with offset 2, the third pickable cell clicked above.
        assertSameDay(tool.getGregorianDate(0, 2), tool.fromTimestamp(searched.getDepartDateTimeStamp(), MBDateTool.EDateCalendar.GREGORIAN, true));
    }

    /** Answers the bus form's city picker with the city of that id, as the picker does. */
    private static void pickCity(BusMainActivity main, int viewId, String id) {
        main.findViewById(viewId).performClick();
        Intent pick = shadowOf(main).getNextStartedActivity();
        City city = new City();
        city.setId(id);
        city.setName("city " + id);
        // cityTargetType is copied from the intent the form started, which ties the reply to the
        // field whose click opened the picker.
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent()
                .putExtra("cityTargetType", pick.getStringExtra(BusSearch.EXTRA_TYPE))
                .putExtra(BusMainActivity.SELECTED_CITY_KEY, city));
    }

    /**
     * Idles the main looper first so posted adapter and layout work has run. It then keeps, in
     * child order, the cells that are enabled and have click listeners, so index 0 is the first
     * pickable day. Every attached child must contain a range_date_cell view, or cell is null.
     */
    private List<View> pickableDays(Activity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.range_picker_list);
        List<View> days = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View cell = list.getChildAt(i).findViewById(R.id.range_date_cell);
            if (cell.isEnabled() && cell.hasOnClickListeners())
                days.add(cell);
        }
        return days;
    }

    /**
     * Any other state the two MBDates carry is ignored.
     */
    private void assertSameDay(MBDate expected, MBDate actual) {
        assertEquals(expected.getCalendar(), actual.getCalendar());
        assertEquals(expected.getDate(), actual.getDate());
    }
}
