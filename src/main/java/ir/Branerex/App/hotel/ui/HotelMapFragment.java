/*
 * Plots hotels as markers on a Google MapView and reports a tap on a marker's info window to the
 * host activity as that hotel's list index. The map arrives asynchronously. When showHotels is
 * called before onMapReady, it stores its data and sets hasPendingMap, and onMapReady then replays
 * the call with reset. Each marker's tag is its index in the hotels field, and both the
 * info-window adapter and the click handler use that tag to find the hotel. The fragment passes
 * its lifecycle events on to the MapView, which needs them to run.
 */
package ir.Branerex.App.hotel.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import ir.Branerex.App.R;
import ir.Branerex.App.hotel.object.HotelListObject;
import ir.Branerex.App.hotel.object.HotelListProductObject;
import ir.Branerex.App.hotel.object.HotelSearchInfo;
import ir.Branerex.App.hotel.object.PopularFacilitiesGroupObject;
import ir.Branerex.App.ui.GlobalParametersManager;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class HotelMapFragment extends Fragment
        implements GoogleMap.OnInfoWindowClickListener {
    MapView mapView;
    private GoogleMap googleMap;

    MapHotelListener listener;
    ArrayList<HotelListObject> hotels;
    HotelSearchInfo searchInfo;
    /**
     * Set when showHotels ran before the map was ready, so onMapReady replays the stored hotels
     * and searchInfo.
     */
    boolean hasPendingMap;

    @Override
    public void onDestroy() {
        super.onDestroy();
        // MapView needs each host lifecycle event passed on; onPause, onResume and onLowMemory
        // below do the same.
        mapView.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_hotels_map, container, false);

        listener = (MapHotelListener) getActivity();
        mapView = (MapView) view.findViewById(R.id.mapView);
        mapView.onCreate(savedInstanceState);
        mapView.onResume();

        try {
            // An initialization failure is only printed; getMapAsync below runs either way.
            MapsInitializer.initialize(getActivity().getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
        }


        mapView.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                HotelMapFragment.this.googleMap = googleMap;

                HotelMapFragment.this.googleMap.setBuildingsEnabled(false);
                HotelMapFragment.this.googleMap.getUiSettings().setMapToolbarEnabled(false);
                HotelMapFragment.this.googleMap.setOnInfoWindowClickListener(HotelMapFragment.this);
                // Custom info contents come from MarkerInfoAdapter, which finds the hotel through
                // each marker's tag.
                HotelMapFragment.this.googleMap.setInfoWindowAdapter(new MarkerInfoAdapter());
                if (hasPendingMap)
                    showHotels(HotelMapFragment.this.hotels, HotelMapFragment.this.searchInfo, true);
            }
        });
        return view;
    }

    @Override
    public void onInfoWindowClick(Marker marker) {
        // The tag holds the hotel's index in hotels, set in showHotels, so the host receives a
        // list position.
        listener.onHotelClick((Integer) marker.getTag());
    }

    /**
     * With reset false the existing markers stay and new ones are added; tags still start at 0 for
     * the given list.
     */
    public void showHotels(final ArrayList<HotelListObject> hotels, HotelSearchInfo searchInfo, boolean reset) {
        // The list is stored even when the map is not ready, because the info-window adapter looks
        // hotels up by marker tag.
        this.hotels = hotels;

        if (googleMap == null) {
            // Keep the data until the map is ready
            hasPendingMap = true;
            this.searchInfo = searchInfo;
            return;
        } else {
            if (reset)
                googleMap.clear();
        }
        final LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for (int i = 0; i < hotels.size(); i++) {
            HotelListObject hotel = hotels.get(i);
            LatLng hotelPosition = new LatLng(hotel.getLatitude(), hotel.getLongitude());
            MarkerOptions markerOptions = new MarkerOptions();
            markerOptions.position(hotelPosition);
            markerOptions.title(hotel.getName());
            Marker marker = googleMap.addMarker(markerOptions);
            // Tag i lets getInfoContents and onInfoWindowClick map a marker back to hotels.get(i).
            marker.setTag(i);
            builder.include(marker.getPosition());
        }

        LatLng destination;
        CameraPosition.Builder cameraBuilder;
        float zoom;

        // With no hotels and a nonzero search latitude, the camera centers on the search location
        // at zoom 12. With any hotels, it centers on the fixed point 32.0, 53.0 at zoom 6. With no
        // hotels and latitude 0, the camera stays where it is. searchInfo is read only when the
        // list is empty. For example, an empty result for a destination at latitude 41.0 moves the
        // camera there at zoom 12.
        if (hotels.size() == 0 && searchInfo.getLat() != 0) {
            destination = new LatLng(searchInfo.getLat(), searchInfo.getLng());
            cameraBuilder = new CameraPosition.Builder();
            cameraBuilder.target(destination);
            zoom = 12.0f;
        } else if (hotels.size() > 0) {
            destination = new LatLng(32.0, 53.0);
            cameraBuilder = new CameraPosition.Builder();
            cameraBuilder.target(destination);
            zoom = 6.0f;
        } else {
            return;
        }

        cameraBuilder.zoom(zoom);
        CameraPosition cameraPosition = cameraBuilder.build();
        googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));

    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapView.onLowMemory();
    }

    public interface MapHotelListener {
        void onHotelClick(int position);
    }


    public class MarkerInfoAdapter implements GoogleMap.InfoWindowAdapter {

        /**
         * Inflated once and reused for every marker, so every field is set again on each call.
         */
        private final View markerView;

        public MarkerInfoAdapter() {
            markerView = getLayoutInflater().inflate(R.layout.view_hotel_marker, null);
        }

        @Override
        public View getInfoWindow(Marker marker) {
            // Returning null keeps the default info-window frame, and the maps library asks
            // getInfoContents for the inner view.
            return null;
        }

        @Override
        public View getInfoContents(Marker marker) {
            HotelListObject hotel = hotels.get((Integer) marker.getTag());

            TextView titleView = (TextView) markerView.findViewById(R.id.title);
            titleView.setText(hotel.getName());

            RatingBar rate = (RatingBar) markerView.findViewById(R.id.rate);
            // A star count of 0 hides the rating bar rather than showing empty stars.
            if (hotel.getStars() == 0) {
                rate.setVisibility(View.GONE);
            } else {
                rate.setVisibility(View.VISIBLE);
                rate.setRating(hotel.getStars());
            }

            TextView servicesView = (TextView) markerView.findViewById(R.id.facilities);
            String services = "";
            // The icons of the popular facility groups are joined with spaces; trim drops the
            // trailing space, and no groups gives empty text.
            for (PopularFacilitiesGroupObject group : hotel.getPopularFacilities()) {
                services += group.getIcon() + " ";
            }
            services = services.trim();
            servicesView.setText(services);

            TextView priceView = (TextView) markerView.findViewById(R.id.price);
            String price = "";

            List<HotelListProductObject> products = hotel.getProducts();

            float minPrice = 0;
            // Finds the lowest product price: index 0 sets minPrice, and later items replace it
            // only when lower. Prices 300, 120 and 450 give 120; an empty product list leaves 0.
            for (int i = 0; i < products.size(); i++) {
                if (i == 0 || minPrice > products.get(i).getPrice())
                    minPrice = products.get(i).getPrice();
            }

            DecimalFormat df;
            // The instance is discarded; only the static getCurrency calls below are used.
            new GlobalParametersManager(getContext());
            // Rials are shown with no fraction digits and other currencies with up to two; US
            // symbols give comma grouping and a dot. For example, 1234567.5 gives 1,234,568 for
            // IRR (half-even rounding) and 1,234,567.5 otherwise.
            if (GlobalParametersManager.getCurrency().code.equals("IRR")) {
                df = new DecimalFormat("#,###,###", DecimalFormatSymbols.getInstance(Locale.US));
            } else {
                df = new DecimalFormat("#,###,###.##", DecimalFormatSymbols.getInstance(Locale.US));
            }

            // Each case writes the amount followed by that currency's string resource. A currency
            // outside these six cases leaves the reused view's price text as it was from an
            // earlier marker.
            switch (GlobalParametersManager.getCurrency()) {
                case IRR:
                    price = String.format(Locale.ENGLISH, "%s %s", df.format(minPrice), HotelMapFragment.this.getString(R.string.rial));
                    priceView.setText(price);
                    break;
                case TurkeyLira:
                    price = String.format(Locale.ENGLISH, "%s %s", df.format(minPrice), HotelMapFragment.this.getString(R.string.YTL));
                    priceView.setText(price);
                    break;
                case Dollar:
                    price = String.format(Locale.ENGLISH, "%s %s", df.format(minPrice), HotelMapFragment.this.getString(R.string.usd));
                    priceView.setText(price);
                    break;
                case Euro:
                    price = String.format(Locale.ENGLISH, "%s %s", df.format(minPrice), HotelMapFragment.this.getString(R.string.EUR));
                    priceView.setText(price);
                    break;
                case UAEDirham:
                    price = String.format(Locale.ENGLISH, "%s %s", df.format(minPrice), HotelMapFragment.this.getString(R.string.AED));
                    priceView.setText(price);
                    break;
                case IraqiDinar:
                    price = String.format(Locale.ENGLISH, "%s %s", df.format(minPrice), HotelMapFragment.this.getString(R.string.IQD));
                    priceView.setText(price);
                    break;
            }


            return markerView;
        }


    }
}
