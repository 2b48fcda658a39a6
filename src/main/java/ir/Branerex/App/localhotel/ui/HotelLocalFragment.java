/*
 * Runs the local hotel search form: destination, check-in and check-out dates, rooms and guests,
 * passenger nationality and buying country. Every choice is written into one HotelLocalSearchInfo
 * that the whole fragment shares, and the screen labels are redrawn from it. The city, room and
 * date pickers open as separate activities with request codes 1000, 1001 and 1002, and
 * onActivityResult copies their answers back into that shared object. The search button checks the
 * collected values, builds a JSON request for the first page of results sorted by price, and
 * starts HotelLocalList with that JSON and the search info.
 */
package ir.Branerex.App.localhotel.ui;

import android.app.Activity;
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

public class HotelLocalFragment extends Fragment {
    /**
     * Set to true just before each spinner adapter is attached, and set back to false by the next
     * selection callback.
     */
    private boolean ignoreSelection;
    public MyTextTextView sourceCountryText;
    public Spinner nationalitySpinner, buyCountrySpinner;
    public TextView inDateDayText, inDateMonthYearText, outDateDayText, outDateMonthYearText;
    public TextView roomCountText, childCountText, adultCountText;
    public View roomLayout;
    public MyTextTextView sourceText;
    MyButton searchButton, hiddenSearchButton;
    CalendarSettings calendarHelper;
    /**
     * Converts between MBDate values, timestamps and formatted strings for both calendars.
     */
    MBDateTool dateTool = new MBDateTool();
    /**
     * Created once per fragment instance, so it outlives view recreation. Each onCreateView call
     * resets only its dates to the defaults. Destination, rooms and country codes are kept.
     */
    HotelLocalSearchInfo searchInfo = new HotelLocalSearchInfo(Types.ScopeType.LOCAL);

    public HotelLocalFragment() {
        ignoreSelection = false;
    }

    /**
     * Each text pair is cleared first, so passing null for a date leaves its labels empty. The day
     * number is formatted with Locale.ENGLISH so it always shows Western digits.
     */
    private void showSelectedDates(MBDate inDate, MBDate outDate) {
        inDateDayText.setText("");
        inDateMonthYearText.setText("");
        if (inDate != null) {
            inDateDayText.setText(String.format(Locale.ENGLISH, "%d", inDate.getDay()));
            inDateMonthYearText.setText(inDate.getFullDate(dateTool, true, false));
        }
        outDateDayText.setText("");
        outDateMonthYearText.setText("");
        if (outDate != null) {
            outDateDayText.setText(String.format(Locale.ENGLISH, "%d", outDate.getDay()));
            outDateMonthYearText.setText(outDate.getFullDate(dateTool, true, false));
        }
    }

    /**
     * Shows the number of rooms and the guest totals. The pair's first value goes to the adult
     * label and its second to the child label.
     */
    private void refreshRoomSummary() {
        roomCountText.setText(String.valueOf(searchInfo.getHotelRoomManager().getRooms().size()));
        Pair<Integer, Integer> adultsChildren = searchInfo.getHotelRoomManager().getSeparateGuestsCount();
        adultCountText.setText(String.valueOf(adultsChildren.first));
        childCountText.setText(String.valueOf(adultsChildren.second)
        );
    }

    // Creates the fragment's view
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View myView = inflater.inflate(R.layout.fragment_hotel_local, container, false);
        inDateDayText = (TextView) myView.findViewById(R.id.fragment_hotel_local_in_date_day);
        inDateMonthYearText = (TextView) myView.findViewById(R.id.fragment_hotel_local_in_date_month_year);
        outDateDayText = (TextView) myView.findViewById(R.id.fragment_hotel_local_out_date_day);
        outDateMonthYearText = (TextView) myView.findViewById(R.id.fragment_hotel_local_out_date_month_year);
        childCountText = (TextView) myView.findViewById(R.id.fragment_hotel_local_child);
        adultCountText = (TextView) myView.findViewById(R.id.fragment_hotel_local_adult);
        roomCountText = (TextView) myView.findViewById(R.id.fragment_hotel_local_room);
        roomLayout = myView.findViewById(R.id.fragment_hotel_local_room_layout);
        // The provider_code resource chooses which of two search buttons is used. The other one is
        // found only so it can be hidden.
        if (getContext().getString(R.string.provider_code).equals("AIDAFLY")) {
            searchButton = (MyButton) myView.findViewById(R.id.fragment_modern_hotel_local_search);
            hiddenSearchButton = (MyButton) myView.findViewById(R.id.fragment_hotel_local_search);
        } else {
            searchButton = (MyButton) myView.findViewById(R.id.fragment_hotel_local_search);
            hiddenSearchButton = (MyButton) myView.findViewById(R.id.fragment_modern_hotel_local_search);
        }
        // Only one search button gets a click listener, so the other must stay hidden.
        hiddenSearchButton.setVisibility(View.GONE);
        sourceText = (MyTextTextView) myView.findViewById(R.id.fragment_hotel_local_source);
        sourceCountryText = (MyTextTextView) myView.findViewById(R.id.fragment_hotel_local_source_country);

