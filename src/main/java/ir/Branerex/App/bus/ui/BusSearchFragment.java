/*
 * Builds the bus search form: source and destination cities, one departure date and a passenger
 * count, all kept in a BusSearchInfo that is rebuilt each time the view is created. The city and
 * date pickers are started as activities with request codes 13 and 120, and onActivityResult
 * writes their results into both the visible texts and searchInfo. The search button validates
 * searchInfo and, if it passes, starts BusList with it, while the swap button exchanges source and
 * destination. The date result also saves the chosen calendar system, which decides the default
 * date's system next time.
 */
package ir.Branerex.App.bus.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.ListPopupWindow;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import ir.Branerex.App.R;
import ir.Branerex.App.bus.object.BusSearchInfo;
import ir.Branerex.App.common.adapter.IntegerListAdapter;
import ir.Branerex.App.flight.object.City;
import ir.Branerex.App.ui.component.MyButton;
import ir.Branerex.App.ui.component.date.MBDate;
import ir.Branerex.App.ui.component.date.MBDateTool;
import ir.Branerex.App.ui.dialog.rangedatepicker.RangeDateAdapter;
import ir.Branerex.App.ui.dialog.rangedatepicker.RangeDatePickerActivity;
import ir.Branerex.App.ui.global.MainActivity;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONObject;

public class BusSearchFragment extends Fragment {

    /**
     * searchButton is the active search control, and hiddenSearchButton holds the other layout
     * button so that it can be hidden.
     */
    MyButton searchButton;
    MyButton hiddenSearchButton;
    ImageButton swapButton;
    /**
     * Holds the actual search state. The texts only mirror it, and validation, swap and the search
     * intent all read from here.
     */
    BusSearchInfo searchInfo;
    ir.Branerex.App.ui.CalendarSettings calendarSettings;

    MBDateTool dateTool = new MBDateTool();

    private TextView sourceText;
    private TextView destinationText;
    private TextView departDateText;
    private TextView passengersCountText;

    /**
     * Choices offered by the passenger popup. A clicked position indexes this list, so position 0
     * gives 1 and position 3 gives 4.
     */
    private final ArrayList<Integer> passengerCounts = new ArrayList<Integer>(Arrays.asList(
            1, 2, 3, 4));

    private Intent pendingIntent;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    private void initSearchState() {
        searchInfo = new BusSearchInfo();
        calendarSettings = new ir.Branerex.App.ui.CalendarSettings(getContext());
    }


    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // initSearchState runs first because the date setup below reads calendarSettings and
        // writes searchInfo.
        initSearchState();
        final View view = inflater.inflate(R.layout.fragment_bus, container, false);

        sourceText = (TextView) view.findViewById(R.id.fragment_bus_source);
        sourceText.setHint(getString(R.string.source));
        destinationText = (TextView) view.findViewById(R.id.fragment_bus_destination);
        destinationText.setHint(getString(R.string.destination));
        departDateText = (TextView) view.findViewById(R.id.fragment_bus_depart_date);
        passengersCountText = (TextView) view.findViewById(R.id.fragment_bus_passengers_count);

        // Which of the two search buttons in the layout becomes active depends on the provider
        // code string resource; the other one is hidden right after.
        if (getContext().getString(R.string.provider_code).equals("AIDAFLY")) {
            searchButton = (MyButton) view.findViewById(R.id.fragment_modern_bus_search);
            hiddenSearchButton = (MyButton) view.findViewById(R.id.fragment_bus_search);
        } else {
            searchButton = (MyButton) view.findViewById(R.id.fragment_bus_search);
            hiddenSearchButton = (MyButton) view.findViewById(R.id.fragment_modern_bus_search);
        }

        hiddenSearchButton.setVisibility(View.GONE);

