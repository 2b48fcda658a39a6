/*
 * Builds the search form for international flights and turns the user's choices into one
 * FlightSearchInfo that is handed to FlightsList. onCreateView creates the form, sets a default
 * depart date and wires every control. Each control writes both its label and the matching
 * searchInfo field, so the two stay in step. City and date choices come back from separate
 * activities started for result with request codes 13 and 120, which onActivityResult sorts apart.
 * The search button checks searchInfo before it starts the results screen; searchInfo is the one
 * state that all listeners share.
 */
package ir.Branerex.App.flight.ui;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.ListPopupWindow;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import info.hoang8f.android.segmented.SegmentedGroup;

import ir.Branerex.App.R;
import ir.Branerex.App.common.adapter.IntegerListAdapter;
import ir.Branerex.App.flight.object.City;
import ir.Branerex.App.flight.object.FlightSearchInfo;
import ir.Branerex.App.ui.CalendarSettings;
import ir.Branerex.App.ui.Splash;
import ir.Branerex.App.ui.Types;
import ir.Branerex.App.ui.component.MyButton;
import ir.Branerex.App.ui.component.date.MBDate;
import ir.Branerex.App.ui.component.date.MBDateTool;
import ir.Branerex.App.ui.picker.FlightClassDialog;
import ir.Branerex.App.ui.dialog.rangedatepicker.RangeDateAdapter;
import ir.Branerex.App.ui.dialog.rangedatepicker.RangeDatePickerActivity;
import ir.Branerex.App.ui.global.MainActivity;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Fragment for the international flight search tab; all of its views and state are set up in
 * onCreateView, and nothing is restored from savedInstanceState.
 */
public class ForeignFlightFragment extends android.support.v4.app.Fragment {

    /**
     * City name labels; onActivityResult and swapCities write them together with the matching city
     * in searchInfo.
     */
    public TextView sourceText;
    public TextView destinationText;
    /**
     * Subtitle labels showing the IATA code of the selected source and destination city.
     */
    public TextView sourceSubtitle;
    public TextView destinationSubtitle;

    /**
     * The return date label sits in a container that is shown only while round trip is selected.
     */
    public TextView departDateText;
    public TextView returnDateText;

    /**
     * Passenger count labels; each shows the value last stored in searchInfo for that passenger
     * type.
     */
    public TextView adultsText;
    public TextView childsText;
    public TextView infantsText;

    ImageButton swapButton;
    TextView flightClassText;

    /**
     * Choices offered by the three passenger popups. infantCounts is rebuilt in place whenever the
     * adult count changes.
     */
    public ArrayList<Integer> adultCounts;
    public ArrayList<Integer> childCounts;
    public ArrayList<Integer> infantCounts;
    /**
     * Search state shared by every listener in this fragment; it is serialized into the intent
     * that starts FlightsList.
     */
    FlightSearchInfo searchInfo;

    /**
     * Holds the user's calendar choice (Persian or Gregorian); it is read to format and convert
     * dates and saved again after a date is picked.
     */
    CalendarSettings calendarHelper;

    /**
     * Converts between MBDate values and the timestamps stored in searchInfo, and formats dates
     * for the labels.
     */
    MBDateTool dateTool = new MBDateTool();
    private Intent swapIntent;

    private SegmentedGroup tripTypeGroup;
    MyButton searchButton;


    /**
     * Starts a fresh search scoped to international flights. It is called at the top of
     * onCreateView, so each new view gets a new searchInfo and loses earlier choices.
     */
    private void initSearchInfo() {
        searchInfo = new FlightSearchInfo(Types.ScopeType.INTERNATIONAL);
    }

