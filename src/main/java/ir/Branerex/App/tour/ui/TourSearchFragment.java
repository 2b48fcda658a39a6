/*
 * Collects tour search criteria into a TourSearchInfo and launches TourList with it. Source and
 * destination cities come from TourLocalSearch under request code 14, and the date range comes
 * from RangeDatePickerActivity under request code 130. Both results arrive in onActivityResult,
 * which updates the visible text and searchInfo together. Dates are kept as timestamps and
 * converted back into MBDate in the current calendar type whenever the picker opens. The calendar
 * type the user picks is saved through CalendarSettings.
 */
package ir.Branerex.App.tour.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import ir.Branerex.App.R;
import ir.Branerex.App.flight.object.City;
import ir.Branerex.App.tour.object.TourSearchInfo;
import ir.Branerex.App.ui.CalendarSettings;
import ir.Branerex.App.ui.component.MyButton;
import ir.Branerex.App.ui.component.date.MBDate;
import ir.Branerex.App.ui.component.date.MBDateTool;
import ir.Branerex.App.ui.dialog.rangedatepicker.RangeDateAdapter;
import ir.Branerex.App.ui.dialog.rangedatepicker.RangeDatePickerActivity;

import java.util.Locale;

import org.json.JSONObject;

public class TourSearchFragment extends Fragment {

    private TextView sourceView;
    private TextView destinationView;
    private TextView inDateDayView;
    private TextView inDateMonthYearView;
    private TextView outDateDayView;
    private TextView outDateMonthYearView;
    ImageButton swapButton;
    MBDateTool dateTool;
    CalendarSettings calendarHelper;

    MyButton searchButton;
    MyButton modernSearchButton;
    TourSearchInfo searchInfo;
    private Intent pendingIntent;

    /**
     * dateTool is created here so it exists before onCreateView computes the default dates.
     */
    public TourSearchFragment() {
        dateTool = new MBDateTool();
    }

    /**
     * Blanks all four date views first, so a null date shows empty fields rather than stale text.
     * Locale.ENGLISH keeps the day number in ASCII digits whatever the device locale.
     */
    private void showDates(MBDate startDate, MBDate endDate) {
        inDateDayView.setText("");
        inDateMonthYearView.setText("");
        if (startDate != null) {
            inDateDayView.setText(String.format(Locale.ENGLISH, "%d", startDate.getDay()));
            inDateMonthYearView.setText(startDate.getFullDate(dateTool, true, false));
        }

        outDateDayView.setText("");
        outDateMonthYearView.setText("");
        if (endDate != null) {
            outDateDayView.setText(String.format(Locale.ENGLISH, "%d", (endDate).getDay()));
            outDateMonthYearView.setText(endDate.getFullDate(dateTool, true, false));
        }
    }

