/*
 * Collects the settings for a date picker dialog and shows DatePickerDialogFragment with them
 * under one fragment tag. The settings are the initial year, month and day, a listener, a calendar
 * type that defaults to PERSIAN, and two flags. Values arrive through the setters or through the
 * nested Builder, which copies its own fields into a new instance in build(). The constructor
 * removes any fragment already held under that tag, and show() needs a listener to have been set
 * first.
 */
package ir.Branerex.App.ui.datepicker;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import ir.Branerex.App.ui.component.date.MBDate;
import ir.Branerex.App.ui.dialog.rangedatepicker.RangeDateAdapter;

/**
 * <h2>SlideDayTimePicker</h2>
 * <p>
 * to show date and time picker
 */

public class SlideDayTimePicker {
    private FragmentManager fragmentManager;
    /**
     * Date fields that are never set stay 0, and those zeros are passed to the dialog unchanged.
     */
    private int year, month, day;
    private DateSelectListener listener;
    private boolean multiLanguage, restrictNow;
    private RangeDateAdapter.CalendarType calendarType = RangeDateAdapter.CalendarType.PERSIAN;

    /**
     * Any fragment still registered under the shared tag is removed in its own committed
     * transaction, so a second picker is not stacked on an earlier one. When no such fragment
     * exists, nothing is committed.
     */
    public SlideDayTimePicker(FragmentManager fragmentManager) {
        final FragmentTransaction ft = fragmentManager.beginTransaction();
        final Fragment prev = fragmentManager.findFragmentByTag("tagSlideDateDialogFragment");
        if (prev != null) {
            ft.remove(prev);
            ft.commit();
        }
        this.fragmentManager = fragmentManager;
    }

    public void show() {
        // A missing listener fails here with NullPointerException before any fragment is created.
        if (listener == null)
            throw new NullPointerException("Attempting to bind null listener to SlideDayTimePicker");
        // The tag matches the one the constructor searches for, which is how the next constructor
        // call finds and removes this dialog.
        DatePickerDialogFragment.newInstance(listener, this.year, this.month, this.day, this.restrictNow, this.multiLanguage, calendarType).show(fragmentManager, "tagSlideDateDialogFragment");

    }

    public void setDay(int day) {
        this.day = day;
    }

    public void setCalendarType(RangeDateAdapter.CalendarType calendarType) {
        this.calendarType = calendarType;
    }

    public void setListener(DateSelectListener listener) {
        this.listener = listener;
    }

    public void setMultiLanguage(boolean multiLanguage) {
        this.multiLanguage = multiLanguage;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public void setRestrictNow(boolean restrictNow) {
        this.restrictNow = restrictNow;
    }

    public void setYear(int year) {
        this.year = year;
    }


    /**
     * Builder mirrors the picker's fields with the same defaults. Nothing is checked until show()
     * tests the listener.
     */
    public static class Builder {
        private FragmentManager fragmentManager;
        private int year, month, day;
        private DateSelectListener listener;
        private boolean multiLanguage, restrictNow;
        private RangeDateAdapter.CalendarType calendarType = RangeDateAdapter.CalendarType.PERSIAN;

        public Builder(FragmentManager fragmentManager) {
            this.fragmentManager = fragmentManager;
        }

        /**
         * Copies year, month and day from the MBDate. A null date throws NullPointerException on
         * the first getter.
         */
        public Builder withDate(MBDate mbDate) {
            this.year = mbDate.getYear();
            this.month = mbDate.getMonth();
            this.day = mbDate.getDay();
            return this;
        }

        public Builder withCalendarType(RangeDateAdapter.CalendarType calendarType) {
            this.calendarType = calendarType;
            return this;
        }

        public Builder withListener(DateSelectListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder withMultiLanguage(boolean multiLanguage) {
            this.multiLanguage = multiLanguage;
            return this;
        }

        public SlideDayTimePicker build() {
            // build() goes through the constructor, so the tagged-fragment cleanup happens at
            // build time, not when show() is called.
            SlideDayTimePicker slideDayTimePickerDialog = new SlideDayTimePicker(fragmentManager);
            slideDayTimePickerDialog.setListener(listener);
            slideDayTimePickerDialog.setYear(year);
            slideDayTimePickerDialog.setMonth(month);
            slideDayTimePickerDialog.setDay(day);
            slideDayTimePickerDialog.setRestrictNow(restrictNow);
            slideDayTimePickerDialog.setMultiLanguage(multiLanguage);
            slideDayTimePickerDialog.setCalendarType(calendarType);
            return slideDayTimePickerDialog;
        }

        public Builder withRestrictNow(boolean restrictNow) {
            this.restrictNow = restrictNow;
            return this;
        }
    }
}
