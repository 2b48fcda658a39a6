/*
 * Builds the international flight search form and keeps a FlightSearchInfo in step with what the
 * user picks. onCreateView inflates the layout, seeds the depart date and passenger counts, and
 * wires each row to a popup, a dialog or a child activity. City and date picks come back through
 * onActivityResult under request codes 13 and 120, and are written both to the text views and to
 * searchInfo. The passenger popups share the three count lists, so choosing adults rebuilds the
 * child and infant choices, and choosing children rebuilds the adult choices. The search button
 * validates searchInfo and either shows a Snackbar or starts FlightsList with it.
 */
package ir.Branerex.App.flight.ui;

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

public class FlightForeignFragment extends Fragment {

    private Intent pendingIntent;

    /**
     * These text views show the values held in searchInfo; onActivityResult and swapCities update
     * each one together with its matching searchInfo field.
     */
    public TextView sourceText, destinationText, departDateText, returnDateText;
    public TextView adultsText, childrenText, infantsText;

    /**
     * Holds every choice the search button checks and sends; a fresh international instance
     * replaces it each time the view is created.
     */
    FlightSearchInfo searchInfo;
    MBDateTool dateTool = new MBDateTool();
    CalendarSettings calendarSelector;
    /**
     * Option lists behind the three passenger popups. The popup adapters are built on these same
     * list objects, and the item listeners clear and refill them in place to narrow the choices.
     */
    public ArrayList<Integer> adultCounts, childCounts, infantCounts;
    /**
     * Only searchButton gets a click listener; hiddenSearchButton is the layout's other search
     * button and is set to GONE.
     */
    MyButton searchButton, hiddenSearchButton;
    ImageButton swapButton;
    TextView flightClassText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Called at the start of onCreateView, so a recreated view starts from an empty international
     * search rather than the earlier picks.
     */
    private void initSearchInfo() {
        searchInfo = new FlightSearchInfo(Types.ScopeType.INTERNATIONAL);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        initSearchInfo();

        View v = inflater.inflate(R.layout.fragment_flight_foreign, container, false);

        // The layout holds two search buttons. One particular provider code makes the modern-named
        // button active, and any other code uses the plain one; the unused button is hidden just
        // below.
        if(getContext().getString(R.string.provider_code).equals("AIDAFLY")) {
            searchButton = (MyButton) v.findViewById(R.id.fragment_modern_flight_foreign_search);
            hiddenSearchButton = (MyButton) v.findViewById(R.id.fragment_flight_foreign_search);
        } else {
            searchButton = (MyButton) v.findViewById(R.id.fragment_flight_foreign_search);
            hiddenSearchButton = (MyButton) v.findViewById(R.id.fragment_modern_flight_foreign_search);
        }
        hiddenSearchButton.setVisibility(View.GONE);

        departDateText = (TextView) v.findViewById(R.id.fragment_flight_foreign_date);
        swapButton = (ImageButton) v.findViewById(R.id.button_flight_forein_local);
        swapButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                swapCities(pendingIntent);
            }
        });

        // The depart date starts from the date tool in whichever calendar is saved in the
        // settings. The same calendar type is stored on searchInfo so that a search carries it
        // even if no date is picked.
        calendarSelector = new CalendarSettings(getContext());
        MBDate todayDate = null;
        if (calendarSelector.getCalendarType() == RangeDateAdapter.CalendarType.PERSIAN) {
            todayDate = dateTool.getPersianDate(6, 0);
        } else {
            todayDate = dateTool.getGregorianDate(6, 0);
        }
        searchInfo.setDepartDateTimeStamp(dateTool.toTimestamp(todayDate));
        searchInfo.setCalendarType(calendarSelector.getCalendarType());

        departDateText.setText(todayDate.getFullDate(dateTool, false, true, false));
        returnDateText = (TextView) v.findViewById(R.id.fragment_flight_foreign_return_date);

        final View returnDateView = v.findViewById(R.id.fragment_flight_foreign_return_date_view);
        final View dateSeparator = v.findViewById(R.id.fragment_flight_foreign_date_separator);
        // The return date row and its separator start hidden because a new search is one-way until
        // the round-trip box is checked.
        returnDateView.setVisibility(View.GONE);
        dateSeparator.setVisibility(View.GONE);

        CheckBox checkBox = (CheckBox) v.findViewById(R.id.fragment_flight_foreign_round_trip);
        // Toggling round trip changes both the row visibility and searchInfo's twoWay flag. The
        // date picker and the search checks read that flag, so a later date pick opens in range
        // mode only if the box is checked at that moment.
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                searchInfo.setTwoWay(isChecked);
                returnDateView.setVisibility(isChecked ? View.VISIBLE : View.GONE);
                dateSeparator.setVisibility(isChecked ? View.VISIBLE : View.GONE);
            }
        });

        sourceText = (TextView) v.findViewById(R.id.fragment_flight_foreign_source);
        sourceText.setHint(getString(R.string.source));
        destinationText = (TextView) v.findViewById(R.id.fragment_flight_foreign_destination);
        destinationText.setHint(getString(R.string.destination));

        // Starting choices are 1 to 9 adults, 0 to 8 children and 0 or 1 infant; the popup
        // listeners narrow them as counts change.
        adultCounts = new ArrayList<>(Arrays.asList(1, 2, 3, 4, 5, 6, 7, 8, 9));
        childCounts = new ArrayList<>(Arrays.asList(0, 1, 2, 3, 4, 5, 6, 7, 8));
        infantCounts = new ArrayList<>(Arrays.asList(0, 1));

        adultsText = (TextView) v.findViewById(R.id.fragment_flight_foreign_adult);
        adultsText.setText("" + searchInfo.getnAdults());
        childrenText = (TextView) v.findViewById(R.id.fragment_flight_foreign_child);
        childrenText.setText("" + searchInfo.getnChilds());
        infantsText = (TextView) v.findViewById(R.id.fragment_flight_foreign_infant);
        infantsText.setText("" + searchInfo.getnInfants());

        // Each passenger popup is anchored to its count text and opens when the user clicks the
        // surrounding row view.
        final ListPopupWindow adultsPopup = new ListPopupWindow(container.getContext());
        adultsPopup.setAdapter(new IntegerListAdapter(container.getContext(), adultCounts));
        adultsPopup.setModal(true);

        adultsPopup.setAnchorView(adultsText);
        adultsPopup.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // i is an index into adultCounts as currently filled, not the count itself; the
                // adapter shows the same list, so the index maps to the value the user saw.
                adultsText.setText("" + String.valueOf(adultCounts.get(i)));
                searchInfo.setnAdults(adultCounts.get(i));
                adultsPopup.dismiss();

                // Children are limited so that adults plus children stay within nine, and infants
                // to at most one per adult. For 3 adults, childCounts becomes 0 to 6 and
                // infantCounts becomes 0 to 3.
                childCounts.clear();
                for (int x = 0; x <= 9 - searchInfo.getnAdults(); x++) {
                    childCounts.add(x);
                }

                infantCounts.clear();
                for (int x = 0; x <= searchInfo.getnAdults(); x++) {
                    infantCounts.add(x);
                }

                if ((searchInfo.getnAdults() + searchInfo.getnChilds()) == 9) {
                    searchInfo.setnChilds(9 - searchInfo.getnAdults());
                    childrenText.setText("" + searchInfo.getnChilds());
                }

                // An infant count left over from a larger adult count is cut down. With 2 infants
                // and 1 adult newly chosen, infants become 1 and the text is updated to match.
                if (searchInfo.getnInfants() > searchInfo.getnAdults()) {
                    searchInfo.setnInfants(searchInfo.getnAdults());
                    infantsText.setText("" + searchInfo.getnInfants());
                }

            }
        });

        View adultViewParent = v.findViewById(R.id.fragment_flight_foreign_adult_view);
        adultViewParent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                adultsPopup.show();
            }
        });

        final ListPopupWindow childrenPopup = new ListPopupWindow(container.getContext());
        childrenPopup.setAdapter(new IntegerListAdapter(container.getContext(), childCounts));
        childrenPopup.setModal(true);

        childrenPopup.setAnchorView(childrenText);
        childrenPopup.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Picking children narrows the adult choices to 1 through nine minus the children,
                // so 4 children leave 1 to 5 adults. The infant list is not rebuilt here because
                // its bound depends only on adults.
                childrenText.setText("" + String.valueOf(childCounts.get(i)));
                searchInfo.setnChilds(childCounts.get(i));
                childrenPopup.dismiss();

                adultCounts.clear();
                for (int x = 1; x <= 9 - searchInfo.getnChilds(); x++) {
                    adultCounts.add(x);
                }

                if ((searchInfo.getnAdults() + searchInfo.getnChilds()) == 9) {
                    searchInfo.setnAdults(9 - searchInfo.getnChilds());
                    adultsText.setText("" + searchInfo.getnAdults());
                }
            }
        });

        View childViewParent = v.findViewById(R.id.fragment_flight_foreign_child_view);
        childViewParent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                childrenPopup.show();
            }
        });

        // Infant choices change only through the adult listener, so this listener just records the
        // pick and shows it.
        final ListPopupWindow infantsPopup = new ListPopupWindow(container.getContext());
        infantsPopup.setAdapter(new IntegerListAdapter(container.getContext(), infantCounts));
        infantsPopup.setModal(true);

        infantsPopup.setAnchorView(infantsText);
        infantsPopup.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                infantsText.setText("" + String.valueOf(infantCounts.get(i)));
                searchInfo.setnInfants(infantCounts.get(i));
                infantsPopup.dismiss();
            }
        });

        View infantViewParent = v.findViewById(R.id.fragment_flight_foreign_infant_view);
        infantViewParent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                infantsPopup.show();
            }
        });

        View datePickerParent = v.findViewById(R.id.fragment_flight_foreign_date_view);
        datePickerParent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker is seeded from the stored timestamps, converted into the calendar
                // currently saved in settings, so it opens on the dates already chosen.
                boolean isPersian = calendarSelector.getCalendarType() == RangeDateAdapter.CalendarType.PERSIAN;

                MBDate mSelectedStartDate = dateTool.fromTimestamp(searchInfo.getDepartDateTimeStamp(), isPersian ? MBDateTool.EDateCalendar.PERSIAN : MBDateTool.EDateCalendar.GREGORIAN, true);
                MBDate mSelectedEndDate = dateTool.fromTimestamp(searchInfo.getReturnDateTimeStamp() , isPersian ? MBDateTool.EDateCalendar.PERSIAN : MBDateTool.EDateCalendar.GREGORIAN, true);

                Intent intent = new Intent(getContext(), RangeDatePickerActivity.class);
                // Extras are passed by string key. onActivityResult reads the same
                // mSelectedStartDate, mSelectedEndDate and mSelectedDate keys back, so both sides
                // must use the same names.
                intent.putExtra("mRangeMode", searchInfo.isTwoWay());
                intent.putExtra("isPersian", isPersian);
                intent.putExtra("mMultiLanguage", true);
                intent.putExtra("mFlightMode", true);
                if (searchInfo.isTwoWay()) {
                    intent.putExtra("mSelectedStartDate", mSelectedStartDate);
                    intent.putExtra("mSelectedEndDate", mSelectedEndDate);
                } else {
                    intent.putExtra("mSelectedDate", mSelectedStartDate);
                }

                // Request code 120 routes the picked dates to the date branch of onActivityResult.
                startActivityForResult(intent, 120);
            }
        });

        View sourceViewParent = v.findViewById(R.id.fragment_flight_foreign_source_view);
        sourceViewParent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both city rows open the same search activity with request code 13; only the
                // TYPE_KEY extra marks which field is wanted. onActivityResult reads the target
                // back from cityTargetTypeKey in the result.
                Intent searchActivityIntent = new Intent(getContext(), FlightForeignSearch.class);
                searchActivityIntent.putExtra(FlightSearch.TYPE_KEY, "source");
                startActivityForResult(searchActivityIntent, 13);
            }
        });

        View destinationViewParent = v.findViewById(R.id.fragment_flight_foreign_destination_view);
        destinationViewParent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent searchActivityIntent = new Intent(getContext(), FlightForeignSearch.class);
                searchActivityIntent.putExtra(FlightSearch.TYPE_KEY, "destination");
                startActivityForResult(searchActivityIntent, 13);
            }
        });

        flightClassText = (TextView) v.findViewById(R.id.fragment_flight_foreign_flightclass);
        View flightClassParent = v.findViewById(R.id.fragment_flight_foreign_flightclass_view);
        // Economy is only the label shown at start; searchInfo keeps whatever class
        // FlightSearchInfo holds until the user picks one.
        flightClassText.setText(getString(R.string.economic));

        flightClassParent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final FlightClassDialog flightClassDialog = new FlightClassDialog(getContext());
                flightClassDialog.show();
                // The item listener is set after show(), on the dialog's own list view.
                flightClassDialog.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        flightClassDialog.dismiss();
                        flightClassText.setText(flightClassDialog.getListView().getAdapter().getItem(position).toString());

                        // List positions start at zero while the class values start at one, so the
                        // first row, position 0, maps to value 1.
                        searchInfo.setFlightClass(FlightSearchInfo.FlightClass.getEnumByValue(position + 1));
                    }
                });
            }
        });


        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks run in order and each failing one overwrites errorMessage, so when
                // several fail only the last message is shown. The city and depart checks form one
                // else-if chain, while the passenger and return checks always run.
                String errorMessage = "";
                boolean hasError = false;

                if (searchInfo.getSourceCity() == null || searchInfo.getSourceCity().getId().equals("")) {
                    errorMessage = getString(R.string.message_select_source);
                    hasError = true;
                } else if (searchInfo.getDestinationCity() == null || searchInfo.getDestinationCity().getId().equals("")) {
                    errorMessage = getString(R.string.message_select_destination);
                    hasError = true;
                } else if (searchInfo.getSourceCity().getId().equals(searchInfo.getDestinationCity().getId())) {
                    errorMessage = getString(R.string.message_select_different_source_destination);
                    hasError = true;
                } else if (searchInfo.getSourceCity().getCountryCode().equals("IR") && searchInfo.getDestinationCity().getCountryCode().equals("IR") && !Splash.mergeFlightTab) {
                    errorMessage = getString(R.string.message_select_localflight);
                    hasError = true;
                } else if (searchInfo.getDepartDateTimeStamp() == 0) {
                    errorMessage = getString(R.string.message_select_depart);
                    hasError = true;

                }

                // Adults plus children above nine are refused, matching the nine-seat bound the
                // popups use for their choices.
                if (searchInfo.getnAdults() + searchInfo.getnChilds() > 9) {
                    errorMessage = getString(R.string.message_reserve_nine_seats_in_day);
                    hasError = true;
                }

                if(searchInfo.isTwoWay()) {
                    if (searchInfo.getReturnDateTimeStamp() == 0) {
                        errorMessage = getString(R.string.message_select_return);
                        hasError = true;
                    }

                    // Depart must be strictly earlier than return, so a round trip with equal
                    // timestamps is also refused.
                    if(searchInfo.getDepartDateTimeStamp() >= searchInfo.getReturnDateTimeStamp()) {
                        errorMessage = getString(R.string.message_select_check_in_out_date);
                        hasError = true;
                    }
                }

                if (hasError) {
                    // The Snackbar is attached to MainActivity's static coordinatorLayout rather
                    // than to this fragment's view.
                    Snackbar.make(MainActivity.coordinatorLayout, errorMessage, Snackbar.LENGTH_SHORT).show();
                } else {
                    Intent intent = new Intent(getContext(), FlightsList.class);
                    // The calendar type is copied from settings again because a date pick may have
                    // changed and saved it since the view was created.
                    searchInfo.setCalendarType(calendarSelector.getCalendarType());
                    intent.putExtra("searchInfo", searchInfo);

                    startActivity(intent);
                }
            }
        });

        return v;

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK results are handled; a cancelled pick leaves the fields as they were.
        if (resultCode == Activity.RESULT_OK) {
            if(requestCode == 13){
                City selectedCity = (City) data.getSerializableExtra(FlightMainActivity.selectedCityKey);
                String cityType = data.getStringExtra(FlightMainActivity.cityTargetTypeKey);
                // Any target type other than source is treated as the destination.
                if(cityType.equals("source")) {
                    sourceText.setText((selectedCity).getName());
                    searchInfo.setSourceCity(selectedCity);
                } else {
                    destinationText.setText((selectedCity).getName());
                    searchInfo.setDestinationCity(selectedCity);
                }
            } else if (requestCode == 120) {
                RangeDateAdapter.CalendarType selectedDateCalendar;

                // The branch follows the current twoWay flag, which matches what the picker was
                // told when it opened. The returned dates are stored as timestamps and shown as
                // text.
                if(searchInfo.isTwoWay()) {
                    MBDate mSelectedStartDate = (MBDate) data.getSerializableExtra("mSelectedStartDate");
                    MBDate mSelectedEndDate = (MBDate) data.getSerializableExtra("mSelectedEndDate");

                    departDateText.setText(mSelectedStartDate.getFullDate(dateTool, false, true, false));
                    returnDateText.setText(mSelectedEndDate.getFullDate(dateTool, false, true, false));

                    searchInfo.setDepartDateTimeStamp(dateTool.toTimestamp(mSelectedStartDate));
                    searchInfo.setReturnDateTimeStamp(dateTool.toTimestamp(mSelectedEndDate));

                    // The calendar of the returned date decides the saved calendar: anything other
                    // than PERSIAN is saved as GREGORIAN.
                    selectedDateCalendar = mSelectedStartDate.getCalendar() != MBDateTool.EDateCalendar.PERSIAN ? (RangeDateAdapter.CalendarType.GREGORIAN) : (RangeDateAdapter.CalendarType.PERSIAN);
                } else {
                    MBDate mSelectedDate = (MBDate) data.getSerializableExtra("mSelectedDate");
                    departDateText.setText(mSelectedDate.getFullDate(dateTool, false, true, false));

                    searchInfo.setDepartDateTimeStamp(dateTool.toTimestamp(mSelectedDate));

                    selectedDateCalendar = mSelectedDate.getCalendar() != MBDateTool.EDateCalendar.PERSIAN ? (RangeDateAdapter.CalendarType.GREGORIAN) : (RangeDateAdapter.CalendarType.PERSIAN);
                }

                // Saving makes later date seeds and the next search use the calendar the user last
                // picked in.
                calendarSelector.setCalendarType(selectedDateCalendar);
                calendarSelector.save();
            }

        }
    }

    @Override
    public void onAttach(Context context) {
        final FragmentActivity activity = (FragmentActivity) context;
        super.onAttach(context);
    }

    /**
     * The same source, destination and same-city checks as the search button run first, reported
     * with a Toast instead of a Snackbar.
     */
    public void swapCities(Intent intent) {

        if (searchInfo.getSourceCity() == null || searchInfo.getSourceCity().getId().equals("")) {
            String errorMessage = getString(R.string.message_select_source);
            Toast.makeText(getContext(), errorMessage, Toast.LENGTH_SHORT).show();
        } else if (searchInfo.getDestinationCity() == null || searchInfo.getDestinationCity().getId().equals("")) {
            String errorMessage = getString(R.string.message_select_destination);
            Toast.makeText(getContext(), errorMessage, Toast.LENGTH_SHORT).show();
        } else if (searchInfo.getSourceCity().getId().equals(searchInfo.getDestinationCity().getId())) {
            String errorMessage = getString(R.string.message_select_different_source_destination);
            Toast.makeText(getContext(), errorMessage, Toast.LENGTH_SHORT).show();
        } else {

            // The destination text and city are held before being overwritten, because the source
            // values are copied into destination first. For source A and destination B, the result
            // is source B and destination A.
            CharSequence destText = destinationText.getText();
            City destCity = searchInfo.getDestinationCity();

            destinationText.setText(sourceText.getText());
            searchInfo.setDestinationCity(searchInfo.getSourceCity());

            sourceText.setText(destText);
            searchInfo.setSourceCity(destCity);
        }
    }
}
