/*
 * Collects an international hotel search, meaning check-in and check-out dates, a destination, and
 * rooms with their guests, then opens the hotel list with it. The searchInfo field holds the
 * state. Picker activities started with request codes 100 (destination), 101 (rooms) and 102
 * (dates) return to onActivityResult, which writes the results into searchInfo and refreshes the
 * matching views. When the view is created the dates get defaults in the calendar type read from
 * CalendarSettings, and a date-picker result updates and saves that type. The search button checks
 * searchInfo, builds a JSON request and starts HotelList with it.
 */
package ir.Branerex.App.hotel.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ir.Branerex.App.R;
import ir.Branerex.App.hotel.object.HotelRoomManager;
import ir.Branerex.App.hotel.object.HotelSearchInfo;
import ir.Branerex.App.modules.hotel.HotelSearchView;
import ir.Branerex.App.ui.CalendarSettings;
import ir.Branerex.App.ui.Splash;
import ir.Branerex.App.ui.Types;
import ir.Branerex.App.ui.component.BookIconFontTextView;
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

public class HotelSearchFragment extends Fragment implements HotelSearchView {
    public TextView inDayView;
    public TextView inMonthYearView;
    public TextView outDayView;
    public TextView outMonthYearView;
    public TextView roomCountView;
    public TextView childCountView;
    public TextView adultCountView;
    public MyTextTextView sourceView;
    public MyTextTextView sourceCountryView;
    public View roomLayout;
    public BookIconFontTextView toggleView;
    MBDateTool dateTool = new MBDateTool();
    /**
     * Holds every chosen value; the views only mirror it, and the search button reads only this
     * object.
     */
    HotelSearchInfo searchInfo = new HotelSearchInfo(Types.ScopeType.INTERNATIONAL);
    MyButton searchButton;
    CalendarSettings calendarHelper;

    /**
     * Both rows are cleared first, so a null date leaves its row blank instead of showing an
     * earlier value.
     */
    private void showDates(MBDate inDate, MBDate outDate) {
        inDayView.setText("");
        inMonthYearView.setText("");
        if (inDate != null) {
            // Locale.ENGLISH keeps the day number in ASCII digits whatever the device locale.
            inDayView.setText(String.format(Locale.ENGLISH, "%d", inDate.getDay()));
            inMonthYearView.setText(inDate.getFullDate(dateTool, true, false));
        }

        outDayView.setText("");
        outMonthYearView.setText("");
        if (outDate != null) {
            outDayView.setText(String.format(Locale.ENGLISH, "%d", outDate.getDay()));
            outMonthYearView.setText(outDate.getFullDate(dateTool, true, false));
        }
    }

    private void showRoomSummary() {
        roomCountView.setText(String.valueOf(searchInfo.getHotelRoomManager().getRooms().size()));
        // first is the adult count and second the child count, as written to the views below.
        Pair<Integer, Integer> guestInfo = searchInfo.getHotelRoomManager().getSeparateGuestsCount();
        adultCountView.setText(String.valueOf(guestInfo.first));
        childCountView.setText(String.valueOf(guestInfo.second));
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_hotel_foreign, container, false);

        inDayView = (TextView) view.findViewById(R.id.fragment_hotel_foreign_in_date_day);
        inMonthYearView = (TextView) view.findViewById(R.id.fragment_hotel_foreign_in_date_month_year);
        outDayView = (TextView) view.findViewById(R.id.fragment_hotel_foreign_out_date_day);
        outMonthYearView = (TextView) view.findViewById(R.id.fragment_hotel_foreign_out_date_month_year);
        childCountView = (TextView) view.findViewById(R.id.fragment_hotel_foreign_child);
        adultCountView = (TextView) view.findViewById(R.id.fragment_hotel_foreign_adult);
        roomCountView = (TextView) view.findViewById(R.id.fragment_hotel_foreign_room);
        roomLayout = view.findViewById(R.id.fragment_hotel_foreign_room_layout);
        searchButton = (MyButton) view.findViewById(R.id.fragment_hotel_foreign_search);
        sourceView = (MyTextTextView) view.findViewById(R.id.fragment_hotel_foreign_source);
        sourceCountryView = (MyTextTextView) view.findViewById(R.id.fragment_hotel_foreign_source_country);

