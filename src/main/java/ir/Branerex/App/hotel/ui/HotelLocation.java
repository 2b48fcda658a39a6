/*
 * Shows one hotel's position on a Google map and can hand the coordinates to an external maps app
 * for directions. onCreate reads the coordinates and title from the intent and asks for the map
 * asynchronously. onMapReady then places a marker and positions the camera using those stored
 * fields. go builds a directions URL from the same fields.
 */
package ir.Branerex.App.hotel.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.andexert.library.RippleView;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import ir.Branerex.App.R;
import ir.Branerex.App.ui.Splash;
import ir.Branerex.App.ui.ViewUtils;

/**
 * Extends FragmentActivity, not the app's BaseActivity, so only the theming applied in onCreate is
 * used here.
 */
public class HotelLocation extends FragmentActivity implements OnMapReadyCallback {

    private GoogleMap map;

    /**
     * Stored as doubles but filled from float extras, so precision is limited to float.
     */
    double latitude, longitude;
    String title;

    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;

        LatLng latLng = new LatLng(latitude, longitude);
        map.addMarker(new MarkerOptions().position(latLng).title(title));

        float zoomLevel = 14.0f;
        map.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude), zoomLevel));

        CameraPosition.Builder cameraPosition = CameraPosition.builder();
        cameraPosition.target(new LatLng(latitude, longitude));
        cameraPosition.zoom(16);
        cameraPosition.bearing(0);
        cameraPosition.tilt(45);
        map.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition.build()));

        map.setBuildingsEnabled(false);

        map.getUiSettings().setMapToolbarEnabled(true);
        map.getUiSettings().setAllGesturesEnabled(true);
    }

    /**
     * Builds a maps directions URL with the hotel as its destination. Because the coordinates were
     * widened from float, 1.1f prints as 1.100000023841858 in the URL.
     */
    public void go(View view) {
        String url = "http://maps.google.com/maps?daddr=" + latitude + "," + longitude;
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
        finish();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hotel_location);

        // The map is requested before the extras are read, so onMapReady relies on arriving after
        // onCreate has set latitude, longitude and title.
        MapFragment m = (MapFragment) getFragmentManager().findFragmentById(R.id.map);
        m.getMapAsync(this);

        Intent intent = getIntent();
        // A missing lat or lon extra becomes 0.
        latitude = intent.getFloatExtra("lat", 0);
        longitude = intent.getFloatExtra("lon", 0);
        title = intent.getStringExtra("title");

        // Toolbar
        RippleView backBtn = (RippleView) findViewById(R.id.activity_hotel_location_toolbar_back);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        View toolbarParent = findViewById(R.id.activity_hotel_location_toolbar_parent);
        toolbarParent.setBackgroundColor(Splash.themeBackgroundColor);
        ((TextView) findViewById(R.id.activity_hotel_location_toolbar_title))
                .setTextColor(Splash.themeTextColor);
        
        // Change color of back and go icon
        int color = Splash.themeTextColor;
        ImageView backIcon = (ImageView) findViewById(R.id.activity_hotel_location_toolbar_back_icon);
        backIcon.setImageDrawable(ViewUtils.tintDrawable(backIcon.getDrawable(), color));
        ImageView goIcon = (ImageView) findViewById(R.id.activity_hotel_location_toolbar_go_icon);
        goIcon.setImageDrawable(ViewUtils.tintDrawable(goIcon.getDrawable(), color));
    }
}
