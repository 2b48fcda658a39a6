/*
 * Backs the picker's RecyclerView with three parallel lists built by setCalendarType and binds
 * each cell by its type. The selection is two timestamps in seconds at 00:00, with 0 meaning none.
 * setSelection and onDayClicked change the timestamps, and getStartDate and getEndDate turn them
 * back into dates in the calendar shown. setCalendarType must run before setSelection, because
 * todayStamp, which setSelection checks against, is only set there. Clicks report through
 * SelectionListener, but rebuilds and setSelection do not.
 */
package ir.Branerex.App.ui.dialog.rangedatepicker;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ir.Branerex.App.R;
import ir.Branerex.App.ui.ViewUtils;
import ir.Branerex.App.ui.component.date.MBDate;
import ir.Branerex.App.ui.component.date.MBDateTool;
import ir.Branerex.App.ui.component.date.MBDateTool.EDateCalendar;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * The month grid of RangeDatePickerActivity, laid out seven cells a row: a title row per month,
 * blank cells up to the first week day, then the days. Days before today can't be picked. The
 * selection is kept as timestamps of the days at 00:00, so it stays the same days when the grid
 * is rebuilt in the other calendar.
 */
public class RangeDateAdapter extends RecyclerView.Adapter<RangeDateAdapter.CellHolder> {

    /**
     * Stored by ordinal in Bundles and read back through values(), so the order must not change.
     */
    public enum CalendarType {
        PERSIAN, GREGORIAN
    }

    public interface SelectionListener {
        void onSelectionChanged();
    }

    /**
     * The view type of each cell. The activity's span lookup also uses TYPE_MONTH to give month
     * rows a full row.
     */
    static final int TYPE_MONTH = 0;
    static final int TYPE_BLANK = 1;
    static final int TYPE_DAY = 2;

    private Context context;
    private MBDateTool dateTool = new MBDateTool();
    private SelectionListener listener;
    private boolean rangeMode;
    private boolean flightMode;
    private boolean showMoonOnStart;
    private CalendarType calendarType;
    /**
     * Seconds, as the times-1000 conversion to Calendar milliseconds shows. All three timestamps
     * use 0 for none, which no selectable day can have.
     */
    private long todayStamp;
    private long startStamp;
    private long endStamp;

    /**
     * One entry per cell: its type, its date (the first day for a month row, null for a blank)
     * and the day's timestamp.
     */
    private ArrayList<Integer> types = new ArrayList<>();
    /**
     * The three lists grow together through add, so one index reads the type, date and timestamp
     * of one cell.
     */
    private ArrayList<MBDate> dates = new ArrayList<>();
    private ArrayList<Long> stamps = new ArrayList<>();

    public RangeDateAdapter(Context context, boolean rangeMode, boolean flightMode, boolean showMoonOnStart,
                            SelectionListener listener) {
        this.context = context;
        this.rangeMode = rangeMode;
        this.flightMode = flightMode;
        this.showMoonOnStart = showMoonOnStart;
        this.listener = listener;
    }

    /**
     * Fills the grid with monthCount months in that calendar, starting with the current month.
     */
    public void setCalendarType(CalendarType calendarType, int monthCount) {
        this.calendarType = calendarType;
        EDateCalendar eDateCalendar = getDateCalendar();
        MBDate today = eDateCalendar == EDateCalendar.PERSIAN
                ? dateTool.getPersianDate(0, 0) : dateTool.getGregorianDate(0, 0);
        // The timestamp of today at 00:00. Today stays selectable because days are compared with
        // >= against it.
        todayStamp = dateTool.toTimestamp(today, true);
        // Persian weeks start on Saturday, Gregorian ones on Sunday.
        int firstWeekDay = calendarType == CalendarType.PERSIAN ? Calendar.SATURDAY : Calendar.SUNDAY;

        types.clear();
        dates.clear();
        stamps.clear();
        int year = today.getYear();
        int month = today.getMonth();
        Calendar weekDays = Calendar.getInstance();
        for (int i = 0; i < monthCount; i++) {
            MBDate first = new MBDate(eDateCalendar, year, month, 1);
            add(TYPE_MONTH, first, 0);
            weekDays.setTimeInMillis(dateTool.toTimestamp(first, true) * 1000);
            // Counts the empty cells before day 1. A month starting on Monday (2) gets (2 - 7 + 7)
            // % 7 = 2 blanks in Persian, with Saturday = 7, and (2 - 1 + 7) % 7 = 1 in Gregorian,
            // with Sunday = 1.
            int blanks = (weekDays.get(Calendar.DAY_OF_WEEK) - firstWeekDay + 7) % 7;
            for (int b = 0; b < blanks; b++)
                add(TYPE_BLANK, null, 0);
            // The month's length is the number of values getDayValues returns for that year and
            // month.
            int length = dateTool.getDayValues(eDateCalendar, year, month, false).length;
            for (int day = 1; day <= length; day++) {
                MBDate date = new MBDate(eDateCalendar, year, month, day);
                add(TYPE_DAY, date, dateTool.toTimestamp(date, true));
            }
            // Steps to the next month, so month 12 of one year is followed by month 1 of the next.
            if (++month > 12) {
                month = 1;
                year++;
            }
        }
        notifyDataSetChanged();
    }

    private void add(int type, MBDate date, long stamp) {
        types.add(type);
        dates.add(date);
        stamps.add(stamp);
    }

