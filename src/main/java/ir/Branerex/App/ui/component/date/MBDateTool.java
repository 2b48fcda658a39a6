/*
 * Every operation uses a fresh ICU Calendar from newCalendar, set to the current moment in the
 * default time zone, so the class holds no state and instances are interchangeable. An MBDate goes
 * in through toCalendar, which clears the calendar and sets its fields. A Calendar comes back out
 * through fromCalendar, which turns the 0-based Calendar month into a 1-based one. Converting
 * between calendars is a round trip through epoch milliseconds. The value getters build the string
 * arrays shown in a picker's year, month and day columns.
 */
package ir.Branerex.App.ui.component.date;

import android.icu.util.Calendar;
import android.icu.util.ULocale;

import java.util.Locale;

/**
 * Builds, converts and formats MBDate values in the Persian (Jalali solar) and Gregorian
 * calendars. Timestamps are Unix seconds; only toMillis and fromMillis work in milliseconds. Both
 * calendars come from ICU and use the device time zone.
 *
 * The boolean "dateOnly" of fromTimestamp, fromMillis, toTimestamp and formatTimestamp drops the
 * time of day: the date is taken at 00:00:00 (the text has no time). Callers pass false only where
 * the time is shown, as for pay and reservation times.
 */
public class MBDateTool {

    public enum EDateCalendar {
        PERSIAN, GREGORIAN
    }

    /**
     * The widest year range a date picker offers around the current year.
     */
    private static final int YEARS_BACK = 100;
    private static final int YEARS_AHEAD = 10;

    /**
     * Both month tables are indexed by month - 1, with the first month of the year first.
     */
    private static final String[] PERSIAN_MONTHS = {
            "فروردین", "اردیبهشت", "خرداد", "تیر", "مرداد", "شهریور",
            "مهر", "آبان", "آذر", "دی", "بهمن", "اسفند"
    };

    private static final String[] GREGORIAN_MONTHS = {
            "January", "February", "March", "April", "May", "June",
            "July", "August", "September", "October", "November", "December"
    };

    /**
     * Indexed by Calendar.DAY_OF_WEEK - 1, so Sunday comes first.
     */
    private static final String[] PERSIAN_WEEK_DAYS = {
            "یکشنبه", "دوشنبه", "سه‌شنبه", "چهارشنبه", "پنجشنبه", "جمعه", "شنبه"
    };

    private static final String[] GREGORIAN_WEEK_DAYS = {
            "Sunday", "Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday"
    };

    public MBDateTool() {
    }

    /**
     * Today plus dayOffset days, in the Persian calendar, at hour:00:00. For example (6, 1) is
     * tomorrow at 06:00.
     */
    public MBDate getPersianDate(int hour, int dayOffset) {
        return getDateFromToday(EDateCalendar.PERSIAN, hour, dayOffset);
    }

    /**
     * Today plus dayOffset days, in the Gregorian calendar, at hour:00:00.
     */
    public MBDate getGregorianDate(int hour, int dayOffset) {
        return getDateFromToday(EDateCalendar.GREGORIAN, hour, dayOffset);
    }

    /**
     * Today at hour:minute:00, e.g. (6, 0) is today at 06:00. It is Gregorian; callers only turn it
     * into a timestamp.
     */
    public MBDate getTodayAt(int hour, int minute) {
        // Starts from the current moment, and only the time fields are replaced.
        Calendar calendar = newCalendar(EDateCalendar.GREGORIAN);
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        // dateOnly is false, so the hour and minute just set are kept.
        return fromCalendar(calendar, EDateCalendar.GREGORIAN, false);
    }

    /**
     * The date a picker falls back to when its initial date is not selectable: today plus
     * dayOffset at that hour, the one day every picker range holds.
     */
    public MBDate getMinPersianDate(int hour, int dayOffset) {
        return getPersianDate(hour, dayOffset);
    }

    /**
     * The Gregorian counterpart of getMinPersianDate.
     */
    public MBDate getMinGregorianDate(int hour, int dayOffset) {
        return getGregorianDate(hour, dayOffset);
    }

    /**
     * The timestamp of the date with its time of day.
     */
    public long toTimestamp(MBDate date) {
        return toTimestamp(date, false);
    }

    public long toTimestamp(MBDate date, boolean dateOnly) {
        // After clearTime, or after toCalendar's clear, the milliseconds are 0, so dividing by
        // 1000 loses nothing.
        Calendar calendar = toCalendar(date);
        if (dateOnly)
            clearTime(calendar);
        return calendar.getTimeInMillis() / 1000;
    }

    public MBDate fromTimestamp(long timestamp, EDateCalendar dateCalendar, boolean dateOnly) {
        // Seconds become milliseconds, the unit Calendar works in.
        return fromMillis(timestamp * 1000, dateCalendar, dateOnly);
    }

