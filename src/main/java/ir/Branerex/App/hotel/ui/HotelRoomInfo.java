/*
 * Shows a summary of one chosen hotel offer before booking. onCreate reads four Intent extras (the
 * search, the offer, the meal type and the hotel) and fills the header with the hotel's address,
 * stars, name, facilities, phone and first image. It then calls populateDetails, which reads the
 * searchInfo and provision fields to fill the dates, guest counts, room lines, meal type, price,
 * currency and cancellation terms. Because populateDetails relies on those fields, it only works
 * after the extras are read. The accept button passes the search and the offer on to
 * HotelPassengerList.
 */
package ir.Branerex.App.hotel.ui;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.AppCompatRatingBar;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Pair;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.andexert.library.RippleView;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import ir.Branerex.App.R;
import ir.Branerex.App.adapter.hotel.FacilitiesAdapter;
import ir.Branerex.App.hotel.object.HotelListObject;
import ir.Branerex.App.hotel.object.HotelProvisionObject;
import ir.Branerex.App.hotel.object.HotelSearchInfo;
import ir.Branerex.App.hotel.object.PopularFacilitiesGroupObject;
import ir.Branerex.App.notification.object.EventsManager;
import ir.Branerex.App.ui.GlobalParametersManager;
import ir.Branerex.App.ui.Splash;
import ir.Branerex.App.ui.ViewUtils;
import ir.Branerex.App.ui.component.MyTextTextView;
import ir.Branerex.App.ui.component.date.MBDateTool;
import ir.Branerex.App.ui.dialog.rangedatepicker.RangeDateAdapter;
import ir.Branerex.App.ui.global.BaseActivity;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

/**
 * onCreate sets all four fields once from Intent extras, and populateDetails and the click
 * listeners read them; each is dereferenced without a null check, so a caller must supply every
 * extra.
 */
public class HotelRoomInfo extends BaseActivity {
    HotelSearchInfo searchInfo;
    HotelProvisionObject provision;
    /**
     * Key into Splash.mealTypeNames, which maps it to the name of a string resource.
     */
    String mealType;
    private HotelListObject hotel;