        calendarHelper = new CalendarSettings(getContext());
        MBDate inDate;
        // The default check-in follows the saved calendar type, and check-out is 4 days later.
        // Both are stored as timestamps, so a search can run without opening the picker.
        if (calendarHelper.getCalendarType() == RangeDateAdapter.CalendarType.PERSIAN) {
            inDate = dateTool.getPersianDate(6, 0);
        } else {
            inDate = dateTool.getGregorianDate(6, 0);
        }
        MBDate outDate = dateTool.addDays(inDate, 4);
        searchInfo.setCheckInDateTimeStamp(dateTool.toTimestamp(inDate));
        searchInfo.setCheckOutDateTimeStamp(dateTool.toTimestamp(outDate));

        showDates(inDate, outDate);
        showRoomSummary();


        final ViewGroup toggleableFields = (ViewGroup) view.findViewById(R.id.fragment_hotel_foreign_toggleable_fields);
        toggleView = (BookIconFontTextView) view.findViewById(R.id.fragment_hotel_foreign_toggle);
        toggleView.setTextColor(Splash.themeTextColor);
        // Tag 1 is the starting state; after a destination is picked, onActivityResult clicks the
        // toggle only when the tag is 2.
        toggleView.setTag(1);

        view.findViewById(R.id.fragment_hotel_foreign_date).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The stored timestamps are turned back into dates in the current calendar type,
                // so the picker opens with the current range selected.
                boolean isInPersian = calendarHelper.getCalendarType() == RangeDateAdapter.CalendarType.PERSIAN;

                MBDate checkInDate = dateTool.fromTimestamp(searchInfo.getCheckInDateTimeStamp(), isInPersian ? MBDateTool.EDateCalendar.PERSIAN : MBDateTool.EDateCalendar.GREGORIAN, true);
                MBDate checkOutDate = dateTool.fromTimestamp(searchInfo.getCheckOutDateTimeStamp(), isInPersian ? MBDateTool.EDateCalendar.PERSIAN : MBDateTool.EDateCalendar.GREGORIAN, true);


                Intent intent = new Intent(getContext(), RangeDatePickerActivity.class);
                intent.putExtra("mRangeMode", true);
                intent.putExtra("mShowMoonOnStart", true);
                intent.putExtra("isPersian", isInPersian);
                intent.putExtra("mMultiLanguage", true);
                intent.putExtra("mFlightMode", false);
                intent.putExtra("mSelectedStartDate", checkInDate);
                intent.putExtra("mSelectedEndDate", checkOutDate);