    /**
     * The same moment in the other calendar, so the day stays the same and the numbers change.
     */
    public MBDate convertDate(MBDate date, EDateCalendar dateCalendar) {
        // The moment's time of day stays the same, so only the calendar's numbering changes.
        return fromMillis(toMillis(date), dateCalendar, false);
    }

    /**
     * The day of a flight (FlightSearchResult.getFlightDate(), a timestamp) in the given calendar.
     */
    public MBDate convertDate(long flightDate, EDateCalendar dateCalendar, boolean dateOnly) {
        return fromTimestamp(flightDate, dateCalendar, dateOnly);
    }

    public long toMillis(MBDate date) {
        return toCalendar(date).getTimeInMillis();
    }

    public MBDate fromMillis(long millis, EDateCalendar dateCalendar, boolean dateOnly) {
        // The calendar kind chooses how the moment is split into year, month and day.
        Calendar calendar = newCalendar(dateCalendar);
        calendar.setTimeInMillis(millis);
        return fromCalendar(calendar, dateCalendar, dateOnly);
    }

    /**
     * A new date moved by days (negative moves back), in the same calendar and at the same time.
     * addDays(date, 0) is a copy.
     */
    public MBDate addDays(MBDate date, int days) {
        Calendar calendar = toCalendar(date);
        // Calendar.add carries into the next month and year: day 31 of a 31-day month plus 1 gives
        // day 1 of the next month.
        calendar.add(Calendar.DATE, days);
        return fromCalendar(calendar, date.getCalendar(), false);
    }

    /**
     * Calendar days from the day of the first timestamp to the day of the second, whatever the
     * times of day are; for a stay it is the number of nights. Negative when the second is earlier.
     */
    public int getDaysBetween(long fromTimestamp, long toTimestamp) {
        // Julian day numbers ignore the time of day: 23:00 and 01:00 on the next day are 1 day
        // apart, although only 2 hours separate them.
        return getDayNumber(toTimestamp) - getDayNumber(fromTimestamp);
    }

    /**
     * Calendar days from the date to the day of the timestamp, e.g. today and tomorrow's stamp
     * give 1.
     */
    public int daysBetween(MBDate from, long toTimestamp) {
        // The date keeps its own time when made into a timestamp, which does not matter because
        // only its day number counts.
        return getDaysBetween(toTimestamp(from), toTimestamp);
    }

    /**
     * "yyyy-MM-dd", or "yyyy-MM-dd HH:mm:ss" when dateOnly is false, in the given calendar with
     * English digits, e.g. "2024-05-25".
     */
    public String formatTimestamp(long timestamp, EDateCalendar dateCalendar, boolean dateOnly) {
        MBDate date = fromTimestamp(timestamp, dateCalendar, dateOnly);
        String text = String.format(Locale.ENGLISH, "%04d-%02d-%02d",
                date.getYear(), date.getMonth(), date.getDay());
        if (!dateOnly)
            text += String.format(Locale.ENGLISH, " %02d:%02d:%02d",
                    date.getHour(), date.getMinute(), date.getSecond());
        return text;
    }

    /**
     * Minutes as "HH:mm", e.g. 255 gives "04:15".
     */
    public String formatDuration(long minutes) {
        // Integer division gives the hours and the remainder gives the minutes.
        return String.format(Locale.ENGLISH, "%02d:%02d", minutes / 60, minutes % 60);
    }

    /**
     * True for a real day of its calendar whose year lies in the widest picker range, 100 years
     * back to 10 years ahead.
     */
    public boolean isSelectable(MBDate date) {
        // The current year is read in the date's own calendar, so a Persian date is compared with
        // the Persian year.
        int currentYear = newCalendar(date.getCalendar()).get(Calendar.YEAR);
        if (date.getYear() < currentYear - YEARS_BACK || date.getYear() > currentYear + YEARS_AHEAD)
            return false;
        if (date.getMonth() < 1 || date.getMonth() > 12)
            return false;
        // The month length comes from ICU, so leap years count: the Persian calendar's last month
        // has 29 or 30 days.
        return date.getDay() >= 1
                && date.getDay() <= getMonthLength(date.getCalendar(), date.getYear(), date.getMonth());
    }

    /**
     * The years from yearsBack before the current one to yearsAhead after it, ascending by one,
     * as English digits.
     */
    public String[] getYearValues(EDateCalendar dateCalendar, int yearsBack, int yearsAhead) {
        int currentYear = newCalendar(dateCalendar).get(Calendar.YEAR);
        // One entry per year, both ends included: yearsBack 100 and yearsAhead 10 give 111 values,
        // starting 100 years back.
        String[] values = new String[yearsBack + yearsAhead + 1];
        for (int i = 0; i < values.length; i++)
            values[i] = String.valueOf(currentYear - yearsBack + i);
        return values;
    }