    /**
     * Runs from onCreateView, so each time the view is rebuilt searchInfo starts fresh and earlier
     * city and date choices are dropped.
     */
    private void initData() {
        searchInfo = new TourSearchInfo();
        calendarHelper = new CalendarSettings(getContext());
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        initData();

        View view = inflater.inflate(R.layout.fragment_tour, container, false);

        sourceView = (TextView) view.findViewById(R.id.fragment_tour_source);
        sourceView.setHint(getString(R.string.source));
        destinationView = (TextView) view.findViewById(R.id.fragment_tour_destination);
        destinationView.setHint(getString(R.string.destination));
        inDateDayView = (TextView) view.findViewById(R.id.fragment_tour_in_date_day);
        inDateMonthYearView = (TextView) view.findViewById(R.id.fragment_tour_in_date_month_year);
        outDateDayView = (TextView) view.findViewById(R.id.fragment_tour_out_date_day);
        outDateMonthYearView = (TextView) view.findViewById(R.id.fragment_tour_out_date_month_year);

        // The provider decides which of the two search buttons is used; the other one is hidden
        if (getContext().getString(R.string.provider_code).equals("AIDAFLY")) {
            searchButton = (MyButton) view.findViewById(R.id.fragment_modern_tour_search);
            modernSearchButton = (MyButton) view.findViewById(R.id.fragment_tour_search);
        } else {
            searchButton = (MyButton) view.findViewById(R.id.fragment_tour_search);
            modernSearchButton = (MyButton) view.findViewById(R.id.fragment_modern_tour_search);
        }
        // Whichever button ended up in modernSearchButton is hidden; only searchButton is wired to
        // start the search.
        modernSearchButton.setVisibility(View.GONE);

        swapButton = (ImageButton) view.findViewById(R.id.button_tour);
        swapButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                swapLocations(pendingIntent);
            }
        });


        MBDate mStartDate;
        MBDate mEndDate;
        // Default range: the start date comes from the calendar type saved in CalendarSettings,
        // and the end date is derived from it with addDays(…, 4). Both are stored in searchInfo as
        // timestamps before being shown.
        if (calendarHelper.getCalendarType() == RangeDateAdapter.CalendarType.PERSIAN) {
            mStartDate = dateTool.getPersianDate(6, 0);
        } else {
            mStartDate = dateTool.getGregorianDate(6, 0);
        }
        mEndDate = dateTool.addDays(mStartDate, 4);
        searchInfo.setCheckInDateTimeStamp(dateTool.toTimestamp(mStartDate));
        searchInfo.setCheckOutDateTimeStamp(dateTool.toTimestamp(mEndDate));
        showDates(mStartDate, mEndDate);

        view.findViewById(R.id.fragment_tour_date).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean isPersian = calendarHelper.getCalendarType() == RangeDateAdapter.CalendarType.PERSIAN;

                // Rebuilds the current selection from the stored timestamps in the active
                // calendar, so the picker opens on what the user last chose.
                MBDate mStartDate = dateTool.fromTimestamp(searchInfo.getCheckInDateTimeStamp(), isPersian ? MBDateTool.EDateCalendar.PERSIAN : MBDateTool.EDateCalendar.GREGORIAN, true);
                MBDate mEndDate = dateTool.fromTimestamp(searchInfo.getCheckOutDateTimeStamp(), isPersian ? MBDateTool.EDateCalendar.PERSIAN : MBDateTool.EDateCalendar.GREGORIAN, true);

                Intent intent = new Intent(getContext(), RangeDatePickerActivity.class);
                intent.putExtra("mRangeMode", true);
                intent.putExtra("mShowMoonOnStart", true);
                intent.putExtra("isPersian", isPersian);
                intent.putExtra("mMultiLanguage", true);
                intent.putExtra("mFlightMode", false);

                intent.putExtra("mSelectedStartDate", mStartDate);
                intent.putExtra("mSelectedEndDate", mEndDate);

                // 130 matches the date case in onActivityResult.
                startActivityForResult(intent, 130);
            }
        });

        view.findViewById(R.id.fragment_tour_source_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), TourLocalSearch.class);
                intent.putExtra(TourLocalSearch.KEY_TYPE, "source");
                // Source and destination share request code 14; the "source" or "destination"
                // value sent back through KEY_TYPE tells them apart.
                startActivityForResult(intent, 14);
            }
        });

        view.findViewById(R.id.fragment_tour_destination_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), TourLocalSearch.class);
                intent.putExtra(TourLocalSearch.KEY_TYPE, "destination");
                startActivityForResult(intent, 14);
            }
        });

        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sends an empty JSON object as "data". The calendar type is copied into
                // searchInfo at click time, so it reflects the latest picker choice.
                Intent intent = new Intent(getContext(), TourList.class);
                intent.putExtra("data", new JSONObject().toString());
                searchInfo.setCalendarType(calendarHelper.getCalendarType());
                intent.putExtra("searchInfo", searchInfo);
                startActivity(intent);
            }
        });
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled pickers and results without data change nothing.
        if (resultCode == Activity.RESULT_OK && data != null) {
            switch (requestCode) {
                case 14:
                    // The city id is parsed with Integer.parseInt, so a non-numeric id throws
                    // NumberFormatException here.
                    City selectedCity = (City) data.getSerializableExtra(TourMainActivity.EXTRA_SELECTED_CITY);
                    String mType = data.getStringExtra(TourMainActivity.EXTRA_TARGET_TYPE);
                    // Any type other than "source" fills the destination.
                    if (mType.equals("source")) {
                        sourceView.setText(selectedCity.getFullName());
                        searchInfo.setSourceId(Integer.parseInt(selectedCity.getId()));
                        searchInfo.setSourceName(selectedCity.getName());
                    } else {
                        destinationView.setText(selectedCity.getFullName());
                        searchInfo.setDestinationId(Integer.parseInt(selectedCity.getId()));
                        searchInfo.setDestinationName(selectedCity.getName());
                    }
                    break;
                case 130:
                    MBDate mStartDate = (MBDate) data.getSerializableExtra("mSelectedStartDate");
                    MBDate mEndDate = (MBDate) data.getSerializableExtra("mSelectedEndDate");

                    showDates(mStartDate, mEndDate);
                    searchInfo.setCheckInDateTimeStamp(dateTool.toTimestamp(mStartDate));
                    searchInfo.setCheckOutDateTimeStamp(dateTool.toTimestamp(mEndDate));

                    // The calendar of the returned start date becomes the saved calendar type, so
                    // later picker launches and searches use the calendar the user picked in.
                    RangeDateAdapter.CalendarType type = mStartDate.getCalendar() == MBDateTool.EDateCalendar.PERSIAN ?
                            RangeDateAdapter.CalendarType.PERSIAN :
                            RangeDateAdapter.CalendarType.GREGORIAN;

                    calendarHelper.setCalendarType(type);
                    calendarHelper.save();
                    break;
            }
        }
    }



    @Override
    public void onAttach(Context activity) {
        FragmentActivity mContext = (FragmentActivity) activity;
        super.onAttach(activity);
    }
    /**
     * Checks run in order: a missing source name, then a missing destination name, then equal
     * names each show a toast and stop. Otherwise the shown text, names and ids are exchanged, so
     * source id 1 and destination id 2 become 2 and 1. Sameness is judged by name, not by id.
     */
    public void swapLocations(Intent i) {

        if (searchInfo.getSourceName() == null || searchInfo.getSourceName().equals("")) {
            String message = getString(R.string.message_select_source);
            Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
        } else if (searchInfo.getDestinationName() == null || searchInfo.getDestinationName().equals("")) {
            String message = getString(R.string.message_select_destination);
            Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
        } else if (searchInfo.getSourceName().equals(searchInfo.getDestinationName())) {
            String message = getString(R.string.message_select_different_source_destination);
            Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
        } else {
            // The source values are saved first because the next lines overwrite them with the
            // destination's.
            CharSequence mSourceTemp = sourceView.getText();
            String mSourceNameTemp = searchInfo.getSourceName();
            sourceView.setText(destinationView.getText());
            searchInfo.setSourceName(searchInfo.getDestinationName());
            destinationView.setText(mSourceTemp);
            searchInfo.setDestinationName(mSourceNameTemp);
            int mSourceIdTemp = searchInfo.getSourceId();
            searchInfo.setSourceId(searchInfo.getDestinationId());
            searchInfo.setDestinationId(mSourceIdTemp);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }
}