    /**
     * Inflates the form, fills in defaults and attaches every listener. Listeners capture views
     * and popups from this call, so they act only on the current view tree.
     */
    @Override
    public android.view.View onCreateView(LayoutInflater inflater, android.view.ViewGroup container, android.os.Bundle savedInstanceState) {
        initSearchInfo();
        View view = inflater.inflate(R.layout.fragment_rubika_flight_foreign, container, false);

        searchButton = (MyButton) view.findViewById(R.id.fragment_rubika_flight_foreign_search);
        departDateText = (TextView) view.findViewById(R.id.fragment_rubika_flight_foreign_date);

        swapButton = (ImageButton) view.findViewById(R.id.button_rubika_flight_forein_local);
        swapButton.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                String msg = getString(R.string.change_source_destination);
                android.widget.Toast.makeText(getContext(), msg, android.widget.Toast.LENGTH_SHORT).show();
                // Exchanges source and destination if both are set and they differ; otherwise
                // swapCities shows a toast saying what is missing.
                swapCities(swapIntent);
            }

        });

        calendarHelper = new CalendarSettings(getContext());

        MBDate nowDate;
        // The default depart date is built in the calendar the user last chose, so the label shows
        // the same calendar that the date picker will open in.
        if (calendarHelper.getCalendarType() == RangeDateAdapter.CalendarType.PERSIAN) {
            nowDate = dateTool.getPersianDate(6, 0);
        } else {
            nowDate = dateTool.getGregorianDate(6, 0);
        }

        // The default depart date is stored as a timestamp at once, so the search button's "depart
        // not selected" check (timestamp 0) is not hit unless a date is cleared.
        searchInfo.setDepartDateTimeStamp(dateTool.toTimestamp(nowDate));
        searchInfo.setCalendarType(calendarHelper.getCalendarType());

        departDateText.setText(nowDate.getFullDate(dateTool, false, true, false));

        returnDateText = (TextView) view.findViewById(R.id.fragment_rubika_flight_foreign_return_date);
        final android.view.View returnDateView = view.findViewById(R.id.fragment_rubika_flight_foreign_return_date_view);
        final android.view.View dateSeparatorView = view.findViewById(R.id.fragment_rubika_flight_foreign_date_separator);

        // The form starts as one-way, so the return date and its separator stay hidden until round
        // trip is selected.
        returnDateView.setVisibility(View.GONE);
        dateSeparatorView.setVisibility(View.GONE);

        tripTypeGroup = (SegmentedGroup) view.findViewById(R.id.fragment_rubika_flight_foreign_round_trip);
        // Checks one-way to match the hidden return fields; with no listener attached yet, this
        // call does not touch searchInfo.
        tripTypeGroup.check(R.id.oneWay);
        tripTypeGroup.setTintColor(Splash.themeBackgroundColor, Splash.themeTextColor);

        tripTypeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                // Switching trip type only flips the two-way flag and the return fields'
                // visibility; it does not clear any return timestamp already stored.
                switch (checkedId) {
                    case R.id.oneWay:
                        searchInfo.setTwoWay(false);
                        returnDateView.setVisibility(View.GONE);
                        dateSeparatorView.setVisibility(View.GONE);
                        break;

                    case R.id.roundTrip:
                        searchInfo.setTwoWay(true);
                        returnDateView.setVisibility(View.VISIBLE);
                        dateSeparatorView.setVisibility(View.VISIBLE);
                        break;
                }
            }
        });
        sourceText = (TextView) view.findViewById(R.id.fragment_rubika_flight_foreign_source1);
        sourceSubtitle = (TextView) view.findViewById(R.id.fragment_rubika_flight_foreign_source2);

        sourceText.setHint(getString(R.string.source));

        destinationText = (TextView) view.findViewById(R.id.fragment_rubika_flight_foreign_destination1);
        destinationSubtitle = (TextView) view.findViewById(R.id.fragment_rubika_flight_foreign_destination2);

        destinationText.setHint(getString(R.string.destination));

        // Adults run from 1 to 9 and children from 0 to 6. Infants start at 0 to 1 and later run
        // from 0 to the current adult count.
        adultCounts = new ArrayList<>(Arrays.asList(1, 2, 3, 4, 5, 6, 7, 8, 9));
        childCounts = new ArrayList<>(Arrays.asList(0, 1, 2, 3, 4, 5, 6));
        infantCounts = new ArrayList<>(Arrays.asList(0, 1));

        adultsText = (TextView) view.findViewById(R.id.fragment_rubika_flight_foreign_adult);
        // Labels start from searchInfo's own defaults, so the text matches what a search would
        // send.
        adultsText.setText("" + searchInfo.getnAdults());

        childsText = (TextView) view.findViewById(R.id.fragment_rubika_flight_foreign_child);
        childsText.setText("" + searchInfo.getnChilds());

        infantsText = (TextView) view.findViewById(R.id.fragment_rubika_flight_foreign_infant);
        infantsText.setText("" + searchInfo.getnInfants());

        // Popups are built from the container's context, so onCreateView relies on a non-null
        // container.
        final ListPopupWindow adultPopup = new ListPopupWindow(container.getContext());
        adultPopup.setAdapter(new IntegerListAdapter(container.getContext(), adultCounts));
        adultPopup.setModal(true);
        adultPopup.setAnchorView(adultsText);
        adultPopup.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(android.widget.AdapterView<?> parent, android.view.View view, int position, long id) {
                // Reads the value from the list by position, so the label and searchInfo get the
                // same number.
                adultsText.setText("" + String.valueOf(adultCounts.get(position)));
                searchInfo.setnAdults(adultCounts.get(position));
                adultPopup.dismiss();

                // infants may not outnumber adults
                infantCounts.clear();
                // Rebuilds the infant choices as 0 up to the new adult count in place, keeping the
                // same list object that the infant popup's adapter was given. Example: picking 3
                // adults gives [0, 1, 2, 3].
                for (int i = 0; i <= searchInfo.getnAdults(); i++)
                    infantCounts.add(i);

                // Clamps infants when adults are lowered. Example: with 2 infants, picking 1 adult
                // sets infants to 1 and updates the label.
                if (searchInfo.getnInfants() > searchInfo.getnAdults()) {
                    searchInfo.setnInfants(searchInfo.getnAdults());
                    infantsText.setText("" + searchInfo.getnInfants());
                }
            }
        });
        view.findViewById(R.id.fragment_rubika_flight_foreign_adult_view)
                .setOnClickListener(new android.view.View.OnClickListener() {
                    @Override
                    public void onClick(android.view.View v) {
                        adultPopup.show();
                    }
                });

        // Children have no dependency on other counts; the nine-seat limit is checked only when
        // the search button is pressed.
        final ListPopupWindow childPopup = new ListPopupWindow(container.getContext());
        childPopup.setAdapter(new IntegerListAdapter(container.getContext(), childCounts));
        childPopup.setModal(true);
        childPopup.setAnchorView(childsText);
        childPopup.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(android.widget.AdapterView<?> parent, android.view.View view, int position, long id) {
                childsText.setText("" + String.valueOf(childCounts.get(position)));
                searchInfo.setnChilds(childCounts.get(position));
                childPopup.dismiss();
            }
        });
        view.findViewById(R.id.fragment_rubika_flight_foreign_child_view)
                .setOnClickListener(new android.view.View.OnClickListener() {
                    @Override
                    public void onClick(android.view.View v) {
                        childPopup.show();
                    }
                });

        // Infant selections come from infantCounts, whose range is bounded by the adult count
        // chosen last.
        final ListPopupWindow infantPopup = new ListPopupWindow(container.getContext());
        infantPopup.setAdapter(new IntegerListAdapter(container.getContext(), infantCounts));
        infantPopup.setModal(true);
        infantPopup.setAnchorView(infantsText);
        infantPopup.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(android.widget.AdapterView<?> parent, android.view.View view, int position, long id) {
                infantsText.setText("" + String.valueOf(infantCounts.get(position)));
                searchInfo.setnInfants(infantCounts.get(position));
                infantPopup.dismiss();
            }
        });
        view.findViewById(R.id.fragment_rubika_flight_foreign_infant_view)
                .setOnClickListener(new android.view.View.OnClickListener() {
                    @Override
                    public void onClick(android.view.View v) {
                        infantPopup.show();
                    }
                });

        view.findViewById(R.id.fragment_rubika_flight_foreign_date_view)
                .setOnClickListener(new android.view.View.OnClickListener() {
                    @Override
                    public void onClick(android.view.View v) {

                        // Stored timestamps are turned back into MBDates in the current calendar,
                        // so the picker opens on the dates already chosen.
                        boolean isPersian = calendarHelper.getCalendarType() == RangeDateAdapter.CalendarType.PERSIAN;
                        MBDate departDate = dateTool.fromTimestamp(searchInfo.getDepartDateTimeStamp(), isPersian ? MBDateTool.EDateCalendar.PERSIAN : MBDateTool.EDateCalendar.GREGORIAN, true);
                        // This conversion runs even for one-way trips; its result is only put into
                        // the intent for round trips.
                        MBDate returnDate = dateTool.fromTimestamp(searchInfo.getReturnDateTimeStamp(), isPersian ? MBDateTool.EDateCalendar.PERSIAN : MBDateTool.EDateCalendar.GREGORIAN, true);

                        Intent intent = new Intent(getContext(), RangeDatePickerActivity.class);
                        // Range mode follows the trip type, and the picker result is read with
                        // matching keys: start/end for a range, a single date otherwise.
                        intent.putExtra("mRangeMode", searchInfo.isTwoWay());
                        intent.putExtra("isPersian", isPersian);
                        intent.putExtra("mMultiLanguage", true);
                        intent.putExtra("mFlightMode", true);

                        if (searchInfo.isTwoWay()) {
                            intent.putExtra("mSelectedStartDate", departDate);
                            intent.putExtra("mSelectedEndDate", returnDate);
                        } else {
                            intent.putExtra("mSelectedDate", departDate);
                        }

                        // Request code 120 marks a date pick in onActivityResult.
                        startActivityForResult(intent, 120);
                    }
                });

        // The source and destination pickers share request code 13; the "source" or "destination"
        // extra comes back in the result and decides which side is set.
        view.findViewById(R.id.fragment_rubika_flight_foreign_source_view)
                .setOnClickListener(new android.view.View.OnClickListener() {
                    @Override
                    public void onClick(android.view.View v) {
                        Intent intent = new Intent(getContext(), ir.Branerex.App.flight.ui.FlightForeignSearch.class);
                        intent.putExtra(ir.Branerex.App.flight.ui.FlightSearch.TYPE_KEY, "source");
                        startActivityForResult(intent, 13);
                    }
                });

        view.findViewById(R.id.fragment_rubika_flight_foreign_destination_view)
                .setOnClickListener(new android.view.View.OnClickListener() {
                    @Override
                    public void onClick(android.view.View v) {
                        Intent intent = new Intent(getContext(), ir.Branerex.App.flight.ui.FlightForeignSearch.class);
                        intent.putExtra(ir.Branerex.App.flight.ui.FlightSearch.TYPE_KEY, "destination");
                        startActivityForResult(intent, 13);
                    }

                });

        flightClassText = (TextView) view.findViewById(R.id.fragment_rubika_flight_foreign_flightclass);
        android.view.View flightclassview = view.findViewById(R.id.fragment_rubika_flight_foreign_flightclass_view);

        // The class label starts as economy without writing searchInfo, so the search uses
        // FlightSearchInfo's default class until the user picks one.
        flightClassText.setText(getString(R.string.economic));

        flightclassview.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                // A new dialog is built on each tap, and its item listener is attached after
                // show().
                final FlightClassDialog flightClassDialog = new FlightClassDialog(getContext());
                flightClassDialog.show();
                flightClassDialog.getListView().setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(android.widget.AdapterView<?> parent, android.view.View view, int position, long id) {
                        flightClassDialog.dismiss();
                        // The label text comes from the dialog's adapter item, so it shows exactly
                        // the entry that was tapped.
                        flightClassText.setText(flightClassDialog.getListView().getAdapter().getItem(position).toString());
                        // The list position is turned into a 1-based enum value. Example: the
                        // first entry (position 0) looks up value 1.
                        searchInfo.setFlightClass(FlightSearchInfo.FlightClass.getEnumByValue(position + 1));
                    }
                });
            }

        });

        // Runs every check in turn and shows one Snackbar if any of them fails. Each failing check
        // overwrites msg, so the last failing check decides the message.
        searchButton.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                String msg = "";
                Boolean hasWarning = false;

                // A city counts as missing if it is null or has an empty id. Both city checks must
                // pass before the checks below compare the two ids.
                if (searchInfo.getSourceCity() == null || searchInfo.getSourceCity().getId().equals("")) {
                    msg = getString(R.string.message_select_source);
                    hasWarning = true;
                } else if (searchInfo.getDestinationCity() == null || searchInfo.getDestinationCity().getId().equals("")) {
                    msg = getString(R.string.message_select_destination);
                    hasWarning = true;
                } else if (searchInfo.getSourceCity().getId().equals(searchInfo.getDestinationCity().getId())) {
                    msg = getString(R.string.message_select_different_source_destination);
                    hasWarning = true;
                } else if (searchInfo.getSourceCity().getCountryCode().equals("IR") && searchInfo.getDestinationCity().getCountryCode().equals("IR") && !Splash.mergeFlightTab) {
                    msg = getString(R.string.message_select_localflight);
                    hasWarning = true;
                } else if (searchInfo.getDepartDateTimeStamp() == 0) {
                    msg = getString(R.string.message_select_depart);
                    hasWarning = true;
                }

                // Adults plus children may not exceed 9; infants are not counted. Example: 7
                // adults and 3 children make 10 and block the search.
                if (searchInfo.getnAdults() + searchInfo.getnChilds() > 9) {
                    msg = getString(R.string.message_reserve_nine_seats_in_day);
                    hasWarning = true;
                }

                // Two-way checks run even if an earlier check failed. Their messages then win
                // because they are assigned last.
                if (searchInfo.isTwoWay()) {
                    if (searchInfo.getReturnDateTimeStamp() == 0) {
                        msg = getString(R.string.message_select_return);
                        hasWarning = true;
                    }

                    // The return must be strictly after the depart date; equal timestamps are
                    // rejected.
                    if (searchInfo.getDepartDateTimeStamp() >= searchInfo.getReturnDateTimeStamp()) {
                        msg = getString(R.string.message_select_check_in_out_date);
                        hasWarning = true;
                    }
                }

                // The Snackbar is attached to MainActivity's static coordinatorLayout, so the
                // warning appears there and not in this fragment's own views.
                if (hasWarning) {
                    android.support.design.widget.Snackbar.make(MainActivity.coordinatorLayout, msg, android.support.design.widget.Snackbar.LENGTH_SHORT).show();
                } else {

                    Intent i = new Intent(getContext(), FlightsList.class);
                    // The calendar type is refreshed just before sending, because a date pick may
                    // have changed and saved it.
                    searchInfo.setCalendarType(calendarHelper.getCalendarType());

                    i.putExtra("searchInfo", searchInfo);
                    startActivity(i);
                }
            }
        });


        return view;
    }

    /**
     * Handles the city picker (13) and the date picker (120). Only RESULT_OK results are used, so
     * a cancelled picker leaves the form unchanged.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, android.content.Intent data) {
        if (resultCode == android.app.Activity.RESULT_OK) {
            if (requestCode == 13) {
                // The city and its target side are read with keys defined on FlightMainActivity.
                // Any type other than "source" is treated as destination.
                City selectedCity = (City) data.getSerializableExtra(FlightMainActivity.selectedCityKey);
                String selectedType = data.getStringExtra(FlightMainActivity.cityTargetTypeKey);

                if (selectedType.equals("source")) {
                    sourceText.setText(selectedCity.getName());
                    sourceSubtitle.setText(selectedCity.getIataCode());
                    searchInfo.setSourceCity(selectedCity);
                } else {
                    destinationText.setText(selectedCity.getName());
                    destinationSubtitle.setText(selectedCity.getIataCode());
                    searchInfo.setDestinationCity(selectedCity);
                }
            } else if (requestCode == 120) {

                // The extras are read according to the current trip type, matching the keys the
                // date listener asked for when it started the picker.
                if (searchInfo.isTwoWay()) {
                    MBDate departDate = (MBDate) data.getSerializableExtra("mSelectedStartDate");
                    MBDate returnDate = (MBDate) data.getSerializableExtra("mSelectedEndDate");
                    departDateText.setText(departDate.getFullDate(dateTool, false, true, false));
                    returnDateText.setText(returnDate.getFullDate(dateTool, false, true, false));
                    searchInfo.setDepartDateTimeStamp(dateTool.toTimestamp(departDate));
                    searchInfo.setReturnDateTimeStamp(dateTool.toTimestamp(returnDate));
                    // The calendar of the picked depart date becomes the saved preference. Any
                    // calendar other than Persian is stored as Gregorian.
                    calendarHelper.setCalendarType(departDate.getCalendar() != MBDateTool.EDateCalendar.PERSIAN ? RangeDateAdapter.CalendarType.GREGORIAN : RangeDateAdapter.CalendarType.PERSIAN);
                    // Saving here lets the next form (and the default date in onCreateView) use
                    // the calendar the user last picked in.
                    calendarHelper.save();
                } else {
                    // One-way picks update only the depart date; any return timestamp stored
                    // earlier stays in searchInfo.
                    MBDate departDate = (MBDate) data.getSerializableExtra("mSelectedDate");
                    departDateText.setText(departDate.getFullDate(dateTool, false, true, false));
                    searchInfo.setDepartDateTimeStamp(dateTool.toTimestamp(departDate));
                    calendarHelper.setCalendarType(departDate.getCalendar() != MBDateTool.EDateCalendar.PERSIAN ? RangeDateAdapter.CalendarType.GREGORIAN : RangeDateAdapter.CalendarType.PERSIAN);
                    calendarHelper.save();
                }

            }
        }
    }

    /**
     * Only forwards to the superclass.
     */
    @Override
    public void onAttach(Context context) {
        android.support.v4.app.FragmentActivity activity = (android.support.v4.app.FragmentActivity) context;
        super.onAttach(context);

    }

    /**
     * Checks that both cities are set and differ, using the same rules as the search button, then
     * swaps them. Any failure shows a toast and leaves the form unchanged. The Intent argument is
     * not read.
     */
    public void swapCities(Intent data) {
        if (searchInfo.getSourceCity() == null || searchInfo.getSourceCity().getId().equals("")) {
            String msg = getString(R.string.message_select_source);
            android.widget.Toast.makeText(getContext(), msg, android.widget.Toast.LENGTH_SHORT).show();
        } else if (searchInfo.getDestinationCity() == null || searchInfo.getDestinationCity().getId().equals("")) {
            String msg = getString(R.string.message_select_destination);
            android.widget.Toast.makeText(getContext(), msg, android.widget.Toast.LENGTH_SHORT).show();
        } else if (searchInfo.getSourceCity().getId().equals(searchInfo.getDestinationCity().getId())) {
            String msg = getString(R.string.message_select_different_source_destination);
            android.widget.Toast.makeText(getContext(), msg, android.widget.Toast.LENGTH_SHORT).show();
        } else {
            // The source label text and city are saved first, because the next lines overwrite
            // them with the destination's values.
            CharSequence sourceName = sourceText.getText();
            CharSequence sourceCode = sourceSubtitle.getText();
            City sourceCity = searchInfo.getSourceCity();
            sourceText.setText(destinationText.getText());
            sourceSubtitle.setText(destinationSubtitle.getText());
            searchInfo.setSourceCity(searchInfo.getDestinationCity());
            destinationText.setText(sourceName);
            destinationSubtitle.setText(sourceCode);
            searchInfo.setDestinationCity(sourceCity);
        }
    }

    /**
     * Only forwards to the superclass. All setup happens in onCreateView.
     */
    @Override
    public void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