        swapButton = (ImageButton) view.findViewById(R.id.button_bus);
        swapButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                swapSourceAndDestination(pendingIntent);

            }
        });

        MBDate departDate = null;

        // The default departure date is built in whichever calendar system the saved settings
        // choose. It is then stored as a timestamp, which both validation and the picker read.
        if (calendarSettings.getCalendarType() == RangeDateAdapter.CalendarType.PERSIAN) {
            departDate = dateTool.getPersianDate(6, 0);
        } else {
            departDate = dateTool.getGregorianDate(6, 0);
        }

        searchInfo.setDepartDateTimeStamp(dateTool.toTimestamp(departDate));
        searchInfo.setCalendarType(calendarSettings.getCalendarType());

        departDateText.setText(departDate.getFullDate(dateTool, false, true, false));

        view.findViewById(R.id.fragment_bus_date_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                boolean isPersian = calendarSettings.getCalendarType() == RangeDateAdapter.CalendarType.PERSIAN ? true : false;

                // The picker opens on the stored timestamp converted to the current calendar
                // system, so reopening it shows the last chosen date.
                MBDate selectedDate = dateTool.fromTimestamp(
                        searchInfo.getDepartDateTimeStamp(),
                        isPersian ? MBDateTool.EDateCalendar.PERSIAN : MBDateTool.EDateCalendar.GREGORIAN,
                        true);

                Intent intent = new Intent(getContext(), RangeDatePickerActivity.class);
                // In single-date mode the picker returns one date under mSelectedDate, which is
                // read back in onActivityResult for request code 120.
                intent.putExtra("mRangeMode", false);
                intent.putExtra("isPersian", isPersian);
                intent.putExtra("mMultiLanguage", true);
                intent.putExtra("mFlightMode", true);
                intent.putExtra("mSelectedDate", selectedDate);

                startActivityForResult(intent, 120);
            }
        });

        view.findViewById(R.id.fragment_bus_source_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(getContext(), BusSearch.class);
                intent.putExtra(BusSearch.EXTRA_TYPE, "source");
                // Source and destination share request code 13; the result tells them apart
                // through its city target type extra, not through the request code.
                startActivityForResult(intent, 13);
            }
        });

        view.findViewById(R.id.fragment_bus_destination_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), BusSearch.class);
                intent.putExtra(BusSearch.EXTRA_TYPE, "destination");
                startActivityForResult(intent, 13);
            }
        });

        // Shows the default count that BusSearchInfo starts with, until the user picks from the
        // popup.
        passengersCountText.setText(searchInfo.getPassengersCount() + "");

        // The popup is modal and anchored to the count text, so a tap outside it dismisses it
        // without changing the count.
        final ListPopupWindow passengersPopup = new ListPopupWindow(container.getContext());
        passengersPopup.setAdapter(new IntegerListAdapter(container.getContext(), passengerCounts));
        passengersPopup.setModal(true);
        passengersPopup.setAnchorView(passengersCountText);
        passengersPopup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The text and searchInfo are updated from the same list entry, so they cannot
                // disagree.
                passengersCountText.setText(passengerCounts.get(position) + "");
                searchInfo.setPassengersCount(passengerCounts.get(position));
                passengersPopup.dismiss();
            }
        });

        view.findViewById(R.id.fragment_bus_passengers_count_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                passengersPopup.show();
            }
        });

        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                boolean isEmptyData = false;
                String emptyDataMessage = "";

                // Checks run in order and only the first failure is reported; an id of 0 counts as
                // no selection. For example, picking the city with id 7 for both ends passes the
                // first two checks and shows the different-source message.
                if (searchInfo.getmSourceName() == null || searchInfo.getSourceId() == 0) {

                    isEmptyData = true;
                    emptyDataMessage = getString(R.string.message_select_source);
                } else if (searchInfo.getmDestinationName() == null || searchInfo.getDestinationId() == 0) {

                    isEmptyData = true;
                    emptyDataMessage = getString(R.string.message_select_destination);
                } else if (searchInfo.getSourceId() == searchInfo.getDestinationId()) {

                    isEmptyData = true;
                    emptyDataMessage = getString(R.string.message_select_different_source_destination);
                } else if (searchInfo.getDepartDateTimeStamp() == 0) {

                    isEmptyData = true;
                    emptyDataMessage = getString(R.string.message_select_depart);
                }

                if (isEmptyData) {

                    // Reports through the main activity's static coordinator layout rather than
                    // through this fragment's own view.
                    Snackbar.make(MainActivity.coordinatorLayout, emptyDataMessage, Snackbar.LENGTH_SHORT).show();
                } else {

                    Intent intent = new Intent(getContext(), BusList.class);
                    // BusList gets an empty JSON object as data plus the search info, with the
                    // calendar type refreshed in case the date picker changed it.
                    intent.putExtra("data", new JSONObject().toString());
                    searchInfo.setCalendarType(calendarSettings.getCalendarType());
                    intent.putExtra("searchInfo", searchInfo);


                    startActivity(intent);
                }


            }
        });

        return view;
    }

    @Override
    public void onAttach(Context context) {
        FragmentActivity activity = (FragmentActivity) context;
        super.onAttach(context);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // A cancelled picker, or a result without data, leaves the form unchanged.
        if (resultCode == Activity.RESULT_OK && data != null) {
            if (requestCode == 13) {

                City selectedCity = (City) data.getSerializableExtra(BusMainActivity.SELECTED_CITY_KEY);
                String cityType = data.getStringExtra(BusMainActivity.CITY_TARGET_TYPE_KEY);

                // Any target type other than source is treated as destination. The city id string
                // is parsed as an int, so a non-numeric id throws NumberFormatException here.
                if (cityType.equals("source")) {
                    sourceText.setText(selectedCity.getName());
                    searchInfo.setSourceId(Integer.parseInt(selectedCity.getId()));
                    searchInfo.setmSourceName(selectedCity.getName());
                } else {
                    destinationText.setText(selectedCity.getName());
                    searchInfo.setDestinationId(Integer.parseInt(selectedCity.getId()));
                    searchInfo.setmDestinationName(selectedCity.getName());
                }
            } else if (requestCode == 120) {

                // The returned date's own calendar becomes the saved calendar type, so the next
                // default date and the picker use the system the user last picked in.
                MBDate selectedDate = (MBDate) data.getSerializableExtra("mSelectedDate");

                departDateText.setText(selectedDate.getFullDate(dateTool, false, true, false));
                searchInfo.setDepartDateTimeStamp(dateTool.toTimestamp(selectedDate));

                RangeDateAdapter.CalendarType calendarType;

                if (selectedDate.getCalendar() == MBDateTool.EDateCalendar.PERSIAN) {
                    calendarType = RangeDateAdapter.CalendarType.PERSIAN;
                } else {
                    calendarType = RangeDateAdapter.CalendarType.GREGORIAN;
                }

                calendarSettings.setCalendarType(calendarType);
                calendarSettings.save();
            }
        }
    }

    // Swaps the selected source and destination after validating both are set and differ
    public void swapSourceAndDestination(Intent intent) {

        // Unlike the search check, these checks compare the stored names, so two cities with equal
        // names but different ids are refused here.
        if (searchInfo.getmSourceName() == null || searchInfo.getmSourceName().equals("")) {

            Toast.makeText(getContext(), getString(R.string.message_select_source), Toast.LENGTH_SHORT).show();
        } else if (searchInfo.getmDestinationName() == null || searchInfo.getmDestinationName().equals("")) {

            Toast.makeText(getContext(), getString(R.string.message_select_destination), Toast.LENGTH_SHORT).show();

        } else if (searchInfo.getmSourceName().equals(searchInfo.getmDestinationName())) {

            Toast.makeText(getContext(), getString(R.string.message_select_different_source_destination), Toast.LENGTH_SHORT).show();

        } else {

            // Temporaries keep the old source text and name before they are overwritten. The ids
            // are swapped the same way, so texts, names and ids stay paired.
            CharSequence tempSrc = sourceText.getText();
            String tempSrcName = searchInfo.getmSourceName();

            sourceText.setText(destinationText.getText());
            searchInfo.setmSourceName(searchInfo.getmDestinationName());

            destinationText.setText(tempSrc);
            searchInfo.setmDestinationName(tempSrcName);

            int sourceId = searchInfo.getSourceId();
            searchInfo.setSourceId(searchInfo.getDestinationId());
            searchInfo.setDestinationId(sourceId);
        }
    }
}
