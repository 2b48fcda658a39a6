package ir.Branerex.App.shared;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import ir.Branerex.App.R;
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

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1200dp")
public class RangeDatePickerTest {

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
        intent.putExtra("mSelectedStartDate", tool.getPersianDate(0, 0));
        intent.putExtra("mSelectedEndDate", tool.getPersianDate(0, 1));
        RangeDatePickerActivity activity = Robolectric.buildActivity(RangeDatePickerActivity.class, intent).setup().get();

        // Pickable cells start at today: the range is today + 1 to today + 3.
        pickableDays(activity).get(1).performClick();
        pickableDays(activity).get(3).performClick();
        activity.findViewById(R.id.range_picker_switch).performClick();
        activity.findViewById(R.id.range_picker_ok).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertSameDay(tool.getGregorianDate(0, 1), (MBDate) result.getSerializableExtra("mSelectedStartDate"));
        assertSameDay(tool.getGregorianDate(0, 3), (MBDate) result.getSerializableExtra("mSelectedEndDate"));
    }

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

    private void assertSameDay(MBDate expected, MBDate actual) {
        assertEquals(expected.getCalendar(), actual.getCalendar());
        assertEquals(expected.getDate(), actual.getDate());
    }
}