    private void populateDetails() {
        MBDateTool mbDateTool = new MBDateTool();
        // Both dates use the calendar the user searched with: PERSIAN selects the Persian
        // calendar, and every other CalendarType value selects the Gregorian one.
        String checkInDate = mbDateTool.fromTimestamp(searchInfo.getCheckInDateTimeStamp(), searchInfo.getCalendarType() == RangeDateAdapter.CalendarType.PERSIAN ? MBDateTool.EDateCalendar.PERSIAN : MBDateTool.EDateCalendar.GREGORIAN, false).getFullDate(mbDateTool, false, true, false);
        String checkOutDate = mbDateTool.fromTimestamp(searchInfo.getCheckOutDateTimeStamp(), searchInfo.getCalendarType() == RangeDateAdapter.CalendarType.PERSIAN ? MBDateTool.EDateCalendar.PERSIAN : MBDateTool.EDateCalendar.GREGORIAN, false).getFullDate(mbDateTool, false, true, false);
        ((MyTextTextView) findViewById(R.id.activity_hotel_room_info_content_checkin_date)).setText(checkInDate);
        ((MyTextTextView) findViewById(R.id.activity_hotel_room_info_content_checkout_date)).setText(checkOutDate);

        int nRooms = searchInfo.getHotelRoomManager().getRooms().size();
        // first holds the adult count and second the child count across all rooms; the raw Pair
        // values are printed through String.valueOf.
        Pair guestCounts = searchInfo.getHotelRoomManager().getSeparateGuestsCount();
        ((TextView) findViewById(R.id.activity_hotel_room_info_content_rooms_count)).setText(String.valueOf(nRooms));
        ((TextView) findViewById(R.id.activity_hotel_room_info_content_adults_count)).setText(String.valueOf(guestCounts.first));
        ((TextView) findViewById(R.id.activity_hotel_room_info_content_childs_count)).setText(String.valueOf(guestCounts.second));

        LinearLayout ll = (LinearLayout) findViewById(R.id.activity_hotel_room_info_content_rooms);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Clears rows from an earlier fill, so calling populateDetails again does not duplicate
        // them.
        ll.removeAllViews();

        HashMap<String, Integer> rooms = provision.getRoomsMappingSet();
        // Adds one left-aligned line per room type, for example "Double x 2" for the key Double
        // mapped to 2; HashMap keeps no set order, so the lines may appear in any order.
        for (String s : rooms.keySet()) {
            int count = rooms.get(s);
            MyTextTextView tv = new MyTextTextView(this);
            tv.setText(String.format(Locale.ENGLISH, "%s x %d", s, count));
            tv.setTextColor(Color.BLACK);
            tv.setTextSize(15);
            tv.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
            tv.setGravity(Gravity.LEFT);
            ll.addView(tv, layoutParams);

        }

        MyTextTextView tv = new MyTextTextView(this);
        // The meal label is looked up by resource name at run time; if mealType has no entry
        // naming an existing string resource, getIdentifier yields 0 and getString throws.
        int mealTypeRsc = getResources().getIdentifier(Splash.mealTypeNames.get(mealType), "string", getPackageName());
        tv.setText(getString(mealTypeRsc));
        tv.setTextColor(Color.BLACK);
        tv.setTextSize(15);
        tv.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        // The meal line is added after all room lines and is aligned right, unlike them.
        tv.setGravity(Gravity.RIGHT);
        ll.addView(tv, layoutParams);

        TextView tvPrice = (TextView) findViewById(R.id.activity_hotel_room_info_content_price);
        GlobalParametersManager gpm = new GlobalParametersManager(getApplicationContext());
        // Rial amounts show no fraction and other currencies show up to two decimals, both with US
        // separators: 1234567 becomes 1,234,567, and a non-rial 1234.5 becomes 1,234.5.
        DecimalFormat formatter = (gpm.getCurrency().code.equals("IRR")) ? new DecimalFormat("#,###,###", DecimalFormatSymbols.getInstance(Locale.US)) : new DecimalFormat("#,###,###.##", DecimalFormatSymbols.getInstance(Locale.US));
        tvPrice.setText(formatter.format(provision.getTotalPrice()));
        TextView tvCurrency = (TextView) findViewById(R.id.activity_hotel_room_info_content_price_currency);
        // Maps the currency enum to its label; a value outside these six cases leaves the text as
        // the layout set it.
        switch (GlobalParametersManager.getCurrency()) {
            case Dollar:
                tvCurrency.setText(R.string.usd);
                break;
            case IRR:
                tvCurrency.setText(R.string.rial);
                break;
            case UAEDirham:
                tvCurrency.setText(R.string.AED);
                break;
            case Euro:
                tvCurrency.setText(R.string.EUR);
                break;
            case TurkeyLira:
                tvCurrency.setText(R.string.YTL);
                break;
            case IraqiDinar:
                tvCurrency.setText(R.string.IQD);
                break;
        }
        tv = (MyTextTextView) findViewById(R.id.activity_hotel_room_info_content_price_title);
        // Joins four parts with single spaces: the payable-amount label, the "for" word,
        // searchInfo's night count and the night word.
        tv.setText(String.format(Locale.ENGLISH, "%s %s %s %s", getString(R.string.payable_amount), getString(R.string.forr), searchInfo.getnNights(), getString(R.string.night)));
        tv = (MyTextTextView) findViewById(R.id.activity_hotel_room_info_content_cancellation_status);
        TextView tvTips = (MyTextTextView) findViewById(R.id.activity_hotel_room_info_content_tips);
        // When policies exist, the cancellation text is built from the calendar, the check-in time
        // and the total price; when they are absent, the cancellation title and text are hidden.
        if (provision.getPolicies() != null) {
            tv.setText(provision.getPolicies().getCancelStatusMessage(this, searchInfo.getCalendarType(), searchInfo.getCheckInDateTimeStamp(), provision.getTotalPrice()));

            String info = "";
            // Each info entry is HTML; fromHtml strips the markup and the plain texts are joined
            // with no separator, so when every entry is empty the tips title and text are hidden.
            for (int i = 0; i < provision.getPolicies().getInfo().size(); i++) {
                String txt = provision.getPolicies().getInfo().get(i);
                info += android.text.Html.fromHtml(txt).toString();
            }
            if (TextUtils.isEmpty(info)) {
                findViewById(R.id.activity_hotel_room_info_content_tips_title).setVisibility(View.GONE);
                tvTips.setVisibility(View.GONE);
            } else {
                tvTips.setText(info);
            }
        } else {
            findViewById(R.id.activity_hotel_room_info_content_cancellation_title).setVisibility(View.GONE);
            tv.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Sets the slide-out animation right after the back handling, so it applies to this exit.
        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hotel_room_info);
        int toolbarForeColor = Splash.themeTextColor;
        ImageView backIcon = (ImageView) findViewById(R.id.activity_hotel_room_info_toolbar_back_icon);
        Drawable backDrawable = backIcon.getDrawable();
        // The back icon is tinted with the theme text color to match the theme background set on
        // the toolbar parent below.
        backDrawable = ViewUtils.tintDrawable(backDrawable, toolbarForeColor);
        backIcon.setImageDrawable(backDrawable);
        Toolbar toolbar = (Toolbar) findViewById(R.id.activity_hotel_room_info_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        View viewParent = findViewById(R.id.activity_hotel_room_info_toolbar_parent);
        viewParent.setBackgroundColor(Splash.themeBackgroundColor);

        Intent intent = getIntent();
        // Extras are keyed searchInfo, provision, mealType and hotel.
        searchInfo = (HotelSearchInfo) intent.getSerializableExtra("searchInfo");
        provision = (HotelProvisionObject) getIntent().getSerializableExtra("provision");
        mealType = intent.getStringExtra("mealType");
        hotel = (HotelListObject) intent.getSerializableExtra("hotel");
        searchInfo.loadSearchInfoToView(findViewById(R.id.activity_hotel_room_info_toolbar_search_info));

        RippleView backView = (RippleView) toolbar.findViewById(R.id.activity_hotel_room_info_toolbar_back);
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        TextView tv = (TextView) findViewById(R.id.activity_hotel_room_info_content_address);
        // A null or empty address hides the line; otherwise surrounding whitespace is trimmed.
        if (hotel.getAddress() == null || hotel.getAddress().isEmpty())
            tv.setVisibility(View.GONE);
        else
            tv.setText(hotel.getAddress().trim());

        RatingBar ratingBar = (AppCompatRatingBar) findViewById(R.id.activity_hotel_room_info_content_rate);
        // A star value of exactly 0 hides the bar instead of showing empty stars.
        if (hotel.getStars() == 0f)
            ratingBar.setVisibility(View.GONE);
        else
            ratingBar.setRating(hotel.getStars());

        tv = (TextView) findViewById(R.id.activity_hotel_room_info_content_name);
        tv.setText(hotel.getName());

        RecyclerView mRecyclerView = (RecyclerView) findViewById(R.id.activity_hotel_room_info_facilities_recycler);
        ArrayList<PopularFacilitiesGroupObject> popularFacilitiesGroupObjectArrayList = hotel.getPopularFacilities();
        // An empty facility list hides the horizontal list, but the adapter is still attached
        // below.
        if (popularFacilitiesGroupObjectArrayList.size() == 0)
            mRecyclerView.setVisibility(View.GONE);
        else
            mRecyclerView.setVisibility(View.VISIBLE);

        FacilitiesAdapter adapter = new FacilitiesAdapter(this, popularFacilitiesGroupObjectArrayList);
        mRecyclerView.setAdapter(adapter);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        adapter.notifyDataSetChanged();

        ImageView call = (ImageView) findViewById(R.id.activity_hotel_room_info_phone);
        call.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_DIAL);
                // ACTION_DIAL only opens the dialer with the number filled in; the user still
                // places the call.
                intent.setData(Uri.parse("tel:" + hotel.getPhone()));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });
        // Hides the call button when the phone is null or empty, and also when the check throws
        // any exception.
        try {
            if (hotel.getPhone() == null || hotel.getPhone().equals("") || hotel.getPhone().equals(""))
                call.setVisibility(View.GONE);
        } catch (Exception e) {
            call.setVisibility(View.GONE);
        }

        ImageView imageView = (ImageView) findViewById(R.id.activity_hotel_room_info_image);
        imageView.setBackgroundColor(Splash.appBackgroundColor);
        // Only the first image is loaded, with a vector placeholder while it loads; with no images
        // the view keeps just the background color.
        if (hotel.getImages().size() > 0) {
            RequestCreator creator = Picasso.with(getApplicationContext()).load(hotel.getImages().get(0).getOriginal());
            creator.placeholder(R.drawable.hotelvector);
            creator.into(imageView);
        }

        // Must run after the extras above are read, since it reads searchInfo and provision.
        populateDetails();

        RippleView btnPayment = (RippleView) findViewById(R.id.activity_hotel_room_info_accept);
        btnPayment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logs the offer choice and the hotel selection before moving on; only searchInfo
                // and provision are passed to HotelPassengerList.
                EventsManager.logEvent(HotelRoomInfo.this, EventsManager.EventType.HOTEL_PROVISION, EventsManager.EventResult.SUCCESS);
                EventsManager.logHotelSelection(HotelRoomInfo.this, searchInfo, hotel.getName());
                Intent i = new Intent(HotelRoomInfo.this, HotelPassengerList.class);
                i.putExtra("searchInfo", searchInfo);
                i.putExtra("provision", provision);
                startActivity(i);
            }
        });
    }
}
