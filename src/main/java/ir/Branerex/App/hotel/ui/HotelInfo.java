/*
 * Shows one hotel passed as the "mHotel" extra, together with the search criteria in "searchInfo":
 * name, address, stars, room products, popular facilities and an image slider. Each text section
 * (rules, description, hotel amenity, room amenity, location, attractions, facilities) is a styled
 * row that opens HotelInfoDescription with a title and a plain-text body. A row is hidden when its
 * source data cannot be read. The map icon opens HotelLocation and the phone icon opens the
 * dialer. The hotel and its code are also written to public static fields that outlive the
 * activity.
 */
package ir.Branerex.App.hotel.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.AppCompatRatingBar;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.andexert.library.RippleView;
import com.daimajia.slider.library.Indicators.PagerIndicator;
import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.SliderTypes.TextSliderView;

import ir.Branerex.App.R;
import ir.Branerex.App.adapter.hotel.FacilitiesAdapter;
import ir.Branerex.App.views.adapter.RoomProductsAdapter;
import ir.Branerex.App.hotel.object.HotelListImageObject;
import ir.Branerex.App.hotel.object.HotelListObject;
import ir.Branerex.App.hotel.object.HotelSearchInfo;
import ir.Branerex.App.hotel.object.PopularFacilitiesGroupObject;
import ir.Branerex.App.notification.object.EventsManager;
import ir.Branerex.App.ui.Splash;
import ir.Branerex.App.ui.ViewUtils;
import ir.Branerex.App.ui.component.MyTextViewEx;
import ir.Branerex.App.ui.global.BaseActivity;

import java.util.ArrayList;
import java.util.Locale;

public class HotelInfo extends BaseActivity {
    /**
     * Static, so the value survives after the activity ends, and each new onCreate overwrites it
     * with the hotel just opened.
     */
    public static HotelListObject hotel;
    public static String hotelCode;
    /**
     * Collected in onCreate from the hotel's images; each entry becomes one slider page.
     */
    ArrayList<String> imageUrls;
    HotelSearchInfo searchInfo;
    /**
     * Starts empty and is built up in onCreate as one facility name per line; the facilities row
     * sends it as its text.
     */
    String facilitiesText;

    public HotelInfo() {
        imageUrls = new ArrayList<>();
        facilitiesText = "";
    }

