/*
 * Shows a list of hotels as markers on an embedded map and passes the index of a tapped marker's
 * hotel to the host activity. showHotels may be called before the map has loaded. In that case it
 * stores the list and search info and sets pendingShow, and the onMapReady callback set up in
 * onCreateView replays the call with clear set. Each marker's tag is the hotel's position in the
 * hotels list. HotelMarkerAdapter uses that tag to fill the info window, and onInfoWindowClick
 * passes it to OnHotelSelectedListener. The lifecycle overrides forward each event to the MapView.
 */
package ir.Branerex.App.localhotel.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMap.InfoWindowAdapter;
import com.google.android.gms.maps.GoogleMap.OnInfoWindowClickListener;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import ir.Branerex.App.R;
import ir.Branerex.App.localhotel.object.HotelLocalListObject;
import ir.Branerex.App.localhotel.object.HotelLocalListProductObject;
import ir.Branerex.App.localhotel.object.HotelLocalSearchInfo;
import ir.Branerex.App.login.LoginActivity;
import ir.Branerex.App.ui.GlobalParametersManager;
import ir.Branerex.App.ui.Splash;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class HotelMapFragment extends Fragment implements OnInfoWindowClickListener {
	MapView mapView;
	private GoogleMap googleMap;
	/**
	 * The last list given to showHotels. Marker tags are positions in this list, so replacing it
	 * without redrawing leaves existing tags pointing at other hotels.
	 */
	ArrayList<HotelLocalListObject> hotels;
	OnHotelSelectedListener listener;
	private Context context;
	/**
	 * Set when showHotels runs before googleMap exists, so that onMapReady can replay it with the
	 * stored hotels and searchInfo.
	 */
	boolean pendingShow;
	HotelLocalSearchInfo searchInfo;

	/**
	 * hotelIndex is the hotel's position in the list last passed to showHotels, read back from the
	 * marker tag.
	 */
	public interface OnHotelSelectedListener {
		public void onHotelSelected(int hotelIndex);
	}



	@Override
	public void onDestroy() {
		super.onDestroy();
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
		// The host activity must implement OnHotelSelectedListener, otherwise this cast throws
		// ClassCastException.
		listener = (OnHotelSelectedListener) getActivity();
		context = getActivity();
		mapView = (MapView) view.findViewById(R.id.mapView);
		mapView.onCreate(savedInstanceState);
		mapView.onResume();
		try {
			// A failure to initialise the maps library is only logged, and loading still goes on
			// to getMapAsync.
			MapsInitializer.initialize(getActivity().getApplicationContext());
		} catch (Exception e1) {

			e1.printStackTrace();
		}

		// The map arrives asynchronously. Until this callback runs, googleMap is null and
		// showHotels defers its work.
		mapView.getMapAsync(new OnMapReadyCallback() {
			@Override
			public void onMapReady(GoogleMap map) {
				googleMap = map;
				googleMap.setBuildingsEnabled(false);
				googleMap.getUiSettings().setMapToolbarEnabled(false);
				googleMap.setOnInfoWindowClickListener(HotelMapFragment.this);
				googleMap.setInfoWindowAdapter(new HotelMarkerAdapter());
				if (pendingShow) {
					showHotels(hotels, searchInfo, true);
				}
			}
		});

		return view;
	}

	@Override
	public void onInfoWindowClick(Marker marker) {
		// A tap selects the hotel only if Splash.firstLaunch is set or the login type is AUTO.
		// LoginActivity sets firstLaunch after a successful login. Otherwise the tap opens the
		// login screen and stops there.
		if (! Splash.firstLaunch && Splash.loginType != Splash.LoginType.AUTO) {
			Toast.makeText(context, context.getString(R.string.message_login_to_continue), Toast.LENGTH_SHORT).show();
			Intent intent = new Intent(context, LoginActivity.class);
			startActivity(intent);
			((Activity)context).overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
			return;
		}

		// The tag is the Integer index stored by showHotels. Unboxing it assumes the marker was
		// added there.
		listener.onHotelSelected((int) marker.getTag());
	}

	/**
	 * getInfoWindow returns null, so the map library draws its default frame and asks
	 * getInfoContents only for the body.
	 */
	public class HotelMarkerAdapter implements InfoWindowAdapter {
		/**
		 * Inflated once and reused for every marker. Each getInfoContents call writes the title,
		 * rating and price into this same view.
		 */
		private final View markerView = getLayoutInflater().inflate(R.layout.view_hotel_marker, null);

		@Override
		public View getInfoWindow(Marker marker) {
			return null;
		}

		@Override
		public View getInfoContents(Marker marker) {
			HotelLocalListObject hotel = hotels.get((int) marker.getTag());
			// Show data
			((TextView) markerView.findViewById(R.id.title)).setText(hotel.getName());
			RatingBar rating = ((RatingBar) markerView.findViewById(R.id.rate));
			// A star count of zero hides the rating bar rather than showing empty stars.
			if (hotel.getStars() == 0)
				rating.setVisibility(View.GONE);
			else {
				rating.setVisibility(View.VISIBLE);
				rating.setRating(hotel.getStars());
			}


			TextView priceView = ((TextView) markerView.findViewById(R.id.price));
			List<HotelLocalListProductObject> products = hotel.getProducts();
			// Takes the minimum of the product prices. The first product seeds the value and later
			// ones replace it only if cheaper, so 120, 80, 95 gives 80. With no products the price
			// stays 0.
			float lowestPrice = 0;
			for (int i = 0; i < products.size(); i++) {
				if (i == 0 || lowestPrice > products.get(i).getPrice().floatValue()) {
					lowestPrice = products.get(i).getPrice().floatValue();
				}
			}

			GlobalParametersManager m = new GlobalParametersManager(getContext());

			DecimalFormat formatter;
			// IRR amounts are formatted with no decimals and other currencies with up to two. The
			// US symbols fix the grouping comma and decimal point, so 1234567.5 prints as
			// 1,234,568 for IRR and 1,234,567.5 otherwise.
			if (m.getCurrency().code.equals("IRR"))
				formatter = new DecimalFormat("#,###,###", DecimalFormatSymbols.getInstance(Locale.US));
			else
				formatter = new DecimalFormat("#,###,###.##", DecimalFormatSymbols.getInstance(Locale.US));
			String priceStr;
			// Rial prices are shown in toman (one tenth) when enabled
			if(Splash.isTomanCurrency){
				// Every currency other than IRR prints the same text in both switches: the
				// formatted amount, a space, then the currency label.
				switch (m.getCurrency()) {
					case Dollar:
						priceStr = String.format(Locale.ENGLISH, "%s %s", formatter.format(lowestPrice), getString(R.string.usd));
						priceView.setText(priceStr);
						break;
					case UAEDirham:
						priceStr = String.format(Locale.ENGLISH, "%s %s", formatter.format(lowestPrice), getString(R.string.AED));
						priceView.setText(priceStr);
						break;
					case TurkeyLira:
						priceStr = String.format(Locale.ENGLISH, "%s %s", formatter.format(lowestPrice), getString(R.string.YTL));
						priceView.setText(priceStr);
						break;
					case IraqiDinar:
						priceStr = String.format(Locale.ENGLISH, "%s %s", formatter.format(lowestPrice), getString(R.string.IQD));
						priceView.setText(priceStr);
						break;
					case Euro:
						priceStr = String.format(Locale.ENGLISH, "%s %s", formatter.format(lowestPrice), getString(R.string.EUR));
						priceView.setText(priceStr);
						break;
					case IRR:
						// For example, a lowest price of 1250000 shows as 125,000 followed by the
						// toman label.
						priceStr = String.format(Locale.ENGLISH, "%s %s", formatter.format(lowestPrice / 10.0F), getString(R.string.toman));
						priceView.setText(priceStr);
						break;
				}
			}
			else {
				switch (m.getCurrency()) {
					case Dollar:
						priceStr = String.format(Locale.ENGLISH, "%s %s", formatter.format(lowestPrice), getString(R.string.usd));
						priceView.setText(priceStr);
						break;
					case UAEDirham:
						priceStr = String.format(Locale.ENGLISH, "%s %s", formatter.format(lowestPrice), getString(R.string.AED));
						priceView.setText(priceStr);
						break;
					case TurkeyLira:
						priceStr = String.format(Locale.ENGLISH, "%s %s", formatter.format(lowestPrice), getString(R.string.YTL));
						priceView.setText(priceStr);
						break;
					case IraqiDinar:
						priceStr = String.format(Locale.ENGLISH, "%s %s", formatter.format(lowestPrice), getString(R.string.IQD));
						priceView.setText(priceStr);
						break;
					case Euro:
						priceStr = String.format(Locale.ENGLISH, "%s %s", formatter.format(lowestPrice), getString(R.string.EUR));
						priceView.setText(priceStr);
						break;
					case IRR:
						priceStr = String.format(Locale.ENGLISH, "%s %s", formatter.format(lowestPrice), getString(R.string.rial));
						priceView.setText(priceStr);
						break;
				}
			}

			return markerView;
		}
	};


	/**
	 * Adds a marker for each hotel that has coordinates, then positions the camera. With clear
	 * false, the new markers are added next to those already on the map.
	 */
	public void showHotels(ArrayList<HotelLocalListObject> hotels, HotelLocalSearchInfo searchInfo, boolean clear) {
		this.hotels = hotels;
		if(googleMap == null) {
			pendingShow = true;
			this.searchInfo = searchInfo;
			return;
		}
		if(clear) {
			googleMap.clear();
		}

		LatLngBounds.Builder builder = new LatLngBounds.Builder();
		for(int i = 0; i < hotels.size(); i++) {
			HotelLocalListObject hotel = hotels.get(i);
			// A hotel without coordinates gets no marker but keeps its index, so i still equals
			// the hotel's position in hotels when used as a tag.
			if(hotel.getLatitude() == null || hotel.getLongitude() == null)
				continue;

			// Coordinates arrive as strings. A value that is not a number makes parseDouble throw
			// NumberFormatException.
			LatLng position = new LatLng(Double.parseDouble(hotel.getLatitude()), Double.parseDouble(hotel.getLongitude()));
			Marker marker = googleMap.addMarker(new MarkerOptions().position(position).title(hotel.getName()));
			marker.setTag(i);
			builder.include(marker.getPosition());

		}
		CameraPosition cameraPosition;
		// With no hotels and a nonzero search latitude, the camera centres on the search point at
		// zoom 12. With any hotels, it moves to a fixed centre at zoom 6. With no hotels and a
		// zero latitude, it stays where it is. searchInfo is read on the empty-list path, so it
		// must not be null there.
		if(hotels.size() == 0 && searchInfo.getLat() != 0) {
			LatLng searchLocation = new LatLng(searchInfo.getLat(), searchInfo.getLng());
			cameraPosition = new CameraPosition.Builder().target(searchLocation).zoom(12).build();
		} else if (hotels.size() > 0) {
			LatLng center = new LatLng(32, 53);
			cameraPosition = new CameraPosition.Builder().target(center).zoom(6).build();
		} else {
			return;
		}
		googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		mapView.onLowMemory();
	}
}
