/*
 * Builds the travel-insurance search form and gathers the user's choices into one
 * TravelInsuranceSearchInfo that every listener in onCreateView reads or writes. Each creation of
 * the view resets that object, fills in the destination from an optional "jsonParam" argument,
 * sets the birth date to thirty years ago and shows the default duration and visa type. The
 * destination comes back from a picker screen through onActivityResult under request code 13. The
 * birth date comes from a day picker and the duration from a popup list. The search button checks
 * the destination and birth date, then hands the filled object to the result-list screen.
 */
package ir.Branerex.App.travel_insurance.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.ListPopupWindow;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RadioGroup;
import android.widget.TextView;

import info.hoang8f.android.segmented.SegmentedGroup;

import ir.Branerex.App.R;
import ir.Branerex.App.common.adapter.PopupItemAdapter;
import ir.Branerex.App.flight.object.City;
import ir.Branerex.App.travel_insurance.object.TravelInsuranceSearchInfo;
import ir.Branerex.App.ui.CalendarSettings;
import ir.Branerex.App.ui.Splash;
import ir.Branerex.App.ui.component.MyButton;
import ir.Branerex.App.ui.component.date.MBDate;
import ir.Branerex.App.ui.component.date.MBDateTool;
import ir.Branerex.App.ui.component.date.MBDateTool.EDateCalendar;
import ir.Branerex.App.ui.datepicker.DateSelectListener;
import ir.Branerex.App.ui.datepicker.SlideDayTimePicker;
import ir.Branerex.App.ui.dialog.rangedatepicker.RangeDateAdapter;
import ir.Branerex.App.ui.global.MainActivity;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class TravelInsuranceFragment extends Fragment {
    private TextView sourceView;
    private TextView destinationView;
    private TextView passengerAgeView;
    private TextView durationView;
    MyButton searchButton;

    /**
     * Shared, mutable search state. initSearchInfo replaces it on each onCreateView, so choices
     * made before the view is recreated are not kept.
     */
    TravelInsuranceSearchInfo searchInfo;
    /**
     * Holds the user's calendar preference. It is read to decide between Persian and Gregorian
     * display and written back when a date is picked.
     */
    CalendarSettings calendarTypeHelper;

    MBDateTool dateTool = new MBDateTool();

    /**
     * Needs getContext, so it must run once the fragment is attached. onCreateView calls it before
     * anything touches searchInfo.
     */
    private void initSearchInfo() {
        searchInfo = new TravelInsuranceSearchInfo();
        calendarTypeHelper = new CalendarSettings(getContext());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onAttach(Context context) {
        FragmentActivity activity = (FragmentActivity) context;
        super.onAttach(context);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        initSearchInfo();
        View v = inflater.inflate(R.layout.fragment_travel_insurance, container, false);
        sourceView = (TextView) v.findViewById(R.id.fragment_travel_insurance_source);
        destinationView = (TextView) v.findViewById(R.id.fragment_travel_insurance_destination);
        destinationView.setHint(getString(R.string.destination));
        passengerAgeView = (TextView) v.findViewById(R.id.fragment_travel_insurance_passenger_age);
        durationView = (TextView) v.findViewById(R.id.fragment_travel_insurance_duration);
        searchButton = (MyButton) v.findViewById(R.id.fragment_bus_search);
        sourceView.setText(getString(R.string.iran));

        // Empty text lets the hint set above show until a destination is known.
        destinationView.setText("");

        Bundle bundle = getArguments();
        // When arguments are present, "jsonParam" is stored as the raw JSON. Its "destination"
        // value is then matched against the keys of Splash.insuranceCountryTitles. On a match, the
        // key becomes the destination id and the mapped name is looked up as a string resource to
        // label the field.
        if (bundle != null) {
            searchInfo.setJson(bundle.getSerializable("jsonParam").toString());
            try {
                String destinationStr = new JSONObject(bundle.getSerializable("jsonParam").toString()).getString("destination");
                for (String key : Splash.insuranceCountryTitles.keySet()) {
                    if (key.equals(destinationStr)) {
                        searchInfo.setDestinationId(key);
                        int id = getResources().getIdentifier(Splash.insuranceCountryTitles.get(key), "string", getContext().getPackageName());
                        destinationView.setText(getString(id));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        v.findViewById(R.id.fragment_travel_insurance_destination_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), TravelInsuranceSearch.class);
                // 13 is the request code that onActivityResult switches on, and the two values
                // must stay equal.
                startActivityForResult(intent, 13);
            }
        });


        // Default birth date is now minus 30 years in UTC, stored in seconds. For example,
        // 1234567890123 ms divides down to 1234567890.
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        c.setTime(new Date());
        c.add(Calendar.YEAR, -30);
        searchInfo.setAgeTimeStamp(c.getTimeInMillis() / 1000);

        // The stored preference maps onto the date tool's calendar: PERSIAN stays Persian and any
        // other type is shown as Gregorian.
        final MBDate date = dateTool.fromTimestamp(searchInfo.getAgeTimeStamp(), calendarTypeHelper.getCalendarType() == RangeDateAdapter.CalendarType.PERSIAN ? EDateCalendar.PERSIAN : EDateCalendar.GREGORIAN, true);
        passengerAgeView.setText(date.getFullDate(dateTool, false, true, false));
        v.findViewById(R.id.fragment_travel_insurance_passenger_age_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rebuilt on each click so the picker opens at the birth date currently stored,
                // not the default computed when the view was made.
                final MBDate date = dateTool.fromTimestamp(searchInfo.getAgeTimeStamp(), calendarTypeHelper.getCalendarType() == RangeDateAdapter.CalendarType.PERSIAN ? EDateCalendar.PERSIAN : EDateCalendar.GREGORIAN, true);
                SlideDayTimePicker.Builder builder = new SlideDayTimePicker.Builder(getChildFragmentManager());
                builder.withListener(new DateSelectListener() {
                    @Override
                    public void onDateSelected(RangeDateAdapter.CalendarType calendarType, int year, int month, int day) {
                        // The picked date is turned back into seconds for searchInfo and the
                        // label. The calendar the user picked in becomes the saved preference.
                        MBDate date = new MBDate(calendarType == RangeDateAdapter.CalendarType.PERSIAN ? EDateCalendar.PERSIAN : EDateCalendar.GREGORIAN, year, month, day);
                        searchInfo.setAgeTimeStamp(dateTool.toTimestamp(date));
                        passengerAgeView.setText(date.getFullDate(dateTool, false, true, false));

                        calendarTypeHelper.setCalendarType(calendarType);
                        calendarTypeHelper.save();
                    }
                });
                builder.withDate(date);
                builder.withRestrictNow(true);
                builder.withCalendarType(calendarTypeHelper.getCalendarType());
                builder.withMultiLanguage(true);

                builder.build().show();
            }
        });



        durationView.setText(searchInfo.getDurationType().toString(getContext()));

        // The popup's click position is passed to getEnumByIndex, so the order of this array and
        // that index mapping must agree. Reordering one without the other changes which duration a
        // row selects.
        final String[] items = {TravelInsuranceSearchInfo.ETravelDurationType.DAYS_7.toString(getContext()), TravelInsuranceSearchInfo.ETravelDurationType.DAYS_15.toString(getContext()),
                TravelInsuranceSearchInfo.ETravelDurationType.DAYS_31.toString(getContext()), TravelInsuranceSearchInfo.ETravelDurationType.MONTHS_3.toString(getContext())
                , TravelInsuranceSearchInfo.ETravelDurationType.MONTHS_6.toString(getContext()), TravelInsuranceSearchInfo.ETravelDurationType.YEARS_1.toString(getContext())};

        // Built once per view and anchored under the duration field. It is modal, so it takes
        // input focus while shown.
        final ListPopupWindow popupWindow= new ListPopupWindow(container.getContext());
        PopupItemAdapter adapter = new PopupItemAdapter(items, container.getContext());
        popupWindow.setAdapter(adapter);
        adapter.setGravity(Gravity.START);
        popupWindow.setModal(true);
        popupWindow.setAnchorView(durationView);
        popupWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                searchInfo.setDurationType(TravelInsuranceSearchInfo.ETravelDurationType.getEnumByIndex(position));
                durationView.setText(searchInfo.getDurationType().toString(getContext()));
                popupWindow.dismiss();
            }
        });
        v.findViewById(R.id.fragment_travel_insurance_duration_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.show();
            }
        });


        final SegmentedGroup visaTypeSegmented = (SegmentedGroup) v.findViewById(R.id.fragment_travel_insurance_visa_type_segmented_group);
        // The first check mirrors the default visa type: SINGLE checks R.id.single and any other
        // value checks R.id.multi.
        visaTypeSegmented.check(searchInfo.getVisaType() == TravelInsuranceSearchInfo.EVisaType.SINGLE ? R.id.single : R.id.multi);
        visaTypeSegmented.setTintColor(Splash.buttonsBackgroundColor, Splash.buttonsTextColor);
        visaTypeSegmented.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Only the two known button ids change the visa type; any other id leaves it as it
                // was.
                switch (checkedId) {
                    case R.id.multi:
                        searchInfo.setVisaType(TravelInsuranceSearchInfo.EVisaType.MULTI);
                        break;
                    case R.id.single:
                        searchInfo.setVisaType(TravelInsuranceSearchInfo.EVisaType.SINGLE);
                        break;
                }
            }
        });


        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Destination is checked before birth date, so when both are missing only the
                // destination message is shown.
                boolean showSnackbar = false;
                String message = "";
                if (searchInfo.getDestinationId().equals("")) {
                    message = getString(R.string.message_select_destination);
                    showSnackbar = true;
                } else if (searchInfo.getAgeTimeStamp() == 0) {
                    message = getString(R.string.message_select_passenger_birth_date);
                    showSnackbar = true;
                }
                if (showSnackbar) {
                    Snackbar.make(MainActivity.coordinatorLayout, message, Snackbar.LENGTH_SHORT).show();
                } else {
                    // The whole searchInfo travels as the "searchInfo" extra, carrying every
                    // choice made on this form.
                    Intent intent = new Intent(getContext(), TravelInsuranceList.class);
                    intent.putExtra("searchInfo", searchInfo);
                    startActivity(intent);
                }
            }
        });

        return v;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results other than RESULT_OK, such as the user backing out of the picker, change
        // nothing.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 13:
                    // The picker returns a City under
                    // TravelInsuranceMainActivity.selectedCountryKey. Its title names the string
                    // resource used for the label. Its id becomes the destination id, overwriting
                    // any value taken from the arguments.
                    City destination = (City) data.getSerializableExtra(TravelInsuranceMainActivity.selectedCountryKey);
                    int strId = getResources().getIdentifier(destination.getTitle(), "string", getContext().getPackageName());
                    destinationView.setText(getString(strId));
                    searchInfo.setDestinationId(destination.getId());
                    break;
            }
        }
    }
}
