/*
 * Shows three NumberPicker wheels for year, month and day in one calendar and reports each change
 * to its parent fragment. onCreate takes the parent fragment as the DayChangedListener.
 * onCreateView reads the arguments and falls back to a minimum date from MBDateTool when the given
 * date is not selectable. It then builds the display arrays, clamps month and day to their lengths
 * and wires the wheels. The year wheel's index is the offset from the first year string; the month
 * and day indexes are the value minus one. A year change rebuilds the month array and sometimes
 * the day array, a month change rebuilds the day array, and each change sends a new MBDate to the
 * listener.
 */
package ir.Branerex.App.ui.datepicker;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.NumberPicker;

import ir.Branerex.App.R;
import ir.Branerex.App.ui.component.CustomNumberPicker;
import ir.Branerex.App.ui.component.date.MBDate;
import ir.Branerex.App.ui.component.date.MBDateTool;
import ir.Branerex.App.ui.component.date.MBDateTool.EDateCalendar;
import ir.Branerex.App.ui.dialog.rangedatepicker.RangeDateAdapter.CalendarType;

public class DatePickerFragment extends Fragment
{


    /**
     * The callback interface notified whenever the selected date changes.
     */
    public interface DayChangedListener
    {
        void onDayChanged(MBDate mbd);
    }


    /**
     * The callback notified whenever the selected date changes
     */
    private DayChangedListener m_DayChangedListner;

    /**
     * Display strings for the wheels; year entries are parsed back with Integer.valueOf, so they
     * must be plain numbers.
     */
    String[] yearValues;
    String[] monthValues;
    String[] dayValues;
    /**
     * Current selection, with month and day 1-based; kept in step with the wheels and sent to the
     * listener.
     */
    int year;
    int month;
    int day;
    boolean restrictNow;
    CalendarType calendarType;
    MBDateTool dateTool;

    /**
     * Instantiates a new DatePickerFragment.
     *
     * @return dialogFragment
     */
    public static final DatePickerFragment newInstance(int initialYear,
                                                                  int initialMonth,
                                                                  int initialDay,
                                                                  boolean restrictNow,
                                                                  CalendarType calendarType) {
        DatePickerFragment dialogFragment = new DatePickerFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("initialYear", initialYear);
        bundle.putInt("initialMonth", initialMonth);
        bundle.putInt("initialDay", initialDay);
        bundle.putBoolean("restrictNow", restrictNow);
        bundle.putInt("calendarType", calendarType.ordinal());
        dialogFragment.setArguments(bundle);
        return dialogFragment;
    }