    /**
     * Gives a row the shared button background and recolors only its direct TextView children;
     * views nested deeper keep their colors.
     */
    private void styleLayout(LinearLayout layout) {
        layout.setBackground(ViewUtils.getButtonBackground(HotelInfo.this));
        for (int i = 0; i < layout.getChildCount(); i++) {
            if (layout.getChildAt(i) instanceof TextView)
                ((TextView) layout.getChildAt(i)).setTextColor(Splash.buttonsTextColor);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        this.overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hotel_info);

        findViewById(R.id.activity_hotel_info_toolbar_parent).setBackgroundColor(Splash.themeBackgroundColor);
        int titleColor = Splash.themeTextColor;

        final ImageView back = (ImageView) findViewById(R.id.activity_hotel_info_toolbar_back_icon);
        back.setImageDrawable(ViewUtils.tintDrawable(back.getDrawable(), titleColor));
        final ImageView map = (ImageView) findViewById(R.id.activity_hotel_info_toolbar_map_icon);
        map.setImageDrawable(ViewUtils.tintDrawable(map.getDrawable(), titleColor));

        Toolbar toolbar = (Toolbar) findViewById(R.id.activity_hotel_info_toolbar);
        setSupportActionBar(toolbar);
        // The default title is hidden because the toolbar shows its own back, map and search-info
        // views.
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        Intent intent = getIntent();
        searchInfo = (HotelSearchInfo) intent.getSerializableExtra("searchInfo");
        hotel = (HotelListObject) intent.getSerializableExtra("mHotel");
        // onCreate requires the "mHotel" extra; without it, hotel is null and this call throws.
        hotelCode = hotel.getCode();

        // Fills the toolbar's search summary, which also requires the "searchInfo" extra to be
        // present.
        searchInfo.loadSearchInfoToView(findViewById(R.id.activity_hotel_info_toolbar_search_info));

        RippleView back_ripple = (RippleView) toolbar.findViewById(R.id.activity_hotel_info_toolbar_back);
        back_ripple.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        TextView address = (MyTextViewEx) findViewById(R.id.activity_hotel_info_content_address);
        // A null or empty address hides the view, while a whitespace-only address such as "  "
        // passes this test and shows as blank after trim.
        if (hotel.getAddress() != null && !hotel.getAddress().isEmpty())
            address.setText(hotel.getAddress().trim());
        else
            address.setVisibility(View.GONE);

        RatingBar rate = (AppCompatRatingBar) findViewById(R.id.activity_hotel_info_content_rate);
        // Zero stars hides the bar rather than showing it empty.
        if (hotel.getStars() == 0)
            rate.setVisibility(View.GONE);
        else
            rate.setRating(hotel.getStars());

        TextView hotelName = (TextView) findViewById(R.id.activity_hotel_info_content_name);
        hotelName.setText(hotel.getName());

        RecyclerView rooms = (RecyclerView) findViewById(R.id.activity_hotel_info_rooms_recycler);
        rooms.setLayoutManager(new LinearLayoutManager(this));
        rooms.setItemAnimator(new DefaultItemAnimator());
        // The raw cast requires getProducts to hold an ArrayList at runtime, otherwise
        // ClassCastException is thrown.
        RecyclerView.Adapter<RecyclerView.ViewHolder> room_adapter = new RoomProductsAdapter(this, (ArrayList) hotel.getProducts(), searchInfo, hotel);
        rooms.setAdapter(room_adapter);
        room_adapter.notifyDataSetChanged();

        final LinearLayout rollsLayout = (LinearLayout) findViewById(R.id.activity_hotel_info_content_rolls_layout);
        styleLayout(rollsLayout);

        final TextView rollsTitle = (TextView) findViewById(R.id.activity_hotel_info_content_rolls_title);
        // The rules row needs both times present and non-empty; if either is null or "", the whole
        // row is hidden.
        if (hotel.getCheckinFrom() == null || hotel.getCheckoutTo() == null || hotel.getCheckinFrom().equals("") || hotel.getCheckoutTo().equals("")) {
            rollsLayout.setVisibility(View.GONE);
        } else {
            rollsLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(HotelInfo.this, HotelInfoDescription.class);
                    intent.putExtra("title", rollsTitle.getText());
                    // With check-in "14:00" and check-out "12:00", the text is the check-in label,
                    // ": 14:00", a newline, then the check-out label and ": 12:00". Locale.ENGLISH
                    // keeps the formatting independent of the device locale.
                    String text = String.format(Locale.ENGLISH, "%s: %s\n%s: %s",
                            getString(R.string.check_in_time),
                            hotel.getCheckinFrom(),
                            getString(R.string.check_out_time),
                            hotel.getCheckoutTo());
                    intent.putExtra("text", text);
                    startActivity(intent);
                    HotelInfo.this.overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
                }
            });
        }

        final LinearLayout descriptionLayout = (LinearLayout) findViewById(R.id.activity_hotel_info_description_layout);
        styleLayout(descriptionLayout);

        final TextView descriptionTitle = (TextView) findViewById(R.id.activity_hotel_info_description_title);
        // The result is discarded: the call only probes whether the text can be read. Any
        // exception, such as one from a null descriptions object, hides the row, and a hidden row
        // never receives the click set below.
        try {
            Html.fromHtml(hotel.getDescriptions().getHotelInformation()).toString().replace("\n", "");
        } catch (Exception e) {
            descriptionLayout.setVisibility(View.GONE);
        }

        descriptionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(HotelInfo.this, HotelInfoDescription.class);
                // The HTML is reduced to plain text and every newline is removed, so paragraph
                // breaks disappear and the paragraphs run together.
                String description = Html.fromHtml(hotel.getDescriptions().getHotelInformation()).toString().replace("\n", "");
                intent.putExtra("title", descriptionTitle.getText());
                intent.putExtra("text", description);
                startActivity(intent);
                HotelInfo.this.overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
            }
        });

        RecyclerView facilities = (RecyclerView) findViewById(R.id.activity_hotel_info_facilities_recycler);

        ArrayList<PopularFacilitiesGroupObject> popularFacilityThumbnails = hotel.getPopularFacilities();

        // The strip is hidden when the hotel has no popular facilities, but the adapter is still
        // attached.
        facilities.setVisibility(popularFacilityThumbnails.size() == 0 ? View.GONE : View.VISIBLE);

        RecyclerView.Adapter<FacilitiesAdapter.FacilityViewHolder> facilitiesAdapter = new FacilitiesAdapter(this, popularFacilityThumbnails);
        facilities.setAdapter(facilitiesAdapter);
        // Horizontal layout, so facility thumbnails scroll sideways in a single row.
        facilities.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        facilities.setItemAnimator(new DefaultItemAnimator());
        facilitiesAdapter.notifyDataSetChanged();

        final LinearLayout amenityLayout = (LinearLayout) findViewById(R.id.activity_hotel_info_hotel_amenity_layout);
        styleLayout(amenityLayout);

        final TextView amenityTitle = (TextView) findViewById(R.id.activity_hotel_info_hotel_amenity_title);
        // Same probe as for the description: an unreadable amenity text hides this row.
        try {
            Html.fromHtml(hotel.getDescriptions().getHotelAmenity()).toString().replace("\n", "");
        } catch (Exception e) {
            amenityLayout.setVisibility(View.GONE);
        }

        amenityLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(HotelInfo.this, HotelInfoDescription.class);
                String description = Html.fromHtml(hotel.getDescriptions().getHotelAmenity()).toString().replace("\n", "");
                intent.putExtra("title", amenityTitle.getText());
                intent.putExtra("text", description);
                startActivity(intent);
                HotelInfo.this.overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
            }
        });

        final LinearLayout roomAmenityLayout = (LinearLayout) findViewById(R.id.activity_hotel_info_room_amenity_layout);
        styleLayout(roomAmenityLayout);
        final TextView roomAmenityTitle = (TextView) findViewById(R.id.activity_hotel_info_room_amenity_title);
        // Same probe as for the description, applied to the room amenity text.
        try {
            Html.fromHtml(hotel.getDescriptions().getRoomAmenity()).toString().replace("\n", "");
        } catch (Exception e) {
            roomAmenityLayout.setVisibility(View.GONE);
        }

        roomAmenityLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(HotelInfo.this, HotelInfoDescription.class);
                String description = Html.fromHtml(hotel.getDescriptions().getRoomAmenity()).toString().replace("\n", "");
                intent.putExtra("title", roomAmenityTitle.getText());
                intent.putExtra("text", description);
                startActivity(intent);
                HotelInfo.this.overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
            }
        });

        final LinearLayout locationLayout = (LinearLayout) findViewById(R.id.activity_hotel_info_location_information_layout);
        styleLayout(locationLayout);
        final TextView locationTitle = (TextView) findViewById(R.id.activity_hotel_info_location_information_title);
        // Same probe as for the description, applied to the location information.
        try {
            Html.fromHtml(hotel.getDescriptions().getLocationInformation()).toString().replace("\n", "");
        } catch (Exception e) {
            locationLayout.setVisibility(View.GONE);
        }

        locationLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(HotelInfo.this, HotelInfoDescription.class);
                String description = Html.fromHtml(hotel.getDescriptions().getLocationInformation()).toString().replace("\n", "");
                intent.putExtra("title", locationTitle.getText());
                intent.putExtra("text", description);
                startActivity(intent);
                HotelInfo.this.overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
            }
        });

        final LinearLayout attractionLayout = (LinearLayout) findViewById(R.id.activity_hotel_info_attraction_layout);
        styleLayout(attractionLayout);
        // Unlike styleLayout, this loop casts every child without checking, so it requires each
        // direct child of the attraction row to be a TextView.
        for (int i = 0; i < attractionLayout.getChildCount(); i++) {
            ((TextView) attractionLayout.getChildAt(i)).setTextColor(Splash.buttonsTextColor);
        }

        final TextView attractionTitle = (TextView) findViewById(R.id.activity_hotel_info_attaraction_title);
        // Same probe as for the description, applied to the attraction information.
        try {
            Html.fromHtml(hotel.getDescriptions().getAttractionInformation()).toString().replace("\n", "");
        } catch (Exception e) {
            attractionLayout.setVisibility(View.GONE);
        }

        attractionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(HotelInfo.this, HotelInfoDescription.class);
                String description = Html.fromHtml(hotel.getDescriptions().getAttractionInformation()).toString().replace("\n", "");
                intent.putExtra("title", attractionTitle.getText());
                intent.putExtra("text", description);
                startActivity(intent);
                HotelInfo.this.overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
            }
        });

        RippleView map_ripple = (RippleView) toolbar.findViewById(R.id.activity_hotel_info_toolbar_map);
        map_ripple.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Latitude and longitude both 0 count as no location, and the map click then does
                // nothing.
                if (hotel.getLatitude() == 0 && hotel.getLongitude() == 0)
                    return;

                Intent mapIntent = new Intent(HotelInfo.this, HotelLocation.class);
                mapIntent.putExtra("lat", hotel.getLatitude());
                mapIntent.putExtra("lon", hotel.getLongitude());
                mapIntent.putExtra("title", hotel.getName());

                startActivity(mapIntent);
                HotelInfo.this.overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
            }
        });


        final LinearLayout facilitiesLayout = (LinearLayout) findViewById(R.id.activity_hotel_info_facilities_layout);
        styleLayout(facilitiesLayout);

        final TextView facilitiesTitle = (TextView) findViewById(R.id.activity_hotel_info_facilities_title);
        // If the facilities list cannot be read, the count stays 0, so the loop below adds nothing
        // and the row is hidden.
        int facilities_count = 0;
        try {
            facilities_count = hotel.getFacilities().size();
        } catch (Exception e) {
            facilitiesLayout.setVisibility(View.GONE);
        }

        String facility;
        // Each facility value is looked up in Splash.facilityNames and appended with a newline.
        // Two facilities named "Pool" and "Parking" give "Pool\nParking\n", with a trailing
        // newline.
        for (int i = 0; i < facilities_count; i++) {
            facility = Splash.facilityNames.get(hotel.getFacilities().get(i)) + "\n";
            facilitiesText = facilitiesText + facility;
        }

        facilitiesLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(HotelInfo.this, HotelInfoDescription.class);
                intent.putExtra("title", facilitiesTitle.getText());
                intent.putExtra("text", facilitiesText);
                startActivity(intent);
                HotelInfo.this.overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
            }
        });

        ImageView phoneCall = (ImageView) findViewById(R.id.activity_hotel_info_phone);
        phoneCall.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // ACTION_DIAL opens the dialer with the number filled in; the user still has to
                // place the call.
                Intent i = new Intent(Intent.ACTION_DIAL);
                i.setData(Uri.parse("tel:" + hotel.getPhone()));
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);
            }
        });

        // Runs after the listener is attached: with no phone number the icon is hidden, and any
        // exception while checking hides it as well.
        try {
            if (hotel.getPhone() == null || hotel.getPhone().equals("") || hotel.getPhone().equals(""))
                phoneCall.setVisibility(View.GONE);
        } catch (Exception ex) {
            phoneCall.setVisibility(View.GONE);
        }

        SliderLayout slider = (SliderLayout) findViewById(R.id.activity_hotel_info_slider);
        slider.setBackgroundColor(Splash.appBackgroundColor);

        try {
            // Only images with a non-empty large thumbnail are kept, but the original URL is the
            // one stored. Any exception ends collection quietly and keeps the URLs already added.
            for (HotelListImageObject image : hotel.getImages())
                if (image.getThumbnailImages() != null && !TextUtils.isEmpty(image.getThumbnailImages().getLarge()))
                    imageUrls.add(image.getOriginal());
        } catch (Exception e) {
        }

        // The dot indicator is hidden because each page's caption already shows its position.
        slider.setIndicatorVisibility(PagerIndicator.IndicatorVisibility.Invisible);

        // Captions count from 1, so three images are labeled "1/3", "2/3" and "3/3".
        for (int i = 0; i < imageUrls.size(); i++) {
            BaseSliderView textSliderView = new TextSliderView(this);
            textSliderView.description((i + 1) + "/" + imageUrls.size());
            textSliderView.image(imageUrls.get(i));

            slider.addSlider(textSliderView);
        }

        // Logs a hotel view on every onCreate, including when Android recreates the activity.
        EventsManager.logHotelView(HotelInfo.this
                , hotel
                , searchInfo);
    }
}
