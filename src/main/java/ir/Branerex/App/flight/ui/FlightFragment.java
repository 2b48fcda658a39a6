/*
 * Collects the inputs for a flight search (source and destination cities, one departure date,
 * passenger counts and cabin class) into one FlightSearchInfo, then opens the results screen.
 * onCreateView first rebuilds that state through initSearchInfo and then wires every view. The
 * city and date pickers are separate activities, and their results come back through
 * onActivityResult, which writes into the same searchInfo and text views. The three passenger
 * popups share mutable choice lists that each selection rebuilds, and the search button checks the
 * whole state before it starts FlightsList with searchInfo as an extra.
 */
package ir.Branerex.App.flight.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v7.widget.ListPopupWindow;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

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
import ir.Branerex.App.ui.dialog.rangedatepicker.RangeDateAdapter;
import ir.Branerex.App.ui.dialog.rangedatepicker.RangeDatePickerActivity;
import ir.Branerex.App.ui.global.MainActivity;
import ir.Branerex.App.ui.picker.FlightClassDialog;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class FlightFragment extends Fragment {

    /**
     * The single search state that every handler reads and writes. initSearchInfo replaces it on
     * each onCreateView, so selections do not survive view recreation.
     */
    FlightSearchInfo searchInfo;
    /**
     * Calendar preference that decides whether dates are built and shown in Persian or Gregorian
     * form. A date picked in the picker activity is saved back into it.
     */
    CalendarSettings calendarPrefs;
    MBDateTool dateTool = new MBDateTool();
    public TextView dateView, sourceView, destinationView, adultsView, childrenView, infantsView;
    ImageButton localButton;
    MyButton searchButton, modernSearchButton;
    TextView flightClassView;
    /**
     * These exact list instances are handed to the popup adapters, so the click handlers clear and
     * refill them in place instead of assigning new lists.
     */
    public ArrayList<Integer> adultChoices, childChoices, infantChoices;

    private Intent pendingIntent;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Must run before the date is formatted below, because it creates both searchInfo and
        // calendarPrefs; without it those fields would be null.
        initSearchInfo();
        View view = inflater.inflate(R.layout.fragment_flight, container, false);

        // When provider_code is "AIDAFLY", the two button ids swap roles so that searchButton
        // binds to the modern view. In either case the other button is hidden next, and only
        // searchButton gets a click listener.
        if (getContext().getString(R.string.provider_code).equals("AIDAFLY")) {
            searchButton = (MyButton) view.findViewById(R.id.fragment_modern_flight_search);
            modernSearchButton = (MyButton) view.findViewById(R.id.fragment_flight_search);
        } else {
            searchButton = (MyButton) view.findViewById(R.id.fragment_flight_search);
            modernSearchButton = (MyButton) view.findViewById(R.id.fragment_modern_flight_search);
        }

        modernSearchButton.setVisibility(View.GONE);

        dateView = (TextView) view.findViewById(R.id.fragment_flight_date);
        localButton = (ImageButton) view.findViewById(R.id.button_flight_local);
        localButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                swapCities(pendingIntent);
            }
        });
        // Turns the default departure timestamp into an MBDate in the preferred calendar so the
        // date label matches that calendar.
        MBDate departCalendar = dateTool.fromTimestamp(searchInfo.getDepartDateTimeStamp(), calendarPrefs.getCalendarType() == RangeDateAdapter.CalendarType.PERSIAN ? MBDateTool.EDateCalendar.PERSIAN : MBDateTool.EDateCalendar.GREGORIAN, true);
        dateView.setText(departCalendar.getFullDate(dateTool, false, true, false));
        sourceView = (TextView) view.findViewById(R.id.fragment_flight_source);
        sourceView.setHint(getString(R.string.source));
        destinationView = (TextView) view.findViewById(R.id.fragment_flight_destination);
        destinationView.setHint(getString(R.string.destination));

        // Starting ranges before any selection. Children 0–8 equals nine minus one adult, and
        // infants 0–1 is at most one per adult.
        adultChoices = new ArrayList<>(Arrays.asList(1, 2, 3, 4, 5, 6, 7, 8, 9));
        childChoices = new ArrayList<>(Arrays.asList(0, 1, 2, 3, 4, 5, 6, 7, 8));
        infantChoices = new ArrayList<>(Arrays.asList(0, 1));

        // The arguments are optional. When they are present, jsonParam is stored whole via setJson
        // and then parsed. A missing "source" or "destination" key throws JSONException, which is
        // only printed, so both cities stay unset and the views keep their hints.
        Bundle args = getArguments();
        boolean hasArgument = args != null;
        if (hasArgument) {
            searchInfo.setJson(args.getSerializable("jsonParam").toString());
            JSONObject jsonObject;
            try {
                jsonObject = new JSONObject(args.getSerializable("jsonParam").toString());
                String sourceCode = jsonObject.getString("source");
                String destinationCode = jsonObject.getString("destination");

                // Scans every known code, so the source and the destination can each be matched in
                // the same pass. A code not found in the map leaves that side unset.
                for (String code : Splash.flightCitiesByCode.keySet()) {
                    if (code.equals(sourceCode)) {
                        searchInfo.setSourceCity(Splash.flightCitiesByCode.get(code));
                        // The city title is used as the name of a string resource in this package,
                        // so each matched title must name an existing string for getString to
                        // succeed.
                        int textId = getResources().getIdentifier(Splash.flightCitiesByCode.get(code).getTitle(), "string", getContext().getPackageName());
                        String text = getString(textId);
                        sourceView.setText(text);
                    }
                    if (code.equals(destinationCode)) {
                        searchInfo.setDestinationCity(Splash.flightCitiesByCode.get(code));
                        int textId = getResources().getIdentifier(Splash.flightCitiesByCode.get(code).getTitle(), "string", getContext().getPackageName());
                        String text = getString(textId);
                        destinationView.setText(text);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        adultsView = (TextView) view.findViewById(R.id.fragment_flight_adult);
        // Concatenating with "" turns the int count into text for the TextView.
        adultsView.setText("" + searchInfo.getnAdults());
        childrenView = (TextView) view.findViewById(R.id.fragment_flight_child);
        childrenView.setText("" + searchInfo.getnChilds());
        infantsView = (TextView) view.findViewById(R.id.fragment_flight_infant);
        infantsView.setText("" + searchInfo.getnInfants());

        // Each count view gets a modal popup anchored to it and backed by its choice list.
        final ListPopupWindow adultPopup = new ListPopupWindow(container.getContext());
        adultPopup.setAdapter(new IntegerListAdapter(container.getContext(), adultChoices));
        adultPopup.setModal(true);
        adultPopup.setAnchorView(adultsView);
        adultPopup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                adultsView.setText("" + String.valueOf(adultChoices.get(position)));
                searchInfo.setnAdults(adultChoices.get(position));
                adultPopup.dismiss();
                childChoices.clear();
                // Children choices become 0 to (9 − adults). For example, picking 4 adults gives
                // children 0–5.
                for (int i = 0; i <= 9 - searchInfo.getnAdults(); i++) {
                    childChoices.add(i);
                }

                infantChoices.clear();
                // Infant choices become 0 to the adult count. For example, 2 adults gives 0, 1, 2.
                for (int i = 0; i <= searchInfo.getnAdults(); i++) {
                    infantChoices.add(i);
                }

                // Only an exact total of nine is matched here; a total above nine is left to the
                // search button's check.
                if (searchInfo.getnAdults() + searchInfo.getnChilds() == 9) {
                    searchInfo.setnChilds(9 - searchInfo.getnAdults());
                    childrenView.setText("" + searchInfo.getnChilds());
                }
                // Lowers the infant count to the new adult count. For example, going from 3 adults
                // to 1 adult with 2 infants leaves 1 infant.
                if (searchInfo.getnInfants() > searchInfo.getnAdults()) {
                    searchInfo.setnInfants(searchInfo.getnAdults());
                    infantsView.setText("" + searchInfo.getnInfants());
                }
            }
        });
        view.findViewById(R.id.fragment_flight_adult_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adultPopup.show();
            }
        });

        final ListPopupWindow childPopup = new ListPopupWindow(container.getContext());
        childPopup.setAdapter(new IntegerListAdapter(container.getContext(), childChoices));
        childPopup.setModal(true);
        childPopup.setAnchorView(childrenView);
        childPopup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                childrenView.setText("" + String.valueOf(childChoices.get(position)));
                searchInfo.setnChilds(childChoices.get(position));
                childPopup.dismiss();

                adultChoices.clear();
                // Adult choices become 1 to (9 − children). For example, 3 children gives adults
                // 1–6. Infant choices are not rebuilt here, because they depend only on adults.
                for (int i = 1; i <= 9 - searchInfo.getnChilds(); i++) {
                    adultChoices.add(i);
                }

                if (searchInfo.getnAdults() + searchInfo.getnChilds() == 9) {
                    searchInfo.setnAdults(9 - searchInfo.getnChilds());
                    adultsView.setText("" + searchInfo.getnAdults());
                }
            }
        });
        view.findViewById(R.id.fragment_flight_child_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                childPopup.show();
            }
        });

        final ListPopupWindow infantPopup = new ListPopupWindow(container.getContext());
        infantPopup.setAdapter(new IntegerListAdapter(container.getContext(), infantChoices));
        infantPopup.setModal(true);
        infantPopup.setAnchorView(infantsView);
        infantPopup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                infantsView.setText("" + String.valueOf(infantChoices.get(position)));
                // An infant pick only stores the value; no other list or count depends on it.
                searchInfo.setnInfants(infantChoices.get(position));
                infantPopup.dismiss();
            }
        });
        view.findViewById(R.id.fragment_flight_infant_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                infantPopup.show();
            }
        });

        view.findViewById(R.id.fragment_flight_date_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the picker in single-date mode with the current departure date
                // preselected. The result returns under request code 120.
                boolean isPersian = calendarPrefs.getCalendarType() == RangeDateAdapter.CalendarType.PERSIAN;
                MBDate currentCalendar = dateTool.fromTimestamp(searchInfo.getDepartDateTimeStamp(), isPersian ? MBDateTool.EDateCalendar.PERSIAN : MBDateTool.EDateCalendar.GREGORIAN, true);
                Intent intent = new Intent(getContext(), RangeDatePickerActivity.class);
                intent.putExtra("mRangeMode", false);
                intent.putExtra("isPersian", isPersian);
                intent.putExtra("mMultiLanguage", true);
                intent.putExtra("mSelectedDate", currentCalendar);
                FlightFragment.this.startActivityForResult(intent, 120);
            }
        });

        view.findViewById(R.id.fragment_flight_source_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The source and destination pickers share request code 13. The "source" or
                // "destination" tag passed under TYPE_KEY is what onActivityResult later reads
                // back to tell them apart.
                Intent intent = new Intent(getContext(), FlightSearch.class);
                intent.putExtra(FlightSearch.TYPE_KEY, "source");
                FlightFragment.this.startActivityForResult(intent, 13);
            }
        });

        view.findViewById(R.id.fragment_flight_destination_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), FlightSearch.class);
                intent.putExtra(FlightSearch.TYPE_KEY, "destination");
                FlightFragment.this.startActivityForResult(intent, 13);
            }
        });

        flightClassView = (TextView) view.findViewById(R.id.fragment_flight_foreign_flightclass);
        View flightClassContainer = view.findViewById(R.id.fragment_flight_foreign_flightclass_view);
        // Only the label defaults to the economic text; searchInfo keeps whatever class
        // FlightSearchInfo starts with until the user picks one.
        flightClassView.setText(getString(R.string.economic));
        flightClassContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final FlightClassDialog flightClassDialog = new FlightClassDialog(getContext());
                flightClassDialog.show();
                flightClassDialog.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        flightClassDialog.dismiss();
                        flightClassView.setText(flightClassDialog.getListView().getAdapter().getItem(position).toString());
                        // Zero-based list positions map to one-based enum values. For example,
                        // tapping the third row looks up value 3.
                        searchInfo.setFlightClass(FlightSearchInfo.FlightClass.getEnumByValue(position + 1));
                    }
                });
            }
        });

        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The else-if chain reports only the first missing or clashing field, in this
                // order: source, destination, same city, date. The seat checks below run
                // afterwards and overwrite that message.
                boolean hasWarning = false;
                String warningText = "";
                if (searchInfo.getSourceCity() == null || searchInfo.getSourceCity().getId().equals("")) {
                    warningText = getString(R.string.message_select_source);
                    hasWarning = true;
                } else if (searchInfo.getDestinationCity() == null || searchInfo.getDestinationCity().getId().equals("")) {
                    warningText = getString(R.string.message_select_destination);
                    hasWarning = true;
                } else if (searchInfo.getSourceCity().getId().equals(searchInfo.getDestinationCity().getId())) {
                    warningText = getString(R.string.message_select_different_source_destination);
                    hasWarning = true;
                } else if (searchInfo.getDepartDateTimeStamp() == 0) {
                    warningText = getString(R.string.message_select_depart);
                    hasWarning = true;
                }

                // Adults plus children may not exceed nine. For example, 6 adults and 4 children
                // blocks the search even if everything else is valid.
                if (searchInfo.getnAdults() + searchInfo.getnChilds() > 9) {
                    hasWarning = true;
                    warningText = getString(R.string.message_reserve_nine_seats_in_day);
                }
                if (searchInfo.getnAdults() + searchInfo.getnChilds() > 9 && searchInfo.getnInfants() > 0 && searchInfo.getnInfants() > searchInfo.getnAdults()) {
                    hasWarning = true;
                    warningText = getString(R.string.message_reserve_nine_seats_in_day);
                }

                if (hasWarning) {
                    // The Snackbar attaches to MainActivity's static coordinatorLayout rather than
                    // to this fragment's view.
                    Snackbar.make(MainActivity.coordinatorLayout, warningText, Snackbar.LENGTH_SHORT).show();
                } else {
                    Intent intent = new Intent(getContext(), FlightsList.class);
                    // The calendar type is copied just before launch, so a preference changed by a
                    // date pick after initSearchInfo ran is still carried to the results screen.
                    searchInfo.setCalendarType(calendarPrefs.getCalendarType());
                    intent.putExtra("searchInfo", searchInfo);
                    FlightFragment.this.startActivity(intent);
                }
            }
        });
        return view;
    }

    // Request code 120 returns the picked date, 13 returns the picked city.
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled pickers change nothing. For an OK result, data is read without a null check.
        if (resultCode != Activity.RESULT_OK)
            return;
        if (requestCode == 120) {
            MBDate selectedCalendar = (MBDate) data.getSerializableExtra("mSelectedDate");
            // The calendar of the picked date becomes the saved preference, so later defaults and
            // the date label follow the user's last choice.
            RangeDateAdapter.CalendarType calendarType = selectedCalendar.getCalendar() == MBDateTool.EDateCalendar.PERSIAN ? RangeDateAdapter.CalendarType.PERSIAN : RangeDateAdapter.CalendarType.GREGORIAN;
            dateView.setText(selectedCalendar.getFullDate(dateTool, false, true, false));
            // The picked date is stored as a timestamp, which is the form the date check and
            // initSearchInfo both use.
            searchInfo.setDepartDateTimeStamp(dateTool.toTimestamp(selectedCalendar));
            calendarPrefs.setCalendarType(calendarType);
            calendarPrefs.save();
        } else if (requestCode == 13) {
            City city = (City) data.getSerializableExtra(FlightMainActivity.selectedCityKey);
            String citySelectorType = data.getStringExtra(FlightMainActivity.cityTargetTypeKey);

            // Any tag other than "source" is treated as destination. The label here comes from
            // getName, while the argument path in onCreateView uses the title resource.
            if (citySelectorType.equals("source")) {
                sourceView.setText(city.getName());
                searchInfo.setSourceCity(city);
            } else {
                destinationView.setText(city.getName());
                searchInfo.setDestinationCity(city);
            }
        }
    }

    /**
     * Runs the same three city checks as the search button, but reports them with a Toast. Only
     * when both cities are set and different are the labels and the cities exchanged together, so
     * the views and searchInfo stay in step.
     */
    public void swapCities(Intent intent) {
        if (searchInfo.getSourceCity() == null || searchInfo.getSourceCity().getId().equals("")) {
            String warningText = getString(R.string.message_select_source);
            Toast.makeText(getContext(), warningText, Toast.LENGTH_SHORT).show();
        } else if (searchInfo.getDestinationCity() == null || searchInfo.getDestinationCity().getId().equals("")) {
            String warningText = getString(R.string.message_select_destination);
            Toast.makeText(getContext(), warningText, Toast.LENGTH_SHORT).show();
        } else if (searchInfo.getSourceCity().getId().equals(searchInfo.getDestinationCity().getId())) {
            String warningText = getString(R.string.message_select_different_source_destination);
            Toast.makeText(getContext(), warningText, Toast.LENGTH_SHORT).show();
        } else {
            // The source label and city are held in locals before being overwritten, so they can
            // then be written to the destination side.
            CharSequence temp = sourceView.getText();
            City tempCity = searchInfo.getSourceCity();
            sourceView.setText(destinationView.getText());
            searchInfo.setSourceCity(searchInfo.getDestinationCity());
            destinationView.setText(temp);
            searchInfo.setDestinationCity(tempCity);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Builds a new search state with LOCAL scope and a default departure date from dateTool,
     * created in the calendar the preferences currently name. The timestamp is what the rest of
     * the class reads.
     */
    public void initSearchInfo() {
        searchInfo = new FlightSearchInfo(Types.ScopeType.LOCAL);
        calendarPrefs = new CalendarSettings(getContext());

        MBDate departDate = calendarPrefs.getCalendarType() == RangeDateAdapter.CalendarType.PERSIAN ? dateTool.getPersianDate(6, 0) : dateTool.getGregorianDate(6, 0);

        searchInfo.setDepartDateTimeStamp(dateTool.toTimestamp(departDate));
        // The calendar type is set here too, so searchInfo carries one even before any date pick.
        searchInfo.setCalendarType(calendarPrefs.getCalendarType());
    }
}
