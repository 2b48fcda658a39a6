/*
 * Builds a train search form whose every input writes into one TrainSearchInfo, which the search
 * button checks and then hands to TrainsList. onCreateView resets that object, reads any station
 * codes passed in the arguments, sets a default depart date, and wires the station pickers, date
 * picker, passenger-count popups, wagon type dialog and check boxes. Station and date choices are
 * made in other activities and return through onActivityResult, told apart by request codes 13 and
 * 120. The round-trip box sets isTwoWay, and that flag decides which date extras are sent and read
 * back.
 */
package ir.Branerex.App.train.ui;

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
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import ir.Branerex.App.R;
import ir.Branerex.App.common.adapter.IntegerListAdapter;
import ir.Branerex.App.flight.object.City;
import ir.Branerex.App.train.object.TrainSearchInfo;
import ir.Branerex.App.ui.CalendarSettings;
import ir.Branerex.App.ui.Splash;
import ir.Branerex.App.ui.Types;
import ir.Branerex.App.ui.component.MyButton;
import ir.Branerex.App.ui.component.date.MBDate;
import ir.Branerex.App.ui.component.date.MBDateTool;
import ir.Branerex.App.ui.dialog.rangedatepicker.RangeDateAdapter;
import ir.Branerex.App.ui.dialog.rangedatepicker.RangeDatePickerActivity;
import ir.Branerex.App.ui.global.MainActivity;
import ir.Branerex.App.ui.picker.PassengerTypeDialog;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment keeps no saved state of its own. Each call to onCreateView builds a fresh
 * TrainSearchInfo, so earlier picks are lost when the view is rebuilt.
 */
public class TrainSearchFragment extends Fragment {

    private TextView sourceView
            , destinationView
            , departDateView
            , returnDateView
            , passengersTypeView;
    private CheckBox exclusiveWagonCheck;
    public TextView adultCountView, childCountView, infantCountView;
    /**
     * Only passed to swapLocations, which takes a parameter but does not read it.
     */
    Intent pendingIntent;
    /**
     * Shared by every listener and by onActivityResult. It is the only place the search criteria
     * are kept.
     */
    TrainSearchInfo searchInfo;
    MyButton searchButton;
    MBDateTool dateTool = new MBDateTool();

    /**
     * Adults start at 1 so the popup cannot leave a search with no adult. Children and infants may
     * be 0. Each list alone stops at 6.
     */
    public ArrayList<Integer> adultOptions = new ArrayList<>(Arrays.asList(1, 2, 3, 4, 5, 6));
    public ArrayList<Integer> childOptions = new ArrayList<>(Arrays.asList(0, 1, 2, 3, 4, 5, 6));
    public ArrayList<Integer> infantOptions = new ArrayList<>(Arrays.asList(0, 1, 2, 3, 4, 5, 6));

    ImageButton swapButton;
    CalendarSettings calendarHelper;