                // Request code 102 routes the picked range to onActivityResult.
                startActivityForResult(intent, 102);
            }
        });

        view.findViewById(R.id.fragment_hotel_foreign_source_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(container.getContext(), HotelSearch.class);
                // Request code 100; the result carries the destination's code, name, country code
                // and coordinates.
                startActivityForResult(intent, 100);
            }
        });
        roomLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getContext(), HotelRoomActivity.class);

                // The current room manager is passed so the room screen starts from the existing
                // rooms; code 101 brings the edited one back.
                intent.putExtra("roomInfo", searchInfo.getHotelRoomManager());

                startActivityForResult(intent, 101);
            }
        });
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // A zero timestamp means the date is unset. A destination name and at least one
                // room are also required.
                if (searchInfo.getCheckInDateTimeStamp() == 0 || searchInfo.getCheckOutDateTimeStamp() == 0 ||
                        TextUtils.isEmpty(searchInfo.getDestinationName()) || searchInfo.getHotelRoomManager().getRooms().size() == 0) {
                    Snackbar snackbar = Snackbar.make(MainActivity.coordinatorLayout, getString(R.string.message_incomplete_information), Snackbar.LENGTH_SHORT);
                    snackbar.show();
                    return;
                }

                // Check-out must be strictly later; equal timestamps are rejected with the same
                // message.
                if (searchInfo.getCheckInDateTimeStamp() >= searchInfo.getCheckOutDateTimeStamp()) {
                    Snackbar snackbar = Snackbar.make(MainActivity.coordinatorLayout, getString(R.string.message_select_return), Snackbar.LENGTH_SHORT);
                    snackbar.show();

                    return;
                }

                Intent intent = new Intent(getContext(), HotelList.class);
                // Asks for the first page (skip 0, limit 25) sorted by lowest product price
                // ascending. The sorts array holds one object mapping products_min_price to an
                // order of asc.
                JSONObject searchRequest = new JSONObject();
                try {
                    searchRequest.put("checkin_date", searchInfo.getCheckInDateTimeStamp());
                    searchRequest.put("checkout_date", searchInfo.getCheckOutDateTimeStamp());
                    searchRequest.put("scope", "international");
                    searchRequest.put("destination_code", searchInfo.getDestinationId());
                    searchRequest.put("rooms", searchInfo.getHotelRoomManager().getJsonArray());
                    searchRequest.put("skip", 0);
                    searchRequest.put("limit", 25);

                    JSONArray sorts = new JSONArray();
                    JSONObject sort = new JSONObject();
                    JSONObject order = new JSONObject();
                    order.put("order", "asc");
                    sort.put("products_min_price", order);
                    sorts.put(sort);

                    searchRequest.put("sorts", sorts);
                } catch (JSONException e) {
                }
                intent.putExtra("data", searchRequest.toString());
                // The current calendar type goes along in searchInfo with the JSON string, so the
                // list screen receives both.
                searchInfo.setCalendarType(calendarHelper.getCalendarType());

                intent.putExtra("searchInfo", searchInfo);
                startActivity(intent);
            }
        });

        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled picker or a result without data changes nothing.
        if (resultCode == Activity.RESULT_OK && data != null) {
            switch (requestCode) {
                case 100:
                    // The id and name come straight from the extras; the search button requires
                    // the name to be nonempty.
                    searchInfo.setDestinationId(data.getStringExtra("code"));
                    searchInfo.setDestinationName(data.getStringExtra("name"));
                    // If the name map is not loaded, the previous country name stays in
                    // searchInfo. The map's keys are lower-case codes.
                    if (Splash.nationalityNamesByCode != null)
                        searchInfo.setDestinationCountryName(Splash.nationalityNamesByCode.get(data.getStringExtra("country_code").toLowerCase()));
                    // Coordinates default to 0 when the result carries none.
                    searchInfo.setLat(data.getFloatExtra("lat", 0));
                    searchInfo.setLng(data.getFloatExtra("lng", 0));

                    sourceView.setText(searchInfo.getDestinationName());
                    sourceCountryView.setText(searchInfo.getDestinationCountryName());

                    // A tag of 2 makes the toggle be clicked again after a short delay through
                    // scheduleToggleClick.
                    if ((Integer) toggleView.getTag() == 2)
                        scheduleToggleClick();

                    break;
                case 101:
                    // The returned manager replaces the old one outright rather than being merged
                    // with it.
                    searchInfo.setHotelRoomManager((HotelRoomManager) data.getSerializableExtra("roomInfo"));
                    showRoomSummary();
                    break;
                case 102:
                    MBDate inDate = (MBDate) data.getSerializableExtra("mSelectedStartDate");
                    MBDate outDate = (MBDate) data.getSerializableExtra("mSelectedEndDate");

                    showDates(inDate, outDate);

                    // Timestamps are recomputed from the picked dates; the search button rejects
                    // them if check-in is not before check-out.
                    searchInfo.setCheckInDateTimeStamp(dateTool.toTimestamp(inDate));
                    searchInfo.setCheckOutDateTimeStamp(dateTool.toTimestamp(outDate));

                    // The start date's calendar becomes the saved type, so the next default dates
                    // and the next picker use it.
                    calendarHelper.setCalendarType(inDate.getCalendar() == MBDateTool.EDateCalendar.PERSIAN ? RangeDateAdapter.CalendarType.PERSIAN : RangeDateAdapter.CalendarType.GREGORIAN);
                    calendarHelper.save();

                    break;
            }
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    public void scheduleToggleClick() {
        // The Handler is bound to the calling thread's looper, which is the main thread when
        // called from onActivityResult, and runs the click 100 ms later.
        Handler h = new Handler();
        Runnable r = new Runnable() {
            @Override
            public void run() {
                toggleView.callOnClick();
            }
        };
        h.postDelayed(r, 100);
    }
}
