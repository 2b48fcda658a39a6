/*
 * Lets the user pick exactly as many seats as there are passengers on the provisioned bus, then
 * hands the selection to the provision screen. onCreate reads the passenger, search info, search
 * result and provision that BusPassengersList put in the intent. It reuses
 * BusPassengersList.showBusInfo for the bus card and gives the passenger count and the provision's
 * seats to the seat adapter. The payment button checks the number of selected seats and only then
 * calls openProvision, which forwards the same objects plus the selected seats.
 */
package ir.Branerex.App.bus.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.CardView;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.andexert.library.RippleView;

import ir.Branerex.App.R;
import ir.Branerex.App.bus.adapter.BusPassengersSeatsListAdapter;
import ir.Branerex.App.bus.object.BusProvision;
import ir.Branerex.App.bus.object.BusSearchInfo;
import ir.Branerex.App.bus.object.BusSearchResult;
import ir.Branerex.App.flight.object.PassengerInfo;
import ir.Branerex.App.ui.Splash;
import ir.Branerex.App.ui.ViewUtils;
import ir.Branerex.App.ui.global.BaseActivity;

public class BusPassengersSeatSelection extends BaseActivity {

	CoordinatorLayout rootLayout;
	BusSearchInfo searchInfo;
	BusSearchResult searchResult;
	/**
	 * Result of the provision request. Its seats populate the adapter, and it is forwarded
	 * unchanged to the next screen.
	 */
	BusProvision provision;
	PassengerInfo passengerInfo;
	RecyclerView seatsRecycler;
	/**
	 * Holds the seat selection. getSelectedSeats is read both by the payment check and by
	 * openProvision.
	 */
	BusPassengersSeatsListAdapter seatsAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		setContentView(R.layout.activity_bus_passengers_seat_selection);

		NestedScrollView nestedSv = (NestedScrollView) findViewById(
				R.id.activity_bus_passengers_seat_selection_content_layout);
		nestedSv.smoothScrollTo(0, 0);

		rootLayout = (CoordinatorLayout) findViewById(
				R.id.activity_bus_passengers_seat_selection_layout);

		Toolbar toolbar = (Toolbar) findViewById(
				R.id.activity_bus_passengers_seat_selection_toolbar);
		setSupportActionBar(toolbar);

		int textColor = Splash.themeTextColor;

		ImageView backIcon = (ImageView) toolbar.findViewById(
				R.id.activity_bus_passengers_seat_selection_toolbar_back_icon);
		backIcon.setImageDrawable(
				ViewUtils.tintDrawable(backIcon.getDrawable(), textColor));
		RippleView backRipple = (RippleView) toolbar.findViewById(
				R.id.activity_bus_passengers_seat_selection_toolbar_back);
		backRipple.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		findViewById(R.id.activity_bus_passengers_seat_selection_toolbar_parent)
				.setBackgroundColor(Splash.themeBackgroundColor);
		((TextView) findViewById(
				R.id.activity_bus_passengers_seat_selection_toolbar_title))
				.setTextColor(Splash.themeTextColor);

		//Get search objects
		passengerInfo = (PassengerInfo) getIntent().getSerializableExtra("passengerInfo");
		searchInfo = (BusSearchInfo) getIntent().getSerializableExtra("searchInfo");
		searchResult = (BusSearchResult) getIntent().getSerializableExtra("searchResult");
		provision = (BusProvision) getIntent().getSerializableExtra("busProvision");

		// showBusInfo needs searchResult and searchInfo, so it must run after the extras above are
		// read.
		BusPassengersList.showBusInfo(findViewById(R.id.content_bus_info), searchResult, searchInfo);

		CardView selectableCard =
				(CardView) findViewById(R.id.activity_bus_passengers_seat_selection_selectable_card);
		// The selectable-seat legend uses the theme colors from Splash, matching the toolbar set
		// above.
		selectableCard.setCardBackgroundColor(Splash.themeBackgroundColor);
		((TextView) findViewById(R.id.activity_bus_passengers_seat_selection_selectable))
				.setTextColor(Splash.appTextColor);
		((TextView) findViewById(R.id.activity_bus_passengers_seat_selection_unselectable))
				.setTextColor(Splash.appTextColor);

		seatsRecycler =
				(RecyclerView) findViewById(R.id.activity_bus_passengers_seat_selection_content_seats);
		// The adapter receives the passenger count along with the provision's seats. The payment
		// check compares the selection against that same count.
		seatsAdapter =
				new BusPassengersSeatsListAdapter(this, searchInfo.getPassengersCount(),
						provision.getSeats());
		seatsRecycler.setAdapter(seatsAdapter);
		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
		seatsRecycler.setLayoutManager(linearLayoutManager);

		// Returning true keeps the same ViewHolder for a changed seat row instead of animating a
		// separate copy.
		DefaultItemAnimator itemAnimator = new DefaultItemAnimator() {
			@Override
			public boolean canReuseUpdatedViewHolder(RecyclerView.ViewHolder viewHolder) {
				return true;
			}
		};
		seatsRecycler.setItemAnimator(itemAnimator);

		//Init payment
		RippleView paymentLayout =
				(RippleView) findViewById(R.id.activity_bus_passengers_seat_selection_content_payment);
		paymentLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The counts must match exactly. With 2 passengers, picking 1 or 3 seats shows the
				// error with 2 put into the message, and no screen opens.
				if (seatsAdapter.getSelectedSeats().size() != searchInfo.getPassengersCount()) {
					String message = getString(R.string.message_bus_select_seats_error,
							String.valueOf(searchInfo.getPassengersCount()));
					Snackbar.make(rootLayout, message, Snackbar.LENGTH_LONG).show();
					return;
				}

				openProvision();
			}
		});
	}

	/**
	 * The keys here differ from the ones this screen reads: the passenger goes under passenger and
	 * the provision under provision.
	 */
	private void openProvision() {
		Intent passengersIntent = new Intent(this, BusProvisionActivity.class);
		passengersIntent.putExtra("passenger", passengerInfo);
		passengersIntent.putExtra("searchInfo", searchInfo);
		passengersIntent.putExtra("searchResult", searchResult);
		passengersIntent.putExtra("provision", provision);

		passengersIntent.putExtra("seatsNumber", seatsAdapter.getSelectedSeats());

		startActivity(passengersIntent);
		// Slides the next screen in from the right; onBackPressed uses the opposite animation
		// pair.
		this.overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();

		finish();
		this.overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
	}
}