        nationalitySpinner = (Spinner) myView.findViewById(R.id.fragment_hotel_local_passenger_list_nationalityid);
        buyCountrySpinner = (Spinner) myView.findViewById(R.id.fragment_hotel_local_passenger_list_buycountryid);

        calendarHelper = new CalendarSettings(getContext());
        // The default check-in date is built in the calendar that CalendarSettings last saved,
        // Persian or Gregorian.
        MBDate defaultInDate = calendarHelper.getCalendarType() == RangeDateAdapter.CalendarType.PERSIAN ? dateTool.getPersianDate(6, 0) :
                dateTool.getGregorianDate(6, 0);
        // The default stay is four days from the default check-in date.
        MBDate defaultOutDate = dateTool.addDays(defaultInDate, 4);

        // Timestamps are the stored form of the dates. The matching strings are always formatted
        // in Gregorian, whatever calendar is shown on screen.
        searchInfo.setCheckInDateTimeStamp(dateTool.toTimestamp(defaultInDate));
        searchInfo.setCheckInDateTime(dateTool.formatTimestamp(searchInfo.getCheckInDateTimeStamp(), MBDateTool.EDateCalendar.GREGORIAN, true));
        searchInfo.setCheckOutDateTimeStamp(dateTool.toTimestamp(defaultOutDate));
        searchInfo.setCheckOutDateTime(dateTool.formatTimestamp(searchInfo.getCheckOutDateTimeStamp(), MBDateTool.EDateCalendar.GREGORIAN, true));

        showSelectedDates(defaultInDate, defaultOutDate);
        refreshRoomSummary();