    /**
     * The month names of the year; index + 1 is the month. With restrictNow the current year ends
     * at the current month.
     */
    public String[] getMonthValues(EDateCalendar dateCalendar, int year, boolean restrictNow) {
        String[] names = dateCalendar == EDateCalendar.PERSIAN ? PERSIAN_MONTHS : GREGORIAN_MONTHS;
        int count = names.length;
        if (restrictNow) {
            Calendar now = newCalendar(dateCalendar);
            // The current year, or any later one, is cut short. Calendar.MONTH is 0-based, so in
            // the third month the count is 3.
            if (year >= now.get(Calendar.YEAR))
                count = now.get(Calendar.MONTH) + 1;
        }
        String[] values = new String[count];
        System.arraycopy(names, 0, values, 0, count);
        return values;
    }

    /**
     * The day numbers of the month; index + 1 is the day. With restrictNow the current month ends
     * at today.
     */
    public String[] getDayValues(EDateCalendar dateCalendar, int year, int month, boolean restrictNow) {
        int count = getMonthLength(dateCalendar, year, month);
        if (restrictNow) {
            Calendar now = newCalendar(dateCalendar);
            int currentYear = now.get(Calendar.YEAR);
            int currentMonth = now.get(Calendar.MONTH) + 1;
            // The current month, or any later one, ends at today's day number: on day 17 of a
            // 31-day month there are 17 values.
            if (year > currentYear || (year == currentYear && month >= currentMonth))
                count = Math.min(count, now.get(Calendar.DAY_OF_MONTH));
        }
        String[] values = new String[count];
        for (int i = 0; i < count; i++)
            values[i] = String.valueOf(i + 1);
        return values;
    }

    String getMonthName(EDateCalendar dateCalendar, int month) {
        // A month outside 1 to 12 throws ArrayIndexOutOfBoundsException.
        return (dateCalendar == EDateCalendar.PERSIAN ? PERSIAN_MONTHS : GREGORIAN_MONTHS)[month - 1];
    }

    String getWeekDayName(MBDate date) {
        int dayOfWeek = toCalendar(date).get(Calendar.DAY_OF_WEEK);
        // DAY_OF_WEEK counts Sunday as 1, so Sunday is index 0 in both tables.
        return (date.getCalendar() == EDateCalendar.PERSIAN ? PERSIAN_WEEK_DAYS : GREGORIAN_WEEK_DAYS)[dayOfWeek - 1];
    }

    /**
     * A calendar of that kind set to the current moment.
     */
    private Calendar newCalendar(EDateCalendar dateCalendar) {
        // The calendar keyword in the ICU locale selects the Persian or Gregorian system; the
        // device's default time zone is used.
        return Calendar.getInstance(new ULocale(dateCalendar == EDateCalendar.PERSIAN
                ? "fa_IR@calendar=persian" : "en_US@calendar=gregorian"));
    }

    private Calendar toCalendar(MBDate date) {
        Calendar calendar = newCalendar(date.getCalendar());
        // clear zeroes the fields that are not set below, including milliseconds, so no part of
        // the current time remains.
        calendar.clear();
        calendar.set(date.getYear(), date.getMonth() - 1, date.getDay(),
                date.getHour(), date.getMinute(), date.getSecond());
        return calendar;
    }

    private MBDate fromCalendar(Calendar calendar, EDateCalendar dateCalendar, boolean dateOnly) {
        if (dateOnly)
            clearTime(calendar);
        // Calendar.MONTH is 0-based, so 1 is added to match MBDate's 1-based months.
        return new MBDate(dateCalendar,
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH) + 1,
                calendar.get(Calendar.DAY_OF_MONTH),
                calendar.get(Calendar.HOUR_OF_DAY),
                calendar.get(Calendar.MINUTE),
                calendar.get(Calendar.SECOND));
    }

    private void clearTime(Calendar calendar) {
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
    }

    /**
     * The days are added before the time is cleared and the hour is set, so the minutes and
     * seconds end at 0.
     */
    private MBDate getDateFromToday(EDateCalendar dateCalendar, int hour, int dayOffset) {
        Calendar calendar = newCalendar(dateCalendar);
        calendar.add(Calendar.DATE, dayOffset);
        clearTime(calendar);
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        return fromCalendar(calendar, dateCalendar, false);
    }

    private int getMonthLength(EDateCalendar dateCalendar, int year, int month) {
        Calendar calendar = newCalendar(dateCalendar);
        calendar.clear();
        // The date is set to day 1, so that any month is valid before its maximum day is read.
        calendar.set(year, month - 1, 1);
        return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    /**
     * The local Julian day number of the timestamp, so subtracting two gives calendar days.
     */
    private int getDayNumber(long timestamp) {
        // JULIAN_DAY counts days the same way in any calendar system, so the Gregorian one serves
        // for every date.
        Calendar calendar = newCalendar(EDateCalendar.GREGORIAN);
        calendar.setTimeInMillis(timestamp * 1000);
        return calendar.get(Calendar.JULIAN_DAY);
    }
}
