/*
 * Builds the local hotel search form and keeps every choice in one HotelLocalSearchInfo. The
 * destination, the room and guest setup and the date range are chosen in other activities started
 * for a result. onActivityResult writes what they return into searchInfo and refreshes the
 * matching views. The nationality and buy-country spinners write the code of the chosen row
 * straight into searchInfo. The search button checks searchInfo, turns it into a JSON request body
 * and starts HotelLocalList with both. The views are looked up in onCreateView, so showDates,
 * updateRoomsAndGuests and onActivityResult rely on it having run.
 */
package ir.Branerex.App.localhotel.ui;

import static android.app.Activity.RESULT_OK;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Pair;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.TextView;

import ir.Branerex.App.R;
import ir.Branerex.App.common.adapter.PopupItemAdapter;
import ir.Branerex.App.flight.object.City;
import ir.Branerex.App.hotel.ui.HotelMainActivity;
import ir.Branerex.App.localhotel.adapter.HotelLocalListAdapter;
import ir.Branerex.App.localhotel.object.HotelLocalRoomManager;
import ir.Branerex.App.localhotel.object.HotelLocalSearchInfo;
import ir.Branerex.App.ui.CalendarSettings;
import ir.Branerex.App.ui.GlobalParametersManager;
import ir.Branerex.App.ui.Splash;
import ir.Branerex.App.ui.Types;
import ir.Branerex.App.ui.component.MyButton;
import ir.Branerex.App.ui.component.MyTextTextView;
import ir.Branerex.App.ui.component.date.MBDate;
import ir.Branerex.App.ui.component.date.MBDateTool;
import ir.Branerex.App.ui.dialog.rangedatepicker.RangeDateAdapter;
import ir.Branerex.App.ui.dialog.rangedatepicker.RangeDatePickerActivity;
import ir.Branerex.App.ui.global.MainActivity;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HotelLocalSearchFragment extends Fragment {

    /**
     * These codes tell onActivityResult which picker is returning, so each must stay distinct.
     */
    private static final int REQUEST_CODE_SOURCE = 1000;
    private static final int REQUEST_CODE_ROOM = 1001;
    private static final int REQUEST_CODE_CALENDAR = 1002;

    public TextView inDayView;
    public TextView inMonthYearView;

    public TextView outDayView;
    public TextView outMonthYearView;

    public TextView childCountView;
    public TextView adultCountView;
    public TextView roomCountView;
    public View roomLayout;
    public Spinner nationalitySpinner;
    public Spinner buyCountrySpinner;
    public MyTextTextView sourceCityText;
    public MyTextTextView sourceCountryText;

    MyButton searchButton;
    CalendarSettings calendarController;
    /**
     * Set to true before each spinner is wired and cleared by the first onItemSelected callback
     * that follows.
     */
    private boolean tmpIgnoreSpinnerEvents = false;

    /**
     * A single MBDateTool does every date conversion and format, both for the default dates and
     * for the picker round trip.
     */
    MBDateTool tool = new MBDateTool();


    /**
     * Created with LOCAL scope and changed by the view callbacks until the search button reads it.
     */
    HotelLocalSearchInfo searchInfo = new HotelLocalSearchInfo(Types.ScopeType.LOCAL);

    /**
     * Each side is cleared first, so a null date leaves its views blank instead of keeping the old
     * text. Locale.ENGLISH makes the day print with ASCII digits whatever the device locale.
     */
    private void showDates(MBDate checkIn, MBDate checkOut) {
        inDayView.setText("");
        inMonthYearView.setText("");
        if (checkIn != null) {
            inDayView.setText(String.format(Locale.ENGLISH, "%d", checkIn.getDay()));
            inMonthYearView.setText(checkIn.getFullDate(tool, true, false));
        }

        outDayView.setText("");
        outMonthYearView.setText("");
        if (checkOut != null) {
            outDayView.setText(String.format(Locale.ENGLISH, "%d", checkOut.getDay()));
            outMonthYearView.setText(checkOut.getFullDate(tool, true, false));
        }
    }

    /**
     * The room count is the size of the room list. The guest Pair holds adults in first and
     * children in second.
     */
    private void updateRoomsAndGuests() {
        roomCountView.setText(String.valueOf(searchInfo.getHotelRoomManager().getRooms().size()));
        Pair<Integer, Integer> guestCounts = searchInfo.getHotelRoomManager().getSeparateGuestsCount();
        adultCountView.setText(String.valueOf(guestCounts.first));
        childCountView.setText(String.valueOf(guestCounts.second));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_rubika_hotel_local, container, false);

        // View Init
        inDayView = rootView.findViewById(R.id.fragment_rubika_hotel_local_in_date_day);
        inMonthYearView = rootView.findViewById(R.id.fragment_rubika_hotel_local_in_date_month_year);
        outDayView = rootView.findViewById(R.id.fragment_rubika_hotel_local_out_date_day);
        outMonthYearView = rootView.findViewById(R.id.fragment_rubika_hotel_local_out_date_month_year);
        childCountView = rootView.findViewById(R.id.fragment_rubika_hotel_local_child);
        adultCountView = rootView.findViewById(R.id.fragment_rubika_hotel_local_adult);
        roomCountView = rootView.findViewById(R.id.fragment_rubika_hotel_local_room);
        roomLayout = rootView.findViewById(R.id.fragment_rubika_hotel_local_room_layout);
        searchButton = rootView.findViewById(R.id.fragment_rubika_hotel_local_search);
        sourceCityText = rootView.findViewById(R.id.fragment_rubika_hotel_local_source);
        sourceCountryText = rootView.findViewById(R.id.fragment_rubika_hotel_local_source_country);
        nationalitySpinner = rootView.findViewById(R.id.fragment_rubika_hotel_local_passenger_list_nationalityid);
        buyCountrySpinner = rootView.findViewById(R.id.fragment_rubika_hotel_local_passenger_list_buycountryid);


        // Init calendar type
        calendarController = new CalendarSettings(getContext());
        // Setting dates
        MBDate checkInDate;
        // The default check-in date follows the saved calendar type, so the form opens in the same
        // calendar the user last picked.
        if (calendarController.getCalendarType() == RangeDateAdapter.CalendarType.PERSIAN)
            checkInDate = tool.getPersianDate(6, 0);
        else
            checkInDate = tool.getGregorianDate(6, 0);
        // Check-out defaults to addDays(checkInDate, 4).
        MBDate checkOutDate = tool.addDays(checkInDate, 4);
        // Each date is stored twice: as a timestamp, used for checks and to reopen the picker, and
        // as a Gregorian-formatted string.
        searchInfo.setCheckInDateTimeStamp(tool.toTimestamp(checkInDate));
        searchInfo.setCheckInDateTime(tool.formatTimestamp(searchInfo.getCheckInDateTimeStamp(), MBDateTool.EDateCalendar.GREGORIAN, true));
        searchInfo.setCheckOutDateTimeStamp(tool.toTimestamp(checkOutDate));
        searchInfo.setCheckOutDateTime(tool.formatTimestamp(searchInfo.getCheckOutDateTimeStamp(), MBDateTool.EDateCalendar.GREGORIAN, true));
        showDates(checkInDate, checkOutDate);


        // Fills the count views from the room manager that searchInfo starts with.
        updateRoomsAndGuests();

        View sourceView = rootView.findViewById(R.id.fragment_rubika_hotel_local_source_view);
        sourceView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the destination picker. onActivityResult handles its answer under
                // REQUEST_CODE_SOURCE.
                Intent sourceActivityIntent = new Intent(container.getContext(), HotelLocalSearch.class);
                startActivityForResult(sourceActivityIntent, REQUEST_CODE_SOURCE);

            }
        });


        // Calendar View on Click
        View calendarView = rootView.findViewById(R.id.fragment_rubika_hotel_local_date);

        calendarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The current calendar type decides two things: how the stored timestamps are
                // turned back into MBDate, and which calendar the picker opens in.
                boolean isPersian = calendarController.getCalendarType() == RangeDateAdapter.CalendarType.PERSIAN;

                // Rebuilding from the stored timestamps makes the picker open on the range already
                // chosen, including one picked earlier in the other calendar.
                MBDate checkIn = tool.fromTimestamp(searchInfo.getCheckInDateTimeStamp(), !isPersian ? MBDateTool.EDateCalendar.GREGORIAN : MBDateTool.EDateCalendar.PERSIAN, true);
                MBDate checkOut = tool.fromTimestamp(searchInfo.getCheckOutDateTimeStamp(), !isPersian ? MBDateTool.EDateCalendar.GREGORIAN : MBDateTool.EDateCalendar.PERSIAN, true);

                Intent intent = new Intent(getContext(), RangeDatePickerActivity.class);
                intent.putExtra("mRangeMode", true);
                intent.putExtra("mShowMoonOnStart", true); //Show moon on starting period
                intent.putExtra("isPersian", isPersian);
                intent.putExtra("mMultiLanguage", true); //Enable multi language
                intent.putExtra("mFlightMode", false); //Disable flight ticket calendar mode

                // onActivityResult reads the chosen range back under these same two keys.
                intent.putExtra("mSelectedStartDate", checkIn);
                intent.putExtra("mSelectedEndDate", checkOut);
                startActivityForResult(intent, REQUEST_CODE_CALENDAR);

            }
        });

        // Setting spinners
        int indexOfDefault = 0;


        // Labels come from Splash.nationalityCountries. Splash.nationalityCodes is read with the
        // same index, so spinner position j stands for code j.
        String[] items = new String[Splash.nationalityCountries.size()];
        // This object is not kept; the loops read settings through getLanguage().
        new GlobalParametersManager(getContext());


        // The default index is fixed at j == 0 from the language code and replaced by any later j
        // whose code equals the current nationality id. For example, with language "ar" and no
        // match it stays 1.
        for (int j = 0; j < Splash.nationalityCountries.size(); j++) {
            items[j] = Splash.nationalityCountries.get(j);

            // language-specific default, overridden by a matching nationality
            if (j == 0 && GlobalParametersManager.getLanguage().code.equals("ar")) {
                indexOfDefault = 1;
            } else if (j == 0 && GlobalParametersManager.getLanguage().code.equals("en")) {
                indexOfDefault = 230;
            }

            if (Splash.nationalityCodes.get(j).equals(searchInfo.getNationalityid())) {
                indexOfDefault = j;
            }

            // The adapter, selection and listener are set again on each pass, so the spinner keeps
            // the state from the last pass, built from the full items array and the final
            // indexOfDefault.
            PopupItemAdapter adapter = new PopupItemAdapter(items, getContext());
            adapter.setGravity(Gravity.END);
            tmpIgnoreSpinnerEvents = true;
            nationalitySpinner.setAdapter(adapter);
            // A programmatic selection can fire onItemSelected, which writes the code at that
            // index into searchInfo. The default that is shown can then also become the value
            // sent.
            nationalitySpinner.setSelection(indexOfDefault);
            nationalitySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                @Override
                public void onItemSelected(AdapterView<?> parent,
                                           View view, int position, long id) {
                    // Maps the chosen position to its code through the parallel nationalityCodes
                    // list.
                    searchInfo.setNationalityid(Splash.nationalityCodes.get(position));
                    if (tmpIgnoreSpinnerEvents)
                        tmpIgnoreSpinnerEvents = false;
                }

                @Override
                public void onNothingSelected(AdapterView<?> arg0) {

                }

            });

        }

        // The buy-country spinner uses the same country labels and codes as the nationality
        // spinner but keeps its own default index.
        items = new String[Splash.nationalityCountries.size()];

        indexOfDefault = 0;
        // Same default rule as the nationality loop, except a match is checked against the current
        // buy-country id.
        for (int j = 0; j < Splash.nationalityCountries.size(); j++) {
            items[j] = Splash.nationalityCountries.get(j);
            // language-specific default, overridden by a matching buy country
            if (j == 0 && GlobalParametersManager.getLanguage().code.equals("ar")) {
                indexOfDefault = 1;
            } else if (j == 0 && GlobalParametersManager.getLanguage().code.equals("en")) {
                indexOfDefault = 230;
            }
            if (Splash.nationalityCodes.get(j).equals(searchInfo.getBuycountryid())) {
                indexOfDefault = j;
            }

            PopupItemAdapter adapter = new PopupItemAdapter(items, getContext());
            adapter.setGravity(Gravity.END);
            tmpIgnoreSpinnerEvents = true;
            buyCountrySpinner.setAdapter(adapter);
            buyCountrySpinner.setSelection(indexOfDefault);
            buyCountrySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                @Override
                public void onItemSelected(AdapterView<?> parent,
                                           View view, int position, long id) {
                    // Stores the code at the chosen position as the buy-country id.
                    searchInfo.setBuycountryid(Splash.nationalityCodes.get(position));
                    if (tmpIgnoreSpinnerEvents)
                        tmpIgnoreSpinnerEvents = false;
                }

                @Override
                public void onNothingSelected(AdapterView<?> arg0) {
                }

            });
        }


        // room Info Button
        roomLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getContext(), HotelLocalRoomActivity.class);
                // Sends the current room manager so the room screen starts from it. The edited one
                // comes back under the same "roomInfo" key.
                intent.putExtra("roomInfo", searchInfo.getHotelRoomManager());
                startActivityForResult(intent, REQUEST_CODE_ROOM);
            }
        });

        // Search button
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A search needs both timestamps to be nonzero, a non-empty destination name and
                // at least one room. Anything less shows the incomplete-information message.
                if (searchInfo.getCheckInDateTimeStamp() != 0 && searchInfo.getCheckOutDateTimeStamp() != 0 && !TextUtils.isEmpty(searchInfo.getDestinationName()) && searchInfo.getHotelRoomManager().getRooms().size() != 0) {
                    // The comparison is strict, so a check-out equal to check-in gets the
                    // select-return message.
                    if (searchInfo.getCheckInDateTimeStamp() < searchInfo.getCheckOutDateTimeStamp()) {
                        Intent localhotelIntent = new Intent(getContext(), HotelLocalList.class);
                        JSONObject jsonObject = new JSONObject();
                        try {
                            // The formatted Gregorian date strings are sent, not the timestamps.
                            jsonObject.put("startDate", searchInfo.getmCheckInDateTime());
                            jsonObject.put("endDate", searchInfo.getmCheckOutDateTime());
                            jsonObject.put("hotelId", 0);
                            jsonObject.put("HotelTypeId", Splash.hotelTypeId);
                            jsonObject.put("passengerNationalityId", searchInfo.getNationalityid());
                            jsonObject.put("buyCountryId", searchInfo.getBuycountryid());
                            jsonObject.put("lang", "fa");
                            // The destination id is stored as a string and parsed here. A
                            // non-numeric id throws NumberFormatException, which the JSONException
                            // catch does not handle.
                            jsonObject.put("locationId", Integer.parseInt(searchInfo.getDestinationId()));
                            jsonObject.put("passengerCounts", searchInfo.getHotelRoomManager().getJsonArray());
                            // A skip of 0 with a limit of PAGE_SIZE asks for the first page of
                            // results.
                            jsonObject.put("limit", HotelLocalListAdapter.PAGE_SIZE);
                            jsonObject.put("skip", 0);
                            // Results are sorted by price in ascending order. sortValue is an
                            // array that holds one sort object.
                            JSONArray sortArray = new JSONArray();
                            JSONObject sortObject = new JSONObject();
                            sortObject.put("isASC", true);
                            sortObject.put("propertyName", "price");
                            sortArray.put(sortObject);
                            jsonObject.put("sortValue", sortArray);
                            JSONArray pidArray = new JSONArray();
                            pidArray.put(0);
                            jsonObject.put("PidIds", pidArray);
                            jsonObject.put("filters", new JSONObject());

                        } catch (JSONException e) {
                        }
                        localhotelIntent.putExtra("data", jsonObject.toString());
                        // The calendar type is copied in just before launch so the list screen
                        // gets the current setting along with searchInfo.
                        searchInfo.setCalendarType(calendarController.getCalendarType());
                        localhotelIntent.putExtra("searchInfo", searchInfo);
                        startActivity(localhotelIntent);

                    } else
                        Snackbar.make(MainActivity.coordinatorLayout, getString(R.string.message_select_return), Snackbar.LENGTH_SHORT).show();
                } else {
                    Snackbar.make(MainActivity.coordinatorLayout, getString(R.string.message_incomplete_information), Snackbar.LENGTH_SHORT).show();
                }


            }
        });


        return rootView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // A cancelled picker or a missing result Intent leaves the form unchanged.
        if (resultCode == RESULT_OK && intent != null) {
            switch (requestCode) {
                case REQUEST_CODE_SOURCE:
                    // The chosen city arrives as a Serializable under
                    // HotelMainActivity.SELECTED_CITY_KEY.
                    City sourceCity = (City) intent.getSerializableExtra(HotelMainActivity.SELECTED_CITY_KEY);
                    intent.getStringExtra(HotelMainActivity.CITY_TARGET_TYPE_KEY);
                    sourceCityText.setText(sourceCity.getName());
                    sourceCountryText.setText(sourceCity.getFullName());
                    searchInfo.setDestinationName(sourceCity.getName());
                    // The country name starts as the city's country code. It is then replaced by
                    // the name found under the lowercased code when Splash.nationalityNamesByCode
                    // is loaded. If the code is not in the map, get returns null and the name
                    // becomes null.
                    searchInfo.setDestinationCountryName(sourceCity.getCountryCode());
                    searchInfo.setDestinationId(sourceCity.getId());
                    if (Splash.nationalityNamesByCode != null) {
                        searchInfo.setDestinationCountryName(Splash.nationalityNamesByCode.get(sourceCity.getCountryCode().toLowerCase()));
                    }
                    // Latitude and longitude are narrowed to float for searchInfo.
                    searchInfo.setLat((float) sourceCity.getLatitude());
                    searchInfo.setLng((float) sourceCity.getLongitude());
                    break;

                case REQUEST_CODE_ROOM:
                    // Replaces the whole room manager with the returned one, then refreshes the
                    // room and guest counts.
                    searchInfo.setHotelLocalRoomManager((HotelLocalRoomManager) intent.getSerializableExtra("roomInfo"));
                    updateRoomsAndGuests();
                    break;
                case REQUEST_CODE_CALENDAR:
                    MBDate checkInDate = (MBDate) intent.getSerializableExtra("mSelectedStartDate");
                    MBDate checkOutDate = (MBDate) intent.getSerializableExtra("mSelectedEndDate");
                    // The views are updated from the returned MBDate objects. The timestamps and
                    // Gregorian strings below are rebuilt from those same dates.
                    showDates(checkInDate, checkOutDate);

                    searchInfo.setCheckInDateTimeStamp(tool.toTimestamp(checkInDate));
                    searchInfo.setCheckInDateTime(tool.formatTimestamp(searchInfo.getCheckInDateTimeStamp(), MBDateTool.EDateCalendar.GREGORIAN, true));
                    searchInfo.setCheckOutDateTimeStamp(tool.toTimestamp(checkOutDate));
                    searchInfo.setCheckOutDateTime(tool.formatTimestamp(searchInfo.getCheckOutDateTimeStamp(), MBDateTool.EDateCalendar.GREGORIAN, true));

                    // The calendar of the returned check-in date is saved as the preference. The
                    // next default dates and the next picker then open in that calendar.
                    calendarController.setCalendarType(checkInDate.getCalendar() == MBDateTool.EDateCalendar.PERSIAN ? RangeDateAdapter.CalendarType.PERSIAN : RangeDateAdapter.CalendarType.GREGORIAN);
                    calendarController.save();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Only calls the superclass; all setup is in onCreateView.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


}
