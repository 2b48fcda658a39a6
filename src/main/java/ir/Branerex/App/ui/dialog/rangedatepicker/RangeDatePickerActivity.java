/*
 * Reads the mode, calendar and preset days from the Intent, sets up a seven-column grid and hands
 * the days to RangeDateAdapter. The activity listens to the adapter to keep the title and the OK
 * button current. The calendar switch rebuilds the grid in the other calendar but keeps the
 * selected days. OK reads the dates back from the adapter and finishes with them.
 */
package ir.Branerex.App.ui.dialog.rangedatepicker;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import ir.Branerex.App.R;
import ir.Branerex.App.ui.ViewUtils;
import ir.Branerex.App.ui.component.date.MBDate;
import ir.Branerex.App.ui.component.date.MBDateTool;
import ir.Branerex.App.ui.dialog.rangedatepicker.RangeDateAdapter.CalendarType;
import ir.Branerex.App.ui.global.BaseActivity;

/**
 * Picks one day, or a range of days, on a month grid in the Persian or Gregorian calendar.
 * Extras: "mRangeMode", "isPersian" (the calendar it opens in), "mMultiLanguage" (offers the
 * calendar switch), "mFlightMode" (a return may fall on the departure day), "mShowMoonOnStart"
 * and the selected days as MBDate: "mSelectedDate", or "mSelectedStartDate" and
 * "mSelectedEndDate" in range mode. OK returns RESULT_OK with the picked days under the same keys,
 * in the calendar shown at that moment.
 */
public class RangeDatePickerActivity extends BaseActivity implements RangeDateAdapter.SelectionListener {

    /**
     * How many months the grid offers, from the current one.
     */
    private static final int MONTH_COUNT = 12;

    /**
     * Both lists begin on the week day the adapter counts its blanks from, Saturday for Persian
     * and Sunday for Gregorian, so the headers line up with the grid columns.
     */
    private static final String[] PERSIAN_WEEK_DAYS = {"ش", "ی", "د", "س", "چ", "پ", "ج"};
    private static final String[] GREGORIAN_WEEK_DAYS = {"Su", "Mo", "Tu", "We", "Th", "Fr", "Sa"};

    private boolean rangeMode;
    private CalendarType calendarType;
    private RangeDateAdapter adapter;
    private MBDateTool dateTool = new MBDateTool();

    private TextView titleView;
    private Button switchButton;
    private Button okButton;
    private LinearLayout weekDaysView;
    private RecyclerView recyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_range_date_picker);

        Intent intent = getIntent();
        rangeMode = intent.getBooleanExtra("mRangeMode", false);
        // With no "isPersian" extra the picker opens in the Persian calendar.
        calendarType = intent.getBooleanExtra("isPersian", true) ? CalendarType.PERSIAN : CalendarType.GREGORIAN;

        titleView = (TextView) findViewById(R.id.range_picker_title);
        switchButton = (Button) findViewById(R.id.range_picker_switch);
        okButton = (Button) findViewById(R.id.range_picker_ok);
        weekDaysView = (LinearLayout) findViewById(R.id.range_picker_week_days);
        recyclerView = (RecyclerView) findViewById(R.id.range_picker_list);

        adapter = new RangeDateAdapter(this, rangeMode, intent.getBooleanExtra("mFlightMode", false),
                intent.getBooleanExtra("mShowMoonOnStart", false), this);
        GridLayoutManager layoutManager = new GridLayoutManager(this, 7);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // A month title fills all seven columns, so each month's days start on a new row.
                return adapter.getItemViewType(position) == RangeDateAdapter.TYPE_MONTH ? 7 : 1;
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        // Must come before setSelection, which checks the preset start against the today timestamp
        // this call sets.
        adapter.setCalendarType(calendarType, MONTH_COUNT);
        if (rangeMode)
            adapter.setSelection((MBDate) intent.getSerializableExtra("mSelectedStartDate"),
                    (MBDate) intent.getSerializableExtra("mSelectedEndDate"));
        else
            adapter.setSelection((MBDate) intent.getSerializableExtra("mSelectedDate"), null);
        // Opens on the month of the selected day.
        if (adapter.getStartDate() != null)
            layoutManager.scrollToPositionWithOffset(adapter.getMonthPosition(adapter.getStartDate()), 0);

        switchButton.setVisibility(intent.getBooleanExtra("mMultiLanguage", false) ? View.VISIBLE : View.GONE);
        switchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                calendarType = calendarType == CalendarType.PERSIAN ? CalendarType.GREGORIAN : CalendarType.PERSIAN;
                // Rebuilds the grid. The selected timestamps are kept, and showCalendar refreshes
                // the title, since a rebuild does not notify.
                adapter.setCalendarType(calendarType, MONTH_COUNT);
                showCalendar();
            }
        });

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent result = new Intent();
                if (rangeMode) {
                    // OK is only enabled once the selection is complete, so in range mode both
                    // dates are non-null here.
                    result.putExtra("mSelectedStartDate", adapter.getStartDate());
                    result.putExtra("mSelectedEndDate", adapter.getEndDate());
                } else {
                    result.putExtra("mSelectedDate", adapter.getStartDate());
                }
                setResult(RESULT_OK, result);
                finish();
            }
        });

        showCalendar();
    }

    /**
     * Labels the switch with the other calendar and writes the week day names of this one.
     */
    private void showCalendar() {
        // The switch is labelled with the calendar it will change to, not the one on screen.
        switchButton.setText(calendarType == CalendarType.PERSIAN ? R.string.gregorian : R.string.shamsi);
        weekDaysView.removeAllViews();
        for (String name : calendarType == CalendarType.PERSIAN ? PERSIAN_WEEK_DAYS : GREGORIAN_WEEK_DAYS) {
            TextView dayName = new TextView(this);
            dayName.setGravity(Gravity.CENTER);
            dayName.setText(name);
            // Zero width with weight 1 gives the seven names equal widths, matching the grid
            // columns.
            weekDaysView.addView(dayName, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        }
        // Redraws the title in the new calendar and its digits.
        onSelectionChanged();
    }

    /**
     * Shows the picked days in the title and allows OK once the selection is complete.
     */
    @Override
    public void onSelectionChanged() {
        MBDate start = adapter.getStartDate();
        MBDate end = adapter.getEndDate();
        String title;
        if (start == null)
            title = getString(rangeMode ? R.string.range_picker_select_start : R.string.range_picker_select_day);
        else if (rangeMode && end == null)
            title = start.getFullDate(dateTool, false, true, false) + " - " + getString(R.string.range_picker_select_end);
        else if (rangeMode)
            title = start.getFullDate(dateTool, false, true, false) + " - " + end.getFullDate(dateTool, false, true, false);
        else
            title = start.getFullDate(dateTool, false, true, false);
        titleView.setText(calendarType == CalendarType.PERSIAN ? ViewUtils.toPersianDigits(title) : title);
        // In range mode OK stays disabled until both ends are picked.
        okButton.setEnabled(adapter.isComplete());
    }
}
