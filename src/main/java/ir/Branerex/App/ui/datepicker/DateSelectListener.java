package ir.Branerex.App.ui.datepicker;

import ir.Branerex.App.ui.dialog.rangedatepicker.RangeDateAdapter.CalendarType;

/**
 * The listener callback used to indicate the user is done filling in
 * the date (they clicked on the 'OK' button).
 */
public abstract class DateSelectListener {

    /**
     * Called when OK is pressed, with the calendar shown at that moment and a month and day
     * counted from 1.
     */
    public abstract void onDateSelected(
            CalendarType calendarType, int year, int month, int day);

    /** Callback method when the dialog was cancelled */
    public void onCancelled() {

    }

}