    /**
     * Stops the picker's inner EditText from taking focus, so values can't be typed; only the
     * first EditText child is changed.
     */
    private void setPickerFocusable(NumberPicker picker, boolean focusable) {

        final int count = picker.getChildCount();

        for(int i = 0; i < count; i++){
            final View child = picker.getChildAt(i);

            if(child instanceof EditText){
                ((EditText)child).setFocusable(focusable);
                return;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        dateTool = new MBDateTool();
        year = getArguments().getInt("initialYear");
        month = getArguments().getInt("initialMonth");
        day = getArguments().getInt("initialDay");
        restrictNow = getArguments().getBoolean("restrictNow");
        calendarType = CalendarType.values()[getArguments().getInt("calendarType")];

        // minimum is computed up front but used only when the requested date is not selectable.
        MBDate minimum;
        if (calendarType == CalendarType.PERSIAN)
            minimum = dateTool.getMinPersianDate(6, 0);
        else
            minimum = dateTool.getMinGregorianDate(6, 0);

        EDateCalendar eDateCalendar;
        if (calendarType == CalendarType.PERSIAN)
            eDateCalendar = EDateCalendar.PERSIAN;
        else
            eDateCalendar = EDateCalendar.GREGORIAN;

        MBDate mbDate = new MBDate(eDateCalendar, year, month, day);

        // A date that isn't selectable is replaced with the minimum date, year, month and day are
        // taken from it, and the listener is told.
        if (!dateTool.isSelectable(mbDate)) {
            // if the given date isn't selectable then fall back to the minimum date
            mbDate = minimum;
            year = mbDate.getYear();
            month = mbDate.getMonth();
            day = mbDate.getDay();
            // The parent gets the replacement date while this view is still being created, before
            // any wheel exists.
            m_DayChangedListner.onDayChanged(mbDate);
        }

        // The year range depends on restrictNow, and the month and day arrays are built for the
        // year and month that may just have been replaced.
        yearValues = dateTool.getYearValues(eDateCalendar, 100, restrictNow ? 0 : 10);
        monthValues = dateTool.getMonthValues(eDateCalendar, year, restrictNow);
        dayValues = dateTool.getDayValues(eDateCalendar ,year, month, restrictNow);

        // verify if given values greater than available values
        boolean changed = false;
        // Each array holds one entry per allowed value, starting at 1, so a value above the length
        // is pulled down to the last entry; e.g. day 31 with a 30-entry day array becomes 30.
        if (month > monthValues.length) {
            month = monthValues.length;
            changed = true;
        }

        if (day > dayValues.length) {
            day = dayValues.length;
            changed = true;
        }

        // if was corrected days, notify change
        if (changed)
            m_DayChangedListner.onDayChanged(new MBDate(eDateCalendar, year, month, day));

        // Inflates with a Holo Light themed context, so the wheels take that style whatever the
        // activity's theme.
        LayoutInflater localInflater = inflater.cloneInContext(new ContextThemeWrapper(getActivity(), android.R.style.Theme_Holo_Light));
        View view = localInflater.inflate(R.layout.dialog_date_time_fragment_date, container, false);

        final NumberPicker yearPicker = (CustomNumberPicker) view.findViewById(R.id.yearPicker);
        setPickerFocusable(yearPicker, false);
        yearPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        yearPicker.setDisplayedValues(yearValues);
        yearPicker.setMinValue(0);
        yearPicker.setMaxValue(yearValues.length - 1);
        // The wheel index is the offset from the first year string; e.g. with first entry 2000 and
        // year 2005 the wheel starts at index 5.
        int firstYear = Integer.valueOf(yearValues[0]);
        int yearPosition = year - firstYear;
        yearPicker.setValue(yearPosition);


        final CustomNumberPicker monthPicker = (CustomNumberPicker) view.findViewById(R.id.monthPicker);
        setPickerFocusable(monthPicker, false);
        monthPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        monthPicker.setDisplayedValues(monthValues);
        monthPicker.setMinValue(0);
        monthPicker.setMaxValue(monthValues.length - 1);
        // The month and day wheels use index = value - 1.
        monthPicker.setValue(month - 1);

        final NumberPicker dayPicker = (CustomNumberPicker)view.findViewById(R.id.dayPicker);
        setPickerFocusable(dayPicker, false);
        dayPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        dayPicker.setDisplayedValues(dayValues);
        dayPicker.setMinValue(0);
        dayPicker.setMaxValue(dayValues.length - 1);
        dayPicker.setValue(day - 1);

        final EDateCalendar dateCalendar = eDateCalendar;
        yearPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // The year comes from the displayed string at the new index, not from the index
                // itself.
                year = Integer.valueOf(picker.getDisplayedValues()[newVal]);

                monthValues = dateTool.getMonthValues(dateCalendar, year, restrictNow);

                // If the new year has fewer months, month is pulled back to that year's last
                // month.
                if (month - 1 >= monthValues.length)
                    month = monthValues.length;

                // Value and max are set to 0 before the array is swapped, so the picker never
                // holds a range larger than the array it displays; the real range is set
                // afterwards.
                monthPicker.setValue(0);
                monthPicker.setMaxValue(0);
                monthPicker.setDisplayedValues(monthValues);
                monthPicker.setMinValue(0);
                monthPicker.setMaxValue(monthValues.length - 1);
                monthPicker.setValue(month - 1);

                // The day wheel is rebuilt only when the day count changes, such as a year change
                // that alters the length of the current month.
                int tmpLen = dayValues.length;

                dayValues = dateTool.getDayValues(dateCalendar, year, month, restrictNow);

                if (dayValues.length != tmpLen) {
                    // With >=, a day equal to the length stays as it is and a larger one becomes
                    // the last day; e.g. day 30 in a 29-day list becomes 29.
                    if (day >= dayValues.length)
                        day = dayValues.length;

                    dayPicker.setValue(0);
                    dayPicker.setMaxValue(0);
                    dayPicker.setDisplayedValues(dayValues);
                    dayPicker.setMinValue(0);
                    dayPicker.setMaxValue(dayValues.length - 1);
                    dayPicker.setValue(day - 1);
                }

                // Each year change sends the date, possibly clamped, to the parent.
                if (m_DayChangedListner != null)
                    m_DayChangedListner.onDayChanged(new MBDate(dateCalendar, year, month, day));
            }
        });

        monthPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // Turn the 0-based wheel index back into a 1-based month.
                month = newVal + 1;

                // The day list is rebuilt on every month change; e.g. moving from a 31-day month
                // to a 30-day one with day 31 sets day to 30.
                dayValues = dateTool.getDayValues(dateCalendar, year, month, restrictNow);

                if (day >= dayValues.length)
                    day = dayValues.length;

                dayPicker.setValue(0);
                dayPicker.setMaxValue(0);
                dayPicker.setDisplayedValues(dayValues);
                dayPicker.setMinValue(0);
                dayPicker.setMaxValue(dayValues.length - 1);
                dayPicker.setValue(day - 1);

                if (m_DayChangedListner != null)
                    m_DayChangedListner.onDayChanged(new MBDate(dateCalendar, year, month, day));
            }
        });

        dayPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // Only the day changes here, so no array is rebuilt.
                day = newVal + 1;

                if (m_DayChangedListner != null)
                    m_DayChangedListner.onDayChanged(new MBDate(dateCalendar, year, month, day));
            }
        });

        return view;
    }


    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // The listener must be set here, before onCreateView, which may notify it during start-up.
        try
        {
            // Whatever getParentFragment() returns must implement DayChangedListener. Otherwise the
            // cast fails and is rethrown with a clearer message.
            m_DayChangedListner = (DayChangedListener) getParentFragment();
        }
        catch (ClassCastException e)
        {
            throw new ClassCastException("Calling fragment must implement DayFragment.DayChangedListener interface");
        }
    }


}
