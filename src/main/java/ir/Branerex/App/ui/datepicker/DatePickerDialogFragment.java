/*
 * Shows a dialog in which the user picks one date in either the Persian or the Gregorian calendar
 * and reports it to a DateSelectListener. newInstance stores the initial date, the flags and the
 * calendar ordinal in the arguments bundle, and puts the listener in a static field. onCreate
 * reads the arguments back. onCreateView builds selectedDate, wires the buttons and calls
 * switchCalendarType, which draws the title and embeds a DatePickerFragment as a child. The child
 * reports each wheel change through onDayChanged, which keeps year, month, day and selectedDate in
 * step, and OK passes those fields to the listener.
 */
package ir.Branerex.App.ui.datepicker;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentTransaction;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import ir.Branerex.App.R;
import ir.Branerex.App.ui.ViewUtils;
import ir.Branerex.App.ui.component.date.MBDate;
import ir.Branerex.App.ui.component.date.MBDateTool;
import ir.Branerex.App.ui.component.date.MBDateTool.EDateCalendar;
import ir.Branerex.App.ui.dialog.rangedatepicker.RangeDateAdapter.CalendarType;

public class DatePickerDialogFragment extends DialogFragment implements
        DatePickerFragment.DayChangedListener {

    /**
     * Static, so every instance shares it and each newInstance call replaces it; the OK, cancel
     * and onCancel handlers throw if it is null when they run.
     */
    private static DateSelectListener dateSelectListener;

    private View switchCalendarView;
    private TextView titleView;

    private Button okButton;
    private Button cancelButton;
    /**
     * Default only: readArguments overwrites it in onCreate, and switchCalendarType compares
     * against it to decide whether selectedDate must be converted.
     */
    CalendarType calendarType = CalendarType.PERSIAN;
    MBDateTool dateTool = new MBDateTool();
    /**
     * year, month and day are what OK sends to the listener and what each new DatePickerFragment
     * starts from; after every switch or day change they equal selectedDate's fields.
     */
    private int year;
    private int month;
    private int day;
    private boolean restrictNow;
    private boolean multiLanguage;
    /**
     * Current date in the current calendar; it is created in onCreateView, so updateTitle and
     * switchCalendarType must not run before that.
     */
    private MBDate selectedDate;

    public static DatePickerDialogFragment newInstance(DateSelectListener listener,
                                                       int initialYear,
                                                       int initialMonth,
                                                       int initialDay,
                                                       boolean restrictNow,
                                                       boolean multiLanguage,
                                                       CalendarType calendarType) {
        DatePickerDialogFragment.dateSelectListener = listener;

        DatePickerDialogFragment dialogFragment = new DatePickerDialogFragment();

        Bundle bundle = new Bundle();
        bundle.putInt("initialYear", initialYear);
        bundle.putInt("initialMonth", initialMonth);
        bundle.putInt("initialDay", initialDay);
        bundle.putBoolean("restrictNow", restrictNow);
        bundle.putBoolean("multiLanguage", multiLanguage);
        // The enum is stored by ordinal, so readArguments depends on CalendarType keeping the same
        // constant order.
        bundle.putInt("calendarType", calendarType.ordinal());
        dialogFragment.setArguments(bundle);

        return dialogFragment;
    }

    /**
     * Refreshes the switch row and title, converts selectedDate only when the calendar really
     * changes, then replaces the child picker so the wheels show the new calendar's values.
     */
    private void switchCalendarType(CalendarType newCalendarType) {
        TextView switchCalendarTitle = (TextView) switchCalendarView.findViewById(R.id.switchCalendarTitle);

        // The switch row is visible only in multi-language mode; the title then moves to the start
        // instead of the centre to leave room for it.
        if (multiLanguage) {
            switchCalendarView.setVisibility(View.VISIBLE);
            titleView.setGravity(Gravity.START);
            titleView.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
        } else {
            switchCalendarView.setVisibility(View.GONE);
            titleView.setGravity(Gravity.CENTER);
            titleView.setTextAlignment(View.TEXT_ALIGNMENT_GRAVITY);
        }

        switchCalendarTitle.setTextColor(Color.BLACK);
        // The label names the other calendar, the one a tap switches to: in Persian mode it shows
        // the Gregorian label and vice versa.
        switchCalendarTitle.setText(getString(newCalendarType == CalendarType.PERSIAN ?
                R.string.gregorian : R.string.shamsi));

        // On the first call from onCreateView the types already match, so the initial date is used
        // as given without conversion.
        if (this.calendarType != newCalendarType) {
            this.calendarType = newCalendarType;

            EDateCalendar eDateCalendar;

            if (newCalendarType == CalendarType.PERSIAN)
                eDateCalendar = EDateCalendar.PERSIAN;
            else
                eDateCalendar = EDateCalendar.GREGORIAN;

            selectedDate = dateTool.convertDate(selectedDate,
                    eDateCalendar);

            // Copy the converted date back so that OK and the rebuilt picker use the new
            // calendar's numbers.
            year = selectedDate.getYear();
            month = selectedDate.getMonth();
            day = selectedDate.getDay();
        }

        updateTitle();
        // Runs on every switch, including the first, so the child picker is always built from the
        // current fields.
        showDatePicker();
    }

    private void bindViews(View view) {
        titleView = (TextView) view.findViewById(
                R.id.dialogTitle);
        okButton = (Button) view.findViewById(R.id.okButton);
        // getDimension already returns pixels, so COMPLEX_UNIT_PX keeps the size from being scaled
        // a second time.
        okButton.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                getResources().getDimension(R.dimen.dialogs_buttons_font_size));
        cancelButton = (Button) view.findViewById(R.id.cancelButton);
        cancelButton.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                getResources().getDimension(R.dimen.dialogs_buttons_font_size));
        switchCalendarView = view.findViewById(R.id.switchCalendar);
    }

    private void setListeners() {
        // Set the action for the okButton
        okButton.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                if (dateSelectListener == null)
                    throw new NullPointerException("Listener no longer exists for mOkButton");

                // OK sends the fields last set by onDayChanged or switchCalendarType, not values
                // read back from the wheels.
                dateSelectListener.onDateSelected(calendarType, year, month, day);

                // The dismiss runs only while the fragment is still attached to its activity.
                if (isAdded())
                    DatePickerDialogFragment.this.dismiss();
            }
        });

        // Set the action for the cancelButton
        cancelButton.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                if (dateSelectListener == null)
                    throw new NullPointerException("Listener no longer exists for mCancelButton");

                dateSelectListener.onCancelled();

                if (isAdded())
                    DatePickerDialogFragment.this.dismiss();
            }
        });

        // Set the action for the calendar switch
        switchCalendarView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Each tap toggles between the two calendars.
                switchCalendarType(calendarType == CalendarType.PERSIAN ?
                        CalendarType.GREGORIAN : CalendarType.PERSIAN);
            }
        });
    }

    private void showDatePicker() {
        DatePickerFragment datePickerFragment = DatePickerFragment
                .newInstance(
                        year,
                        month,
                        day,
                        restrictNow,
                        calendarType);

        // The child fragment manager makes this dialog the picker's parent fragment, and
        // DatePickerFragment casts that parent to its DayChangedListener.
        FragmentTransaction fTransaction = getChildFragmentManager().beginTransaction();
        // replace rather than add, so each calendar switch leaves a single picker in the
        // container.
        fTransaction.replace(R.id.dialogFragment,
                datePickerFragment);
        fTransaction.commit();
    }

    private void readArguments() {
        Bundle bundle = getArguments();
        year = bundle.getInt("initialYear");
        month = bundle.getInt("initialMonth");
        day = bundle.getInt("initialDay");
        restrictNow = bundle.getBoolean("restrictNow");
        multiLanguage = bundle.getBoolean("multiLanguage");
        // Rebuilds the enum from the ordinal written by newInstance.
        calendarType = CalendarType.values()[bundle.getInt("calendarType")];
    }

    private void updateTitle() {
        String title = selectedDate.getFullDate(dateTool, false, true, false);

        if (calendarType == CalendarType.PERSIAN)
            title = ViewUtils.toPersianDigits(title);

        titleView.setText(title);
    }

    // Required empty public constructor
    public DatePickerDialogFragment() {
    }

    @Override
    public void onDestroyView() {
        // Clear the dismiss message of a retained dialog before its view is destroyed
        if ((getDialog() != null) && getRetainInstance())
            getDialog().setDismissMessage(null);

        super.onDestroyView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.dialog_date_time_slide_picker, container);

        // The time fields are zero; only the date part is used for the title and for conversion.
        selectedDate = new MBDate(
                calendarType == CalendarType.PERSIAN ? EDateCalendar.PERSIAN : EDateCalendar.GREGORIAN,
                year, month, day, 0, 0, 0);

        bindViews(view);
        setListeners();
        // Passing the current type draws the first title and child picker without a conversion.
        switchCalendarType(calendarType);

        return view;
    }

    /**
     * Called by the child on each wheel change and when it corrects an out-of-range start date, so
     * the fields OK sends follow the wheels.
     */
    @Override
    public void onDayChanged(MBDate mbd) {
        year = mbd.getYear();
        month = mbd.getMonth();
        day = mbd.getDay();

        selectedDate = mbd;

        updateTitle();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Retained across configuration changes, which keeps the fields; onDestroyView checks this
        // flag before clearing the dismiss message.
        setRetainInstance(true);
        // Must run before onCreateView, which builds selectedDate from these fields.
        readArguments();

        setStyle(STYLE_NO_TITLE, android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
    }

    /**
     * Cancelling by back press or a touch outside the dialog also notifies the listener, in the
     * same way as the cancel button.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);

        if (dateSelectListener == null)
            throw new NullPointerException("Listener no longer exists in onCancel()");

        dateSelectListener.onCancelled();
    }
}