    /**
     * Run at the start of onCreateView, after the fragment is attached, because CalendarSettings
     * needs getContext(). The scope is always LOCAL here.
     */
    private void initSearchInfo() {
        searchInfo = new TrainSearchInfo(Types.ScopeType.LOCAL);
        calendarHelper = new CalendarSettings(getContext());
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        // Must run before any view is filled, since the argument parsing and defaults below write
        // into the new searchInfo.
        initSearchInfo();

        View view = inflater.inflate(R.layout.fragment_train, container, false);

        sourceView = (TextView) view.findViewById(R.id.fragment_train_source);
        sourceView.setHint(getString(R.string.source));
        destinationView = (TextView) view.findViewById(R.id.fragment_train_destination);
        destinationView.setHint(getString(R.string.destination));
        departDateView = (TextView) view.findViewById(R.id.fragment_train_depart_date);
        returnDateView = (TextView) view.findViewById(R.id.fragment_train_return_date);
        passengersTypeView = (TextView) view.findViewById(R.id.fragment_train_passengers_type);
        exclusiveWagonCheck = (CheckBox) view.findViewById(R.id.fragment_train_exclusive_wagon);
        searchButton = (MyButton) view.findViewById(R.id.fragment_train_search);
        swapButton = (ImageButton) view.findViewById(R.id.button_train);

        swapButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                swapLocations(pendingIntent);
            }
        });

        // An offer's jsonParam names the source and destination station codes, which
        // Splash.trainStations turns into stations.
        Bundle args = getArguments();
        if (args != null) {
            try {
                JSONObject jsonParam = new JSONObject(args.getString("jsonParam"));
                // A code missing from Splash.trainStations gives null, and that side is left
                // blank. The user then has to pick it before searching.
                City source = Splash.trainStations.get(jsonParam.getString("source"));
                City destination = Splash.trainStations.get(jsonParam.getString("destination"));
                if (source != null) {
                    sourceView.setText(source.getTitle());
                    // Only JSONException is caught here. The station id is kept as an int, and the
                    // title serves as both the shown text and the name.
                    searchInfo.setmSourceId(Integer.parseInt(source.getId()));
                    searchInfo.setmSourceName(source.getTitle());
                }
                if (destination != null) {
                    destinationView.setText(destination.getTitle());
                    searchInfo.setmDestinationId(Integer.parseInt(destination.getId()));
                    searchInfo.setmDestinationName(destination.getTitle());
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Request code 13: city picker
        view.findViewById(R.id.fragment_train_source_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both station rows open the same TrainSearch screen with request code 13. The
                // "source" or "destination" extra tells the picker which side it fills, and the
                // result reports it back.
                Intent sourceIntent = new Intent(getContext(), TrainSearch.class);
                sourceIntent.putExtra(TrainSearch.typeExtraKey, "source");
                startActivityForResult(sourceIntent, 13);
            }
        });

        view.findViewById(R.id.fragment_train_destination_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent destinationIntent = new Intent(getContext(), TrainSearch.class);
                destinationIntent.putExtra(TrainSearch.typeExtraKey, "destination");
                startActivityForResult(destinationIntent, 13);
            }
        });
        MBDate departDate;
        // The default depart date is built in the calendar that calendarHelper last saved, so it
        // follows the user's earlier choice. No return date is set here.
        if (calendarHelper.getCalendarType() == RangeDateAdapter.CalendarType.PERSIAN) departDate = dateTool.getPersianDate(6, 0);
        else departDate = dateTool.getGregorianDate(6, 0);

        // The depart date is kept as a timestamp, not as an MBDate, so it does not depend on the
        // calendar. It is turned back into a date for display or for the picker.
        searchInfo.setDepartDateTimeStamp(dateTool.toTimestamp(departDate));
        searchInfo.setCalendarType(calendarHelper.getCalendarType());
        departDateView.setText(departDate.getFullDate(dateTool, false, true, false));

        final View returnDateViewContainer = view.findViewById(R.id.fragment_train_return_date_view);
        final View dateSeparator = view.findViewById(R.id.fragment_train_date_separator);

        // The return date row and its separator stay hidden until the round-trip box is checked.
        returnDateViewContainer.setVisibility(View.GONE);
        dateSeparator.setVisibility(View.GONE);
        CheckBox roundTripCheck = (CheckBox) view.findViewById(R.id.fragment_train_round_trip);

        roundTripCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Unchecking does not clear a return timestamp picked earlier. Only the flag
                // changes, and the flag alone decides whether return dates are checked and
                // requested.
                searchInfo.setTwoWay(isChecked);
                returnDateViewContainer.setVisibility(isChecked ? View.VISIBLE : View.GONE);
                dateSeparator.setVisibility(!isChecked ? View.GONE : View.VISIBLE);
            }
        });

        // Request code 120: date picker
        view.findViewById(R.id.fragment_train_date_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both dates are rebuilt from the stored timestamps in the current calendar. The
                // picker then opens on what is already chosen.
                boolean isPersian = calendarHelper.getCalendarType() == RangeDateAdapter.CalendarType.PERSIAN;
                MBDate selectedStartDate = dateTool.fromTimestamp(searchInfo.getDepartDateTimeStamp(),
                        isPersian
                                ? MBDateTool.EDateCalendar.PERSIAN
                                : MBDateTool.EDateCalendar.GREGORIAN,
                        true);
                MBDate selectedEndDate = dateTool.fromTimestamp(searchInfo.getReturnDateTimeStamp(), isPersian
                        ? MBDateTool.EDateCalendar.PERSIAN
                        : MBDateTool.EDateCalendar.GREGORIAN, true);
                Intent intent = new Intent(getContext(), RangeDatePickerActivity.class);
                intent.putExtra("mRangeMode", searchInfo.isTwoWay());
                intent.putExtra("isPersian", isPersian);
                intent.putExtra("mMultiLanguage", true);
                intent.putExtra("mFlightMode", true);
                // In range mode the picker gets a start and an end date. Otherwise it gets one
                // date. onActivityResult reads the same extra names back, based on the same
                // isTwoWay flag.
                if (searchInfo.isTwoWay()) {
                    intent.putExtra("mSelectedStartDate", selectedStartDate);
                    intent.putExtra("mSelectedEndDate", selectedEndDate);
                } else {
                    intent.putExtra("mSelectedDate", selectedStartDate);
                }
                startActivityForResult(intent, 120);
            }
        });

        adultCountView = (TextView) view.findViewById(R.id.fragment_train_adult);
        // The shown counts start from the defaults in TrainSearchInfo, not from the option lists.
        adultCountView.setText(searchInfo.getnAdults() + "");
        childCountView = (TextView) view.findViewById(R.id.fragment_train_child);
        childCountView.setText(searchInfo.getnChilds() + "");
        infantCountView = (TextView) view.findViewById(R.id.fragment_train_infant);
        infantCountView.setText(searchInfo.getnInfants() + "");

        // The popups use container.getContext(), so container must not be null here.
        final ListPopupWindow adultPopUp = new ListPopupWindow(container.getContext());
        adultPopUp.setAdapter(new IntegerListAdapter(container.getContext(), adultOptions));
        adultPopUp.setModal(true);
        adultPopUp.setAnchorView(adultCountView);
        adultPopUp.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The clicked position indexes the same list given to the adapter, so the label
                // and the stored count always match. For example, position 2 in childOptions gives
                // 2.
                adultCountView.setText(adultOptions.get(position) + "");
                searchInfo.setnAdults(adultOptions.get(position));
                adultPopUp.dismiss();
            }
        });

        view.findViewById(R.id.fragment_train_adult_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adultPopUp.show();

            }
        });

        final ListPopupWindow childPopUp = new ListPopupWindow(container.getContext());
        childPopUp.setAdapter(new IntegerListAdapter(container.getContext(), childOptions));
        childPopUp.setModal(true);
        childPopUp.setAnchorView(childCountView);
        childPopUp.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                childCountView.setText(childOptions.get(position) + "");
                searchInfo.setnChilds(childOptions.get(position));
                childPopUp.dismiss();
            }
        });

        view.findViewById(R.id.fragment_train_child_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                childPopUp.show();

            }
        });

        final ListPopupWindow infantPopUp = new ListPopupWindow(container.getContext());
        infantPopUp.setAdapter(new IntegerListAdapter(container.getContext(), infantOptions));
        infantPopUp.setModal(true);
        infantPopUp.setAnchorView(infantCountView);
        infantPopUp.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                infantCountView.setText(infantOptions.get(position) + "");
                searchInfo.setnInfants(infantOptions.get(position));
                infantPopUp.dismiss();
            }
        });

        view.findViewById(R.id.fragment_train_infant_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                infantPopUp.show();

            }
        });

        // Each new form starts as a mixed wagon.
        searchInfo.setPassengerType(ir.Branerex.App.train.object.TrainSearchInfo.PassengerType.MIX);
        passengersTypeView.setText(getString(R.string.mix_wagon));

        view.findViewById(R.id.fragment_train_passengers_type_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final PassengerTypeDialog dialog = new PassengerTypeDialog(getContext());
                dialog.show();
                dialog.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        dialog.dismiss();
                        passengersTypeView.setText(dialog.getListView().getAdapter().getItem(position).toString());
                        // The list position is zero-based, but the enum values looked up start at
                        // 1. So the first row maps to value 1, the second to 2, and so on.
                        searchInfo.setPassengerType(ir.Branerex.App.train.object.TrainSearchInfo.PassengerType.getEnumByValue(position + 1));
                    }
                });
            }
        });

        // The check box starts from the value in searchInfo, and each toggle writes straight back
        // to it.
        exclusiveWagonCheck.setChecked(searchInfo.isExclusiveWagon());
        exclusiveWagonCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                searchInfo.setExclusiveWagon(isChecked);
            }
        });

        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checks run in order and each failing one overwrites errorMessage. If several
                // fail, only the message of the last failing check is shown. For example, a
                // missing source with more than six passengers shows the six-seat message.
                boolean hasError = false;
                String errorMessage = "";
                if (searchInfo.getmSourceName() == null || searchInfo.getmSourceName().equals("")) {
                    hasError = true;
                    errorMessage = getString(R.string.message_select_source);
                } else if (searchInfo.getmDestinationName() == null || searchInfo.getmDestinationName().equals("")) {
                    hasError = true;
                    errorMessage = getString(R.string.message_select_destination);
                } else if (searchInfo.getDepartDateTimeStamp() == 0) {
                    hasError = true;
                    errorMessage = getString(R.string.message_select_depart);
                }

                if (searchInfo.isTwoWay()) {
                    if (searchInfo.getReturnDateTimeStamp() == 0) {
                        hasError = true;
                        errorMessage = getString(R.string.message_select_return);
                    }

                    // With round trip on and no return date, the return timestamp is 0, so any
                    // depart timestamp above 0 also fails here. The date-order message then
                    // replaces the missing-return one. A return equal to the depart time is also
                    // rejected.
                    if (searchInfo.getDepartDateTimeStamp() >= searchInfo.getReturnDateTimeStamp()) {
                        hasError = true;
                        errorMessage = getString(R.string.message_select_check_in_out_date);
                    }
                }

                // The three popups each allow up to 6, but the combined count from
                // getPassengersCount is checked against 6 here.
                if (searchInfo.getPassengersCount() > 6) {
                    hasError = true;
                    errorMessage = getString(R.string.message_reserve_six_seats_in_day);
                }

                if (hasError) {
                    // The message goes to MainActivity's static coordinatorLayout, not to this
                    // fragment's view.
                    Snackbar.make(MainActivity.coordinatorLayout, errorMessage, Snackbar.LENGTH_SHORT).show();
                } else {
                    Intent intentTrain = new Intent(getContext(), TrainsList.class);
                    // The calendar type is set again before sending, because a date pick may have
                    // changed the saved type since the form was built.
                    searchInfo.setCalendarType(calendarHelper.getCalendarType());
                    intentTrain.putExtra("searchInfo", searchInfo);
                    startActivity(intentTrain);
                }
            }
        });

        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results other than RESULT_OK are ignored, so a cancelled picker leaves the earlier state
        // unchanged.
        if(resultCode == Activity.RESULT_OK){
            if (requestCode == 120) {
                RangeDateAdapter.CalendarType type;
                // The extras read here must match the mode the picker was opened in. Toggling
                // round trip while the picker is open would make these names differ from the ones
                // that were sent.
                if (searchInfo.isTwoWay()) {
                    MBDate departDate = (MBDate) data.getSerializableExtra("mSelectedStartDate");
                    MBDate returnDate = (MBDate) data.getSerializableExtra("mSelectedEndDate");
                    departDateView.setText(departDate.getFullDate(dateTool,false,true,false));
                    returnDateView.setText(returnDate.getFullDate(dateTool,false,true,false));
                    searchInfo.setDepartDateTimeStamp(dateTool.toTimestamp(departDate));
                    searchInfo.setReturnDateTimeStamp(dateTool.toTimestamp(returnDate));
                    // The calendar of the returned date becomes the saved preference. Any
                    // non-Persian calendar counts as Gregorian. Saving it makes later defaults and
                    // picker launches use the same calendar.
                    type = departDate.getCalendar() != MBDateTool.EDateCalendar.PERSIAN
                            ? RangeDateAdapter.CalendarType.GREGORIAN
                            : RangeDateAdapter.CalendarType.PERSIAN;
                } else {
                    MBDate date = (MBDate) data.getSerializableExtra("mSelectedDate");
                    departDateView.setText(date.getFullDate(dateTool,false,true,false));
                    searchInfo.setDepartDateTimeStamp(dateTool.toTimestamp(date));
                    type = date.getCalendar() != MBDateTool.EDateCalendar.PERSIAN
                            ? RangeDateAdapter.CalendarType.GREGORIAN
                            : RangeDateAdapter.CalendarType.PERSIAN;
                }
                calendarHelper.setCalendarType(type);
                calendarHelper.save();
            }
            else if(requestCode == 13){
                City city = (City) data.getSerializableExtra(TrainMainActivity.selectedCityKey);
                // Any target type other than "source" fills the destination. Picked cities show
                // getName, while cities from the arguments show getTitle.
                if(data.getStringExtra(TrainMainActivity.cityTargetTypeKey).equals("source")) {
                    sourceView.setText(city.getName());
                    // The id from the picker must parse as an int, the same as the ids from the
                    // arguments.
                    searchInfo.setmSourceId(Integer.parseInt(city.getId()));
                    searchInfo.setmSourceName(city.getName());
                }
                else{
                    destinationView.setText(city.getName());
                    searchInfo.setmDestinationId(Integer.parseInt(city.getId()));
                    searchInfo.setmDestinationName(city.getName());

                }
            }
        }

    }

    @Override
    public void onAttach(Context context) {
        FragmentActivity activity = (FragmentActivity) context;
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    // Swaps the selected source and destination
    public void swapLocations(Intent intent) {
        // A swap needs both names set and different from each other. Otherwise a toast explains
        // why and nothing changes. Names are compared, not ids.
        if (searchInfo.getmSourceName() == null || searchInfo.getmSourceName().equals("")) {
            Toast.makeText(getContext(), getString(R.string.message_select_source), Toast.LENGTH_SHORT).show();
        } else if (searchInfo.getmDestinationName() == null || searchInfo.getmDestinationName().equals("")) {
            Toast.makeText(getContext(), getString(R.string.message_select_destination), Toast.LENGTH_SHORT).show();
        } else if (searchInfo.getmSourceName().equals(searchInfo.getmDestinationName())) {
            Toast.makeText(getContext(), getString(R.string.message_select_different_source_destination), Toast.LENGTH_SHORT).show();
        } else {
            // The source text and name are saved first, so they survive being overwritten by the
            // destination values. The ids are then swapped the same way through tempSourceId,
            // which keeps label, name and id in step on both sides.
            CharSequence tempSource = sourceView.getText();
            String tempSourceName = searchInfo.getmSourceName();
            sourceView.setText(destinationView.getText());
            searchInfo.setmSourceName(searchInfo.getmDestinationName());
            destinationView.setText(tempSource);
            searchInfo.setmDestinationName(tempSourceName);
            int tempSourceId = searchInfo.getmSourceId();
            searchInfo.setmSourceId(searchInfo.getmDestinationId());
            searchInfo.setmDestinationId(tempSourceId);
        }
    }

}