    /**
     * Sets the selection from the caller's dates. A start before today selects nothing, and an end
     * that does not fit after the start is dropped.
     */
    public void setSelection(MBDate start, MBDate end) {
        startStamp = start == null ? 0 : dateTool.toTimestamp(start, true);
        // A single-day picker never keeps an end, whatever the caller passes.
        endStamp = end == null || !rangeMode ? 0 : dateTool.toTimestamp(end, true);
        if (startStamp < todayStamp)
            startStamp = 0;
        // For example, with start on the 10th, an end on the 10th survives only in flight mode,
        // and an end on the 8th is always dropped.
        if (startStamp == 0 || !fitsAsEnd(endStamp))
            endStamp = 0;
        notifyDataSetChanged();
    }

    /**
     * In flight mode the return may be on the departure day; a stay ends at least one day after
     * it starts.
     */
    private boolean fitsAsEnd(long stamp) {
        return flightMode ? stamp >= startStamp : stamp > startStamp;
    }

    /**
     * A single pick replaces the day. In range mode a pick starts a new range, unless a start is
     * waiting for its end and the day fits as one.
     */
    void onDayClicked(long stamp) {
        // With start on the 10th and no end, a click on the 12th becomes the end and a click on
        // the 8th becomes a new start. Once a range is complete, the next click starts a new one.
        if (rangeMode && startStamp != 0 && endStamp == 0 && fitsAsEnd(stamp)) {
            endStamp = stamp;
        } else {
            startStamp = stamp;
            endStamp = 0;
        }
        notifyDataSetChanged();
        // Runs after the grid is refreshed. Only clicks notify, so the activity refreshes its
        // title itself after a rebuild.
        listener.onSelectionChanged();
    }

    public boolean isComplete() {
        // A single pick is complete with a start. A range also needs its end.
        return startStamp != 0 && (!rangeMode || endStamp != 0);
    }

    /**
     * The selected days in the calendar shown now; null where nothing is selected.
     */
    public MBDate getStartDate() {
        // The same timestamp reads as a different date after the calendar is switched, so the
        // result follows the calendar on screen.
        return startStamp == 0 ? null : dateTool.fromTimestamp(startStamp, getDateCalendar(), true);
    }

    public MBDate getEndDate() {
        return endStamp == 0 ? null : dateTool.fromTimestamp(endStamp, getDateCalendar(), true);
    }

    /**
     * The position of the month row holding the date, or 0 when the grid does not show it.
     */
    public int getMonthPosition(MBDate date) {
        // A linear scan over all cells. The 0 fallback is the first month row, so a date outside
        // the grid leaves the list at the top.
        for (int i = 0; i < types.size(); i++)
            if (types.get(i) == TYPE_MONTH && dates.get(i).getYear() == date.getYear()
                    && dates.get(i).getMonth() == date.getMonth())
                return i;
        return 0;
    }

    private EDateCalendar getDateCalendar() {
        return calendarType == CalendarType.PERSIAN ? EDateCalendar.PERSIAN : EDateCalendar.GREGORIAN;
    }

    private String digits(String text) {
        return calendarType == CalendarType.PERSIAN ? ViewUtils.toPersianDigits(text) : text;
    }

    @Override
    public int getItemViewType(int position) {
        return types.get(position);
    }

    @Override
    public int getItemCount() {
        return types.size();
    }

    @Override
    public CellHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_range_date_cell, parent, false);
        return new CellHolder(view);
    }

    @Override
    public void onBindViewHolder(CellHolder holder, int position) {
        TextView cell = holder.cellText;
        int type = types.get(position);
        final long stamp = stamps.get(position);
        // Holders are recycled, so the listener, background, typeface and colour are reset before
        // each cell sets its own.
        cell.setOnClickListener(null);
        cell.setBackgroundColor(Color.TRANSPARENT);
        cell.setTypeface(null, type == TYPE_MONTH ? Typeface.BOLD : Typeface.NORMAL);
        cell.setTextColor(ContextCompat.getColor(context, R.color.range_picker_day_text));
        if (type == TYPE_MONTH) {
            cell.setText(digits(dates.get(position).getFullDate(dateTool, true, false)));
            // Month rows and blanks are disabled and get no listener, so only day cells react.
            cell.setEnabled(false);
            return;
        }
        if (type == TYPE_BLANK) {
            cell.setText("");
            cell.setEnabled(false);
            return;
        }

        String text = digits(String.valueOf(dates.get(position).getDay()));
        // The moon marks the first night of a stay.
        if (showMoonOnStart && rangeMode && stamp == startStamp)
            text += "\n\u263E";
        cell.setText(text);
        boolean selectable = stamp >= todayStamp;
        cell.setEnabled(selectable);
        // Month rows and blanks returned earlier, so their 0 timestamps never match an empty start
        // or end. Only real days are highlighted.
        if (stamp == startStamp || stamp == endStamp) {
            cell.setBackgroundColor(ContextCompat.getColor(context, R.color.range_picker_selected));
            cell.setTextColor(ContextCompat.getColor(context, R.color.range_picker_selected_text));
        } else if (startStamp != 0 && stamp > startStamp && stamp < endStamp) {
            cell.setBackgroundColor(ContextCompat.getColor(context, R.color.range_picker_in_range));
        } else if (!selectable) {
            cell.setTextColor(ContextCompat.getColor(context, R.color.range_picker_disabled_text));
        }
        // Past days get no listener at all, so enabling alone is not what blocks them.
        if (selectable)
            cell.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onDayClicked(stamp);
                }
            });
    }

    public class CellHolder extends RecyclerView.ViewHolder {
        TextView cellText;

        public CellHolder(View itemView) {
            super(itemView);
            cellText = (TextView) itemView.findViewById(R.id.range_date_cell);
        }
    }
}
