/*
 * An immutable value: every field is final and set only in the constructors, so MBDateTool's
 * arithmetic returns new instances. The text getters format with Locale.ENGLISH, which gives Latin
 * digits whatever the device locale. getDateFlight converts through MBDateTool only when the date
 * is not already Gregorian. getFullDate takes the month and week-day names from the tool it is
 * passed.
 */
package ir.Branerex.App.ui.component.date;

import java.io.Serializable;
import java.util.Locale;

import ir.Branerex.App.ui.component.date.MBDateTool.EDateCalendar;

/**
 * A date, with an optional time of day, in one calendar (Persian or Gregorian). Month and day are
 * 1-based. It travels as an Intent extra, so it is Serializable. Conversions and arithmetic live
 * in MBDateTool.
 */
public class MBDate implements Serializable {

    /**
     * Fixed, so serialization does not compute an id from the class shape; a stream with a
     * different id is rejected when read.
     */
    private static final long serialVersionUID = 1L;

    private final EDateCalendar calendar;
    private final int year;
    private final int month;
    private final int day;
    private final int hour;
    private final int minute;
    private final int second;

    /**
     * A date at 00:00:00.
     */
    public MBDate(EDateCalendar calendar, int year, int month, int day) {
        // Nothing is validated here; any numbers are kept as given, and MBDateTool.isSelectable is
        // the check.
        this(calendar, year, month, day, 0, 0, 0);
    }

    public MBDate(EDateCalendar calendar, int year, int month, int day, int hour, int minute, int second) {
        this.calendar = calendar;
        this.year = year;
        this.month = month;
        this.day = day;
        this.hour = hour;
        this.minute = minute;
        this.second = second;
    }

    /**
     * The current moment as Gregorian "yyyy-MM-dd HH:mm:ss", sent as the request time of the
     * cancellation rules request.
     */
    public static String getCancelationDate() {
        // Milliseconds are cut to whole seconds, and dateOnly false keeps the time in the text.
        return new MBDateTool().formatTimestamp(System.currentTimeMillis() / 1000,
                EDateCalendar.GREGORIAN, false);
    }

    public EDateCalendar getCalendar() {
        return calendar;
    }

    public int getYear() {
        return year;
    }

    public int getMonth() {
        return month;
    }

    public int getDay() {
        return day;
    }

    /**
     * Package-private; MBDateTool reads these to build timestamps and time text.
     */
    int getHour() {
        return hour;
    }

    int getMinute() {
        return minute;
    }

    int getSecond() {
        return second;
    }

    /**
     * The plain date text, "yyyy/MM/dd" in this date's calendar, e.g. "1403/03/05".
     */
    public String getDate() {
        // Zero padding keeps a fixed width: month 3 gives "03", and year 987 gives "0987".
        return String.format(Locale.ENGLISH, "%04d/%02d/%02d", year, month, day);
    }

    /**
     * The plain date text followed by the time, e.g. "1403/03/05 14:30".
     */
    public String getDateTime() {
        return String.format(Locale.ENGLISH, "%s %02d:%02d", getDate(), hour, minute);
    }

    /**
     * The Gregorian date as "yyyy-MM-dd", whatever calendar this date is in; the date part of a
     * flight request.
     */
    public String getDateFlight() {
        // The conversion keeps the moment, including the time, but only the date fields are read.
        MBDate gregorian = calendar == EDateCalendar.GREGORIAN ? this
                : new MBDateTool().convertDate(this, EDateCalendar.GREGORIAN);
        return String.format(Locale.ENGLISH, "%04d-%02d-%02d",
                gregorian.getYear(), gregorian.getMonth(), gregorian.getDay());
    }

    /**
     * The same as getFullDate(tool, hideDay, true, showWeekDay): with hideDay it gives the
     * "month year" text shown next to a separate day number, e.g. "Khordad 1403".
     */
    public String getFullDate(MBDateTool tool, boolean hideDay, boolean showWeekDay) {
        return getFullDate(tool, hideDay, true, showWeekDay);
    }

    /**
     * The date with its month name: Persian names for the Persian calendar, English ones for the
     * Gregorian. Digits are always English. For example (tool, false, true, false) gives
     * "5 خرداد 1403" or "25 May 2024", and a week day name goes first when showWeekDay is set.
     */
    public String getFullDate(MBDateTool tool, boolean hideDay, boolean showYear, boolean showWeekDay) {
        // The parts go in a fixed order: week day, day, month name, then year, each separated by
        // one space.
        StringBuilder text = new StringBuilder();
        if (showWeekDay)
            text.append(tool.getWeekDayName(this)).append(' ');
        if (!hideDay)
            text.append(day).append(' ');
        text.append(tool.getMonthName(calendar, month));
        if (showYear)
            text.append(' ').append(year);
        return text.toString();
    }
}