        (myView.findViewById(R.id.fragment_hotel_local_date)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Turns the stored timestamps back into dates in the current calendar, so the
                // picker opens on the current selection.
                boolean isPersian = calendarHelper.getCalendarType() == RangeDateAdapter.CalendarType.PERSIAN;
                MBDate startDate = dateTool.fromTimestamp(searchInfo.getCheckInDateTimeStamp(), isPersian ? MBDateTool.EDateCalendar.PERSIAN : MBDateTool.EDateCalendar.GREGORIAN, true);
                MBDate endDate = dateTool.fromTimestamp(searchInfo.getCheckOutDateTimeStamp(), isPersian ? MBDateTool.EDateCalendar.PERSIAN : MBDateTool.EDateCalendar.GREGORIAN, true);
                Intent intent = new Intent(getContext(), RangeDatePickerActivity.class);
                intent.putExtra("mRangeMode", true);
                intent.putExtra("mShowMoonOnStart", true);
                intent.putExtra("isPersian", isPersian);
                intent.putExtra("mMultiLanguage", true);
                intent.putExtra("mFlightMode", false);
                intent.putExtra("mSelectedStartDate", startDate);
                intent.putExtra("mSelectedEndDate", endDate);
                // Request code 1002 is handled in onActivityResult, which stores the chosen range.
                startActivityForResult(intent, 1002);
            }
        });
        // set nationality
        String[] nationalities = new String[Splash.nationalityCountries.size()];
        // The instance is created only for its construction and then dropped. Language is read
        // afterwards through the static getLanguage.
        new GlobalParametersManager(getContext());
        int nationalityId = 0;
        // Splash.nationalityCountries and Splash.nationalityCodes are read as parallel lists: the
        // label at index i belongs to the code at index i. For example, if the saved code matches
        // at index 5, nationalityId becomes 5 and replaces the language default.
        for (int i = 0; i < Splash.nationalityCountries.size(); i++) {
            nationalities[i] = Splash.nationalityCountries.get(i);
            // Language "ar" selects index 1 and "en" selects index 230, set on the first pass so a
            // matching saved code found later is kept; otherwise index 0 is used. Index 230 needs
            // the list to hold at least 231 entries.
            if (i == 0 && GlobalParametersManager.getLanguage().code.equals("ar")) {
                nationalityId = 1;
            } else if (i == 0 && GlobalParametersManager.getLanguage().code.equals("en")) {
                nationalityId = 230;
            }
            // The list entry is the receiver of equals. If no nationality has been saved yet,
            // nothing matches and the language default stays.
            if (Splash.nationalityCodes.get(i).equals(searchInfo.getNationalityid()))
                nationalityId = i;
            final PopupItemAdapter arrayAdapter = new PopupItemAdapter(nationalities, getContext());
            arrayAdapter.setGravity(Gravity.END);
            ignoreSelection = true;
            nationalitySpinner.setAdapter(arrayAdapter);
            nationalitySpinner.setSelection(nationalityId);

            nationalitySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    // Writes the code at the chosen index back into searchInfo. Android also
                    // reports the selection made programmatically through this callback, so the
                    // default ends up stored as well.
                    searchInfo.setNationalityid(Splash.nationalityCodes.get(i));
                    if (ignoreSelection)
                        ignoreSelection = false;
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });
        }
        // set buy country
        String[] buyCountries = new String[Splash.nationalityCountries.size()];
        int boughtId = 0;
        // The buying country uses the same country lists and the same language defaults as
        // nationality, but it is matched against the saved buy-country code.
        for (int i = 0; i < Splash.nationalityCountries.size(); i++) {
            buyCountries[i] = Splash.nationalityCountries.get(i);
            if (i == 0 && GlobalParametersManager.getLanguage().code.equals("ar")) {
                boughtId = 1;
            } else if (i == 0 && GlobalParametersManager.getLanguage().code.equals("en")) {
                boughtId = 230;
            }
            if (Splash.nationalityCodes.get(i).equals(searchInfo.getBuycountryid()))
                boughtId = i;
            final PopupItemAdapter arrayAdapter = new PopupItemAdapter(buyCountries, getContext());
            arrayAdapter.setGravity(Gravity.END);
            ignoreSelection = true;
            buyCountrySpinner.setAdapter(arrayAdapter);
            buyCountrySpinner.setSelection(boughtId);

            buyCountrySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    // Stores the code at the same index as the chosen label. Its lookup list is
                    // shared with the nationality spinner.
                    searchInfo.setBuycountryid(Splash.nationalityCodes.get(i));
                    if (ignoreSelection)
                        ignoreSelection = false;
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });
        }
        // start search view
        (myView.findViewById(R.id.fragment_hotel_local_source_view)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent sourceIntent =
                        new Intent(container.getContext(), HotelLocalSearch.class);
                // Request code 1000 returns a City, which becomes the search destination.
                startActivityForResult(sourceIntent, 1000);
            }
        });

        (roomLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent =
                        new Intent(getContext(), HotelLocalRoomActivity.class);
                // The room manager travels as a Serializable extra. The activity sends back an
                // edited copy under the same key, and that copy replaces the current one.
                intent.putExtra("roomInfo", searchInfo.getHotelRoomManager());
                startActivityForResult(intent, 1001);
            }
        });
        //search button
        (searchButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Missing data is checked first: either date, the destination name, or an empty
                // room list. Only then are the dates compared. A check-in equal to check-out
                // counts as invalid, so the stay must last at least one tick of the timestamp
                // unit.
                if (searchInfo.getCheckInDateTimeStamp() == 0 || searchInfo.getCheckOutDateTimeStamp() == 0 ||
                        TextUtils.isEmpty(searchInfo.getDestinationName()) || searchInfo.getHotelRoomManager().getRooms().size() == 0) {
                    // This needs MainActivity.coordinatorLayout to be set.
                    Snackbar.make(MainActivity.coordinatorLayout, getString(R.string.message_incomplete_information),
                            Snackbar.LENGTH_SHORT).show();
                } else if (searchInfo.getCheckInDateTimeStamp() >= searchInfo.getCheckOutDateTimeStamp()) {
                    Snackbar.make(MainActivity.coordinatorLayout, getString(R.string.message_select_return),
                            Snackbar.LENGTH_SHORT).show();
                } else {
                    // Only reached when every field is filled and check-in comes before check-out.
                    Intent intent = new Intent(getContext(), HotelLocalList.class);
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("startDate", searchInfo.getmCheckInDateTime());
                        jsonObject.put("endDate", searchInfo.getmCheckOutDateTime());
                        jsonObject.put("hotelId", 0);
                        jsonObject.put("HotelTypeId", Splash.hotelTypeId);
                        jsonObject.put("passengerNationalityId", searchInfo.getNationalityid());
                        jsonObject.put("buyCountryId", searchInfo.getBuycountryid());
                        jsonObject.put("lang", "fa");
                        // The destination id must be a decimal integer string. Integer.parseInt
                        // throws NumberFormatException, which the JSONException catch below does
                        // not handle.
                        jsonObject.put("locationId", Integer.parseInt(searchInfo.getDestinationId()));
                        // Guests are sent as the room manager's JSON array, one entry per room as
                        // that manager builds it.
                        jsonObject.put("passengerCounts", searchInfo.getHotelRoomManager().getJsonArray());
                        // Asks for the first page: PAGE_SIZE results starting at offset 0.
                        jsonObject.put("limit", HotelLocalListAdapter.PAGE_SIZE);
                        jsonObject.put("skip", 0);
                        // Results are sorted by a single key, price, in ascending order.
                        JSONArray sortValue = new JSONArray();
                        JSONObject sortItem = new JSONObject();
                        sortItem.put("isASC", true);
                        sortItem.put("propertyName", "price");
                        sortValue.put(sortItem);
                        jsonObject.put("sortValue", sortValue);
                        // PidIds carries one zero entry, and filters is sent as an empty object.
                        JSONArray pidIds = new JSONArray();
                        pidIds.put(0);
                        jsonObject.put("PidIds", pidIds);
                        jsonObject.put("filters", new JSONObject());
                    } catch (JSONException e) {
                    }
                    // The request crosses to the list screen as a JSON string. searchInfo is sent
                    // as a separate extra.
                    intent.putExtra("data", jsonObject.toString());
                    // Copies the current calendar choice into searchInfo so it goes with the extra
                    // below.
                    searchInfo.setCalendarType(calendarHelper.getCalendarType());
                    intent.putExtra("searchInfo", searchInfo);
                    startActivity(intent);
                }
            }
        });
        return myView;
    }

    // Handles the results of the city, room and date pickers
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled pickers and results with no data are ignored, so the previous selection stays
        // in place.
        if (resultCode == Activity.RESULT_OK && data != null) {
            switch (requestCode) {
                case 1000:
                    // The city comes back under HotelMainActivity's shared key. The target-type
                    // extra is read, but its value is not used.
                    City selectedCity = (City) data.getSerializableExtra(HotelMainActivity.SELECTED_CITY_KEY);
                    data.getStringExtra(HotelMainActivity.CITY_TARGET_TYPE_KEY);
                    sourceText.setText(selectedCity.getName());
                    sourceCountryText.setText(selectedCity.getFullName());
                    searchInfo.setDestinationName(selectedCity.getName());
                    // The country code is stored first. If the static name map exists, it is
                    // replaced by the name looked up with the lowercased code.
                    searchInfo.setDestinationCountryName(selectedCity.getCountryCode());
                    searchInfo.setDestinationId(selectedCity.getId());
                    if (Splash.nationalityNamesByCode != null)
                        searchInfo.setDestinationCountryName(Splash.nationalityNamesByCode.get(selectedCity.getCountryCode().toLowerCase()));
                    // Latitude and longitude are narrowed to float as searchInfo stores them.
                    searchInfo.setLat((float) selectedCity.getLatitude());
                    searchInfo.setLng((float) selectedCity.getLongitude());
                    break;
                case 1001:
                    // The returned manager replaces the old one entirely, and the summary is
                    // redrawn from it straight away.
                    searchInfo.setHotelLocalRoomManager(
                            (HotelLocalRoomManager) data.getSerializableExtra("roomInfo"));
                    refreshRoomSummary();
                    break;
                case 1002:
                    // The picker sends back the same extra keys it received when it was opened.
                    MBDate startDate = (MBDate) data.getSerializableExtra("mSelectedStartDate");
                    MBDate endDate = (MBDate) data.getSerializableExtra("mSelectedEndDate");
                    showSelectedDates(startDate, endDate);
                    // Recomputes timestamps and Gregorian strings the same way onCreateView sets
                    // the defaults, so the search button sees the new range.
                    searchInfo.setCheckInDateTimeStamp(dateTool.toTimestamp(startDate));
                    searchInfo.setCheckInDateTime(dateTool.formatTimestamp(searchInfo.getCheckInDateTimeStamp(),
                            MBDateTool.EDateCalendar.GREGORIAN, true));
                    searchInfo.setCheckOutDateTimeStamp(dateTool.toTimestamp(endDate));
                    searchInfo.setCheckOutDateTime(dateTool.formatTimestamp(searchInfo.getCheckOutDateTimeStamp(),
                            MBDateTool.EDateCalendar.GREGORIAN, true));
                    // Remembers the calendar of the chosen start date and saves it. The next
                    // onCreateView then builds its defaults in that calendar.
                    calendarHelper.setCalendarType(startDate.getCalendar() == MBDateTool.EDateCalendar.PERSIAN ?
                            RangeDateAdapter.CalendarType.PERSIAN : RangeDateAdapter.CalendarType.GREGORIAN);
                    calendarHelper.save();
                    break;
            }
        }
    }

    /**
     * Only calls the superclass. All setup is done in onCreateView.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
