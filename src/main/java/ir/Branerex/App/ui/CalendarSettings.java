/*
 * Wraps one SharedPreferences string that holds the name of a RangeDateAdapter.CalendarType
 * constant.
 */
package ir.Branerex.App.ui;

import android.content.Context;
import android.content.SharedPreferences;

import ir.Branerex.App.ui.dialog.rangedatepicker.RangeDateAdapter.CalendarType;

/**
 * The calendar the user last picked dates in, kept in SharedPreferences. setCalendarType changes
 * only this object; save() persists it. Persian until something is saved.
 */
public class CalendarSettings {

    private static final String PREFS_NAME = "calendar_settings";
    private static final String KEY_CALENDAR_TYPE = "calendar_type";

    private final SharedPreferences preferences;
    private CalendarType calendarType;

    public CalendarSettings(Context context) {
        preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        try {
            // The enum's name is what is stored, so if a constant is renamed, an older saved value
            // fails valueOf and the catch falls back to Persian.
            calendarType = CalendarType.valueOf(
                    preferences.getString(KEY_CALENDAR_TYPE, CalendarType.PERSIAN.name()));
        } catch (IllegalArgumentException e) {
            calendarType = CalendarType.PERSIAN;
        }
    }

    public CalendarType getCalendarType() {
        return calendarType;
    }

    public void setCalendarType(CalendarType calendarType) {
        this.calendarType = calendarType;
    }

    public void save() {
        // apply() writes to disk in the background and returns at once; later reads from the same
        // preferences already see the new value.
        preferences.edit().putString(KEY_CALENDAR_TYPE, calendarType.name()).apply();
    }
}
