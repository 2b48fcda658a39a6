/*
 * Builds a single-date flight search form and keeps one FlightSearchInfo model in step with its
 * views. initDefaults seeds that model with a default depart date and the saved calendar type. An
 * optional "jsonParam" argument can prefill the source and destination cities. Popup lists edit
 * the passenger counts, while separate activities pick the date and the cities; their results come
 * back through onActivityResult, routed by request codes 120 and 13. The search button checks the
 * model and, if it passes, hands it to FlightsList.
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

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class FlightSearchFragment extends Fragment {

    //region View
    public TextView sourceText, destinationText, sourceSubtitle, destinationSubtitle, dateText, adultsText, childrenText, infantsText;
    /**
     * Option lists behind the three passenger popups. The listeners clear and refill these same
     * list objects rather than assigning new ones, so each popup's adapter keeps pointing at the
     * current options.
     */
    public ArrayList<Integer> adultCounts, childCounts, infantCounts;
    ImageButton swapButton;
    MyButton searchButton;
    //endregion

    //region Variable
    private Intent flightIntent;
    /**
     * The one model every listener reads and writes. initDefaults recreates it on each
     * onCreateView, so selections made before the view is rebuilt are discarded.
     */
    FlightSearchInfo searchInfo;
    MBDateTool dateTool = new MBDateTool();
    /**
     * Holds the calendar choice. It is read when the form is set up and written back whenever a
     * date is picked.
     */
    CalendarSettings calendarSettings;
    //endregion

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        // Must come before any view setup, because the date text a few lines below reads both
        // searchInfo and calendarSettings.
        initDefaults();
        View view = inflater.inflate(R.layout.fragment_rubika_flight, container, false);
        searchButton = view.findViewById(R.id.fragment_rubika_flight_search);
        dateText = view.findViewById(R.id.fragment_rubika_flight_date);
        swapButton = view.findViewById(R.id.button_rubika_flight_local);

        swapButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                String message = getString(R.string.change_source_destination);
                Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
                // The toast is shown before the swap is attempted, so it appears even when the
                // swap is refused and a second toast explains why.
                swapSourceDestination(flightIntent);
            }
        });

        // Renders the default depart timestamp in the calendar the user last chose, Persian or
        // Gregorian, so the label matches the date picker.
        MBDate date = dateTool.fromTimestamp(searchInfo.getDepartDateTimeStamp() , calendarSettings.getCalendarType() == RangeDateAdapter.CalendarType.PERSIAN ? MBDateTool.EDateCalendar.PERSIAN : MBDateTool.EDateCalendar.GREGORIAN , true);
        dateText.setText(date.getFullDate(dateTool , false , true , false));

        sourceText = view.findViewById(R.id.fragment_rubika_flight_source1);
        sourceSubtitle = view.findViewById(R.id.fragment_rubika_flight_source2);
        sourceText.setHint(getString(R.string.source));
        destinationText = view.findViewById(R.id.fragment_rubika_flight_destination1);
        destinationSubtitle = view.findViewById(R.id.fragment_rubika_flight_destination2);
        destinationText.setHint(getString(R.string.destination));

        // Starting options assume one adult. Children run 0 to 8 so that adults plus children stay
        // at most 9, and infants run 0 to 1 so that there are never more infants than adults.
        adultCounts = new ArrayList<Integer>(Arrays.asList(1, 2, 3, 4, 5, 6, 7, 8, 9));
        childCounts = new ArrayList<Integer>(Arrays.asList(0, 1, 2, 3, 4, 5, 6, 7, 8));
        infantCounts = new ArrayList<Integer>(Arrays.asList(0, 1));

        int textId = 0;
        Bundle bundle = getArguments();
        if (bundle != null) {

            // The raw JSON text is kept on searchInfo. It is then parsed a second time here only
            // to pull out the source and destination city codes.
            searchInfo.setJson(bundle.getSerializable("jsonParam").toString());
            try {
                JSONObject attributes = new JSONObject(bundle.getSerializable("jsonParam").toString());
                String source = attributes.optString("source");
                String destination = attributes.optString("destination");

                // A single pass over every known city code can match both the source and the
                // destination. The label shown is the string resource named by the city's title,
                // whereas a city picked later shows its name and IATA code instead.
                for (String key : Splash.flightCitiesByCode.keySet()) {
                    if (key.equals(source)) {
                        searchInfo.setSourceCity(Splash.flightCitiesByCode.get(key));
                        textId = getResources().getIdentifier(Splash.flightCitiesByCode.get(key).getTitle(), "string", getContext().getPackageName());
                        sourceText.setText(getString(textId));
                    }
                    if (key.equals(destination)) {
                        searchInfo.setDestinationCity(Splash.flightCitiesByCode.get(key));
                        textId = getResources().getIdentifier(Splash.flightCitiesByCode.get(key).getTitle(), "string", getContext().getPackageName());
                        destinationText.setText(getString(textId));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        adultsText = view.findViewById(R.id.fragment_rubika_flight_adult);
        adultsText.setText(searchInfo.getnAdults() + "");
        childrenText = view.findViewById(R.id.fragment_rubika_flight_child);
        childrenText.setText(searchInfo.getnChilds() + "");
        infantsText = view.findViewById(R.id.fragment_rubika_flight_infant);
        infantsText.setText(searchInfo.getnInfants() + "");

        // The popups are modal and anchored under their count labels. Each one opens when its
        // surrounding row view is tapped.
        final ListPopupWindow adultPopup = new ListPopupWindow(container.getContext());
        adultPopup.setAdapter(new IntegerListAdapter(container.getContext(), adultCounts));
        adultPopup.setModal(true);
        adultPopup.setAnchorView(adultsText);
        adultPopup.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(android.widget.AdapterView<?> parent, View view, int position, long id) {

                adultsText.setText("" + String.valueOf(adultCounts.get(position)));
                searchInfo.setnAdults(adultCounts.get(position));
                adultPopup.dismiss();

                // Rebuilds the child options so the seat total cannot pass 9. For example,
                // choosing 4 adults leaves children 0 to 5.
                childCounts.clear();
                for (int i = 0; i <= 9 - searchInfo.getnAdults(); i++) {
                    childCounts.add(i);
                }
                // Infants are limited to one per adult, so choosing 4 adults gives infant options
                // 0 to 4.
                infantCounts.clear();
                for (int i = 0; i <= searchInfo.getnAdults(); i++) {
                    infantCounts.add(i);
                }

                if (searchInfo.getnAdults() + searchInfo.getnChilds() == 9) {
                    searchInfo.setnChilds(9 - searchInfo.getnAdults());
                    childrenText.setText(searchInfo.getnChilds() + "");
                }
                // Clamps an infant count that is already selected. For example, with 3 infants and
                // the adults lowered to 2, the infant count becomes 2 and its label is updated.
                if (searchInfo.getnInfants() > searchInfo.getnAdults()) {
                    searchInfo.setnInfants(searchInfo.getnAdults());
                    infantsText.setText(searchInfo.getnInfants() + "");
                }
            }
        });
        view.findViewById(R.id.fragment_rubika_flight_adult_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adultPopup.show();
            }
        });

        final ListPopupWindow childPopup = new ListPopupWindow(container.getContext());
        childPopup.setAdapter(new IntegerListAdapter(container.getContext(), childCounts));
        childPopup.setModal(true);
        childPopup.setAnchorView(childrenText);
        childPopup.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(android.widget.AdapterView<?> parent, View view, int position, long id) {

                childrenText.setText("" + String.valueOf(childCounts.get(position)));
                searchInfo.setnChilds(childCounts.get(position));
                childPopup.dismiss();

                // Rebuilds the adult options as 1 up to 9 minus the children. For example, 3
                // children leave adults 1 to 6. The infant options are not touched here.
                adultCounts.clear();
                for (int i = 1; i <= 9 - searchInfo.getnChilds(); i++) {
                    adultCounts.add(i);
                }
                if (searchInfo.getnAdults() + searchInfo.getnChilds() == 9) {
                    searchInfo.setnAdults(9 - searchInfo.getnChilds());
                    adultsText.setText(searchInfo.getnAdults() + "");
                }

            }
        });
        view.findViewById(R.id.fragment_rubika_flight_child_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                childPopup.show();
            }
        });

        final ListPopupWindow infantPopup = new ListPopupWindow(container.getContext());
        infantPopup.setAdapter(new IntegerListAdapter(container.getContext(), infantCounts));
        infantPopup.setModal(true);
        infantPopup.setAnchorView(infantsText);
        infantPopup.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(android.widget.AdapterView<?> parent, View view, int position, long id) {

                // Changes nothing else. The one-infant-per-adult limit is enforced only by the
                // adult listener, which rebuilds infantCounts.
                infantsText.setText("" + String.valueOf(infantCounts.get(position)));
                searchInfo.setnInfants(infantCounts.get(position));
                infantPopup.dismiss();
            }
        });
        view.findViewById(R.id.fragment_rubika_flight_infant_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                infantPopup.show();
            }
        });

        view.findViewById(R.id.fragment_rubika_flight_date_view).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Opens the picker in single-date mode, preselecting the current depart date in
                // the user's calendar. Request code 120 routes the result back to the date branch
                // of onActivityResult.
                boolean isPersian = calendarSettings.getCalendarType() == RangeDateAdapter.CalendarType.PERSIAN;
                MBDate date = dateTool.fromTimestamp(searchInfo.getDepartDateTimeStamp() , isPersian ? MBDateTool.EDateCalendar.PERSIAN : MBDateTool.EDateCalendar.GREGORIAN , true);

                Intent intent = new Intent(getContext(), RangeDatePickerActivity.class);
                intent.putExtra("mRangeMode", false);
                intent.putExtra("isPersian", isPersian);
                intent.putExtra("mMultiLanguage", true);
                intent.putExtra("mSelectedDate", date);
                startActivityForResult(intent, 120);
            }

        });

        view.findViewById(R.id.fragment_rubika_flight_source_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Both city pickers share request code 13. The type extra, "source" or
                // "destination", is what onActivityResult uses to tell them apart, so the picker
                // has to return it under cityTargetTypeKey.
                Intent intent = new Intent(getContext(), FlightSearch.class);
                intent.putExtra(FlightSearch.TYPE_KEY, "source");
                startActivityForResult(intent, 13);
            }
        });

        view.findViewById(R.id.fragment_rubika_flight_destination_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(getContext(), FlightSearch.class);
                intent.putExtra(FlightSearch.TYPE_KEY, "destination");
                startActivityForResult(intent, 13);
            }
        });

        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The city and date checks form an else-if chain, so only the first failure among
                // them is reported.
                String errorText = "";
                boolean error = false;
                if (searchInfo.getSourceCity() == null || searchInfo.getSourceCity().getId().equals("")) {
                    errorText = getString(R.string.message_select_source);
                    error = true;
                } else if (searchInfo.getDestinationCity() == null || searchInfo.getDestinationCity().getId().equals("")) {
                    errorText = getString(R.string.message_select_destination);
                    error = true;
                } else if (searchInfo.getSourceCity().getId().equals(searchInfo.getDestinationCity().getId())) {
                    errorText = getString(R.string.message_select_different_source_destination);
                    error = true;
                } else if (searchInfo.getDepartDateTimeStamp() == 0) {
                    errorText = getString(R.string.message_select_depart);
                    error = true;
                }

                // This passenger check runs independently of the chain above and overwrites its
                // message. It matters because raising the adults does not lower children that are
                // already selected. For example, with no source city and 6 adults plus 4 children,
                // the snackbar shows the nine-seat message.
                if (searchInfo.getnAdults() + searchInfo.getnChilds() > 9) {
                    errorText = getString(R.string.message_reserve_nine_seats_in_day);
                    error = true;
                }

                if (error)
                    Snackbar.make(MainActivity.coordinatorLayout, errorText, Snackbar.LENGTH_SHORT).show();
                else {
                    Intent intent = new Intent(getContext(), FlightsList.class);
                    // Copied at submit time because picking a date can change the calendar type
                    // after initDefaults first stored it.
                    searchInfo.setCalendarType(calendarSettings.getCalendarType());
                    intent.putExtra("searchInfo", searchInfo);
                    startActivity(intent);
                }
            }
        });

        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed picker results are ignored, leaving the form as it was.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 120: {
                    MBDate mbDate= (MBDate) data.getSerializableExtra("mSelectedDate");
                    // The calendar of the returned date becomes the user's saved preference.
                    // initDefaults reads that saved type the next time the form is built.
                    RangeDateAdapter.CalendarType calendarType = mbDate.getCalendar() == MBDateTool.EDateCalendar.PERSIAN ? RangeDateAdapter.CalendarType.PERSIAN : RangeDateAdapter.CalendarType.GREGORIAN;

                    dateText.setText(mbDate.getFullDate(dateTool , false , true , false));
                    // Only the timestamp goes into the model. The calendar type reaches searchInfo
                    // when the search is submitted.
                    searchInfo.setDepartDateTimeStamp(dateTool.toTimestamp(mbDate));
                    calendarSettings.setCalendarType(calendarType);
                    calendarSettings.save();
                    break;
                }
                case 13: {
                    // The result carries the chosen City and echoes back which field it was picked
                    // for. Anything other than "source" is treated as the destination.
                    City mSelectedCity = (City) data.getSerializableExtra(FlightMainActivity.selectedCityKey);
                    if (data.getStringExtra(FlightMainActivity.cityTargetTypeKey).equals("source")) {
                        sourceText.setText(mSelectedCity.getName());
                        sourceSubtitle.setText(mSelectedCity.getIataCode());
                        searchInfo.setSourceCity(mSelectedCity);
                    } else {
                        destinationText.setText(mSelectedCity.getName());
                        destinationSubtitle.setText(mSelectedCity.getIataCode());
                        searchInfo.setDestinationCity(mSelectedCity);
                    }
                    break;
                }
            }
        }
    }

    /**
     * Uses the same three checks as the search button, but reports them with toasts. On success it
     * swaps the label, the IATA subtitle and the model city together, saving the source's three
     * values first so they are not lost when overwritten.
     */
    public void swapSourceDestination(Intent intent) {
        if (searchInfo.getSourceCity() == null || searchInfo.getSourceCity().getId().equals("")) {
            String error = getString(R.string.message_select_source);
            Toast.makeText(getContext(), error, Toast.LENGTH_SHORT).show();
        } else if (searchInfo.getDestinationCity() == null || searchInfo.getDestinationCity().getId().equals("")) {
            String error = getString(R.string.message_select_destination);
            Toast.makeText(getContext(), error, Toast.LENGTH_SHORT).show();
        } else if (searchInfo.getSourceCity().getId().equals(searchInfo.getDestinationCity().getId())) {
            String error = getString(R.string.message_select_different_source_destination);
            Toast.makeText(getContext(), error, Toast.LENGTH_SHORT).show();
        } else {

            CharSequence sourceName = sourceText.getText();
            CharSequence sourceCode = sourceSubtitle.getText();
            City source = searchInfo.getSourceCity();
            sourceText.setText(destinationText.getText());
            sourceSubtitle.setText(destinationSubtitle.getText());
            searchInfo.setSourceCity(searchInfo.getDestinationCity());
            destinationText.setText(sourceName);
            destinationSubtitle.setText(sourceCode);
            searchInfo.setDestinationCity(source);
        }
    }

    /**
     * Starts a local-scope search whose depart date comes from the date tool in the saved
     * calendar. The calendar type is stored on the model too, so a search submitted without
     * touching the date still carries it.
     */
    public void initDefaults() {
        searchInfo = new FlightSearchInfo(Types.ScopeType.LOCAL);
        calendarSettings = new CalendarSettings(getContext());
        MBDate date = calendarSettings.getCalendarType() == RangeDateAdapter.CalendarType.PERSIAN ? dateTool.getPersianDate(6, 0) : dateTool.getGregorianDate(6, 0);
        searchInfo.setDepartDateTimeStamp(dateTool.toTimestamp(date));
        searchInfo.setCalendarType(calendarSettings.getCalendarType());
    }
}
