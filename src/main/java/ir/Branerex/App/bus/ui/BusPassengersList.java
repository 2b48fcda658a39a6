/*
 * Collects one primary passenger's details for a chosen bus trip and requests a provision before
 * seat selection. onCreate reads the search info and result from the intent, fills the bus card
 * through showBusInfo, and starts loadPassengersAsync. That task reads saved passengers off the
 * main thread and then builds the default PassengerInfo and the form adapter. The payment button
 * checks the agreement, names, gender and phone, then either opens login (request 135) or calls
 * submitProvision directly, and a successful login result also reaches submitProvision.
 * PassengerProvisionTask saves the passenger and runs the provision request, and when the bus id
 * is usable it forwards everything to the seat-selection screen.
 */
package ir.Branerex.App.bus.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.andexert.library.RippleView;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import ir.Branerex.App.R;
import ir.Branerex.App.network.task.BaseProvisionTask;
import ir.Branerex.App.common.adapter.AdapterCallbacks;
import ir.Branerex.App.database.CityDatabase;
import ir.Branerex.App.bus.adapter.BusPassengersAdapter;
import ir.Branerex.App.bus.object.BusProvision;
import ir.Branerex.App.bus.object.BusSearchInfo;
import ir.Branerex.App.bus.object.BusSearchResult;
import ir.Branerex.App.flight.object.PassengerInfo;
import ir.Branerex.App.flight.ui.FlightLatestPassengers;
import ir.Branerex.App.login.LoginActivity;
import ir.Branerex.App.login.LoginManager;
import ir.Branerex.App.notification.object.EventsManager;
import ir.Branerex.App.ui.GlobalParametersManager;
import ir.Branerex.App.ui.Splash;
import ir.Branerex.App.ui.ViewUtils;
import ir.Branerex.App.ui.dialog.LoadingDialog;
import ir.Branerex.App.ui.dialog.MessageDialog;
import ir.Branerex.App.ui.global.BaseActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class BusPassengersList extends BaseActivity
		implements AdapterCallbacks.OnPickListener, BusPassengersAdapter.PassengerPickListener {

	CoordinatorLayout rootLayout;
	RecyclerView passengersRecycler;
	BusPassengersAdapter passengersAdapter;

	BusSearchInfo searchInfo;
	BusSearchResult searchResult;

	/**
	 * Index of the form row that opened the saved-passenger picker. It stays -1 until
	 * openPassengerPicker runs and is read back when request 134 returns.
	 */
	int selectedPosition = -1;
	/**
	 * Saved passengers read from CityDatabase on a background thread. The list is empty until
	 * loadPassengers finishes and is handed whole to the picker screen.
	 */
	private ArrayList<PassengerInfo> passengers = new ArrayList<>();
	/**
	 * The passenger being edited. It is created in initPassengerForm, then checked by the payment
	 * handler, saved by the provision task and forwarded as the passengerInfo extra. It is null
	 * until the load task's onPostExecute has run.
	 */
	private PassengerInfo passengerInfo;

	/**
	 * Fills the bus summary card inside content from the search result. It is static so the
	 * seat-selection screen can fill its own copy of the same card, and dates follow the calendar
	 * type carried by searchInfo.
	 */
	public static void showBusInfo(View content, BusSearchResult searchResult,
								   BusSearchInfo searchInfo) {
		Context context = content.getContext();
		//Show bus result card
		((TextView) content.findViewById(R.id.content_bus_info_company))
				.setText(searchResult.getCompanyName());
		ImageView logoImage = (ImageView) content.findViewById(R.id.content_bus_info_logo);
		Picasso picasso = Picasso.with(context);
		// The logo URL is a string resource formatted with the company code. Picasso shows the
		// placeholder while the image loads into logoImage asynchronously.
		String logoUrl = context.getString(R.string.bus_logo_url, searchResult.getCompanyCode());
		RequestCreator builder = picasso.load(logoUrl);
		builder.placeholder(R.drawable.bus_default_logo);
		builder.into(logoImage);
		((TextView) content.findViewById(R.id.content_bus_info_depart_date))
				.setText(searchResult.getMoveFullDate(searchInfo.getCalendarType()));
		((TextView) content.findViewById(R.id.content_bus_info_source_terminal))
				.setText(String.format(Locale.ENGLISH, "%s %s",
						searchResult.getSourceName(),
						searchResult.getSourceTerminalName()));
		((TextView) content.findViewById(R.id.content_bus_info_destination_terminal))
				.setText(String.format(Locale.ENGLISH, "%s %s",
						searchResult.getDestinationName(),
						searchResult.getDestinationTerminalName()));
		((TextView) content.findViewById(R.id.content_bus_info_depart_time))
				.setText(searchResult.getDepart(true));
		((TextView) content.findViewById(R.id.content_bus_info_seats)).setText(
				String.format(Locale.ENGLISH, "%s: %d", context.getString(R.string.empty_seats),
						searchResult.getRemain()));
		((TextView) content.findViewById(R.id.content_bus_info_bus_type))
				.setText(searchResult.getBusType());
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();

		finish();
		this.overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
	}

	/**
	 * Passes the provision, the unchanged search objects and the edited passenger.
	 * BusPassengersSeatSelection reads them back under these exact keys, so renaming a key here
	 * breaks that screen.
	 */
	private void openSeatSelection(BusProvision busProvision) {
		Intent passengersIntent = new Intent(this, BusPassengersSeatSelection.class);
		passengersIntent.putExtra("busProvision", busProvision);
		passengersIntent.putExtra("searchInfo", searchInfo);
		passengersIntent.putExtra("searchResult", searchResult);
		passengersIntent.putExtra("passengerInfo", passengerInfo);
		startActivity(passengersIntent);
	}

	/**
	 * Runs on the AsyncTask background thread. It replaces the list rather than appending to it,
	 * so the field holds only what the database returned.
	 */
	private void loadPassengers() {
		CityDatabase cityDatabase = new CityDatabase(this);
		passengers = cityDatabase.getPassengers();
	}

	/**
	 * Builds a default PassengerInfo and binds the form adapter. It touches views, so it runs from
	 * onPostExecute on the main thread, after loadPassengers. The expiry is set one year ahead and
	 * the birth date thirty years back, both in UTC.
	 */
	private void initPassengerForm() {
		//Put an extra year for passport expire
		Calendar expireDate = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		Date currentDate = new Date();
		expireDate.setTime(currentDate);
		expireDate.add(Calendar.YEAR, 1);
		// Dividing milliseconds by 1000 gives epoch seconds, the unit the setters receive together
		// with the calendar type. For example, 1,700,000,000,000 ms becomes 1,700,000,000.
		long expireTS = expireDate.getTimeInMillis() / 1000L;

		// Constructed before the getLanguage() reads of the language code below.
		new GlobalParametersManager(getApplicationContext());

		passengerInfo = new PassengerInfo();
		passengerInfo.setFirstNamePersian("");
		passengerInfo.setLastNamePersian("");
		// Names from Splash replace the empty defaults only when they are non-empty. Otherwise the
		// empty strings stay, and the payment check rejects them until the form fills them in.
		if (!TextUtils.isEmpty(Splash.userFirstName)) {
			passengerInfo.setFirstNamePersian(Splash.userFirstName);
		}
		if (!TextUtils.isEmpty(Splash.userLastName)) {
			passengerInfo.setLastNamePersian(Splash.userLastName);
		}
		passengerInfo.setDocId("");
		// The language code picks the document defaults. "fa" gives doc type "I" with "IR". "ar" gives
		// "P" with "IQ". "en" gives "P" with "UK". Any other value gives "P" and leaves
		// nationality and issue country unset.
		if (GlobalParametersManager.getLanguage().code.equals("fa")) {
			passengerInfo.setDocType("I");
		} else {
			passengerInfo.setDocType("P");
		}
		if (passengerInfo.getDocType().equals("I")) {
			passengerInfo.setNationality("IR");
			passengerInfo.setPassportIssueCountry("IR");
		} else if (passengerInfo.getDocType().equals("P")
				&& GlobalParametersManager.getLanguage().code.equals("ar")) {
			passengerInfo.setNationality("IQ");
			passengerInfo.setPassportIssueCountry("IQ");
		} else if (passengerInfo.getDocType().equals("P")
				&& GlobalParametersManager.getLanguage().code.equals("en")) {
			passengerInfo.setNationality("UK");
			passengerInfo.setPassportIssueCountry("UK");
		}
		// Gender starts as MALE, so the payment handler's empty-gender check passes unless the
		// value is changed to an empty string.
		passengerInfo.setGender("MALE");
		passengerInfo.setPrimaryPhone("");
		passengerInfo.setPrimaryEmail("");
		passengerInfo.setPassportNum("");
		passengerInfo.setPassportExpireDateTS(expireTS, searchInfo.getCalendarType());

		//Primary
		passengerInfo.setPrimaryPhone(Splash.userHint);
		passengerInfo.setPrimaryEmail(Splash.userTitle);
		// Marks this passenger as primary. Its primary phone is the one field outside the name and
		// gender that the payment check requires to be non-empty.
		passengerInfo.setPrimary(true);

		Calendar defaultBirthday = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		defaultBirthday.setTime(new Date());
		defaultBirthday.add(Calendar.YEAR, -30);
		long birthDayTS = defaultBirthday.getTimeInMillis() / 1000L;


		passengerInfo.setAgeType(PassengerInfo.EAgeType.ADULT);
		// The birth date defaults to thirty years before now, which fits the ADULT age type set
		// just above.
		passengerInfo.setBirthDateTS(birthDayTS, searchInfo.getCalendarType());

		//Init recycler adapter
		passengersRecycler = (RecyclerView) findViewById(
				R.id.activity_bus_passengers_list_content_recycler);
		// The adapter receives the passenger and the calendar type. This activity registers as its
		// listener, so the adapter's picker requests arrive in openPassengerPicker.
		passengersAdapter = new BusPassengersAdapter(this, getSupportFragmentManager(),
				passengerInfo, searchInfo.getCalendarType());
		passengersAdapter.setListener(this);
		passengersRecycler.setAdapter(passengersAdapter);
		passengersAdapter.setupItems();
		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
		passengersRecycler.setLayoutManager(linearLayoutManager);

		// Returning true makes RecyclerView keep the same ViewHolder for a changed row instead of
		// animating a separate copy.
		DefaultItemAnimator itemAnimator = new DefaultItemAnimator() {
			@Override
			public boolean canReuseUpdatedViewHolder(RecyclerView.ViewHolder viewHolder) {
				return true;
			}
		};
		passengersRecycler.setItemAnimator(itemAnimator);
	}

	/**
	 * Extends BaseProvisionTask with a loading dialog, event logging and a local save of the
	 * passenger. Both constructor strings go to the base class unchanged, and the base class's
	 * doInBackground produces the BusProvision.
	 */
	private class PassengerProvisionTask extends BaseProvisionTask {
		LoadingDialog progressDialog;

		public PassengerProvisionTask(String requestJson, String errorMessage) {
			super(BusPassengersList.this, requestJson, errorMessage);
		}

		@Override
		protected void onPreExecute() {
			progressDialog = new LoadingDialog(BusPassengersList.this);
			progressDialog.setMessage(getString(R.string.message_bus_provisioning));
			progressDialog.show(BusPassengersList.this);

			EventsManager.logEvent(BusPassengersList.this, EventsManager.EventType.BUS_PROVISION,
					EventsManager.EventResult.REQUEST);

			//Log passengers selection event
			EventsManager.logBusPassengersSelection(BusPassengersList.this, searchResult);
		}

		@Override
		protected BusProvision doInBackground(Void... params) {
			//Save passenger
			CityDatabase cityDatabase = new CityDatabase(BusPassengersList.this);
			// Writes the passenger to the local database on the background thread before the
			// request, so the passenger is stored even when provisioning then fails.
			cityDatabase.savePassenger(passengerInfo);

			return super.doInBackground(params);
		}

		@Override
		protected void onPostExecute(BusProvision busProvision) {
			progressDialog.dismiss();

			// A null result restarts at Splash in a new task with the old task cleared, so this
			// screen and the back stack are dropped.
			if (busProvision == null) {
				Intent maintenanceIntent = new Intent(BusPassengersList.this, Splash.class);
				maintenanceIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
						Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(maintenanceIntent);
				return;
			} else if ((busProvision.getBusId().equals("")) || (busProvision.getBusId()
					.equals("-1"))) {
				// Reached when the bus id is empty or -1. The failure is logged and shown in a
				// dialog, and the user stays on this form and can submit again.
				EventsManager.logEvent(BusPassengersList.this, EventsManager.EventType.BUS_PROVISION,
						EventsManager.EventResult.ERROR);
				//Error
				String errorMessage;
				// Error code 0 shows the no-internet message. Any other code is turned into text
				// by RESULT_NOT_EXPECTED.getString.
				if (busProvision.getErrorCode() == 0) {
					errorMessage = getString(R.string.message_no_internet);
				} else {
					errorMessage = LoginManager.DownloadStatusType.RESULT_NOT_EXPECTED.getString(BusPassengersList.this,
							busProvision.getErrorCode());
				}
				final MessageDialog messageDialog = new MessageDialog(BusPassengersList.this,
						errorMessage);
				messageDialog.show(BusPassengersList.this);
				messageDialog.getOkButton().setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						messageDialog.dismiss();
					}
				});
				return;
			}
			// Only a bus id that is neither empty nor -1 gets here, so seat selection always
			// receives a provision that has a usable id.
			EventsManager.logEvent(BusPassengersList.this, EventsManager.EventType.BUS_PROVISION,
					EventsManager.EventResult.SUCCESS);
			openSeatSelection(busProvision);
		}
	}

	/**
	 * Reads saved passengers off the main thread, then builds the form in onPostExecute. The
	 * dialog is shown in the constructor, on the calling thread, and is dismissed only after the
	 * form exists.
	 */
	private void loadPassengersAsync() {
		class LoadPassengersTask extends AsyncTask<Void, Void, Void> {
			LoadingDialog loadingDialog;

			public LoadPassengersTask() {
				loadingDialog = new LoadingDialog(BusPassengersList.this);
				loadingDialog.show(BusPassengersList.this);
			}

			@Override
			protected Void doInBackground(Void... params) {
				loadPassengers();

				return null;
			}

			@Override
			protected void onPostExecute(Void aVoid) {
				initPassengerForm();
				loadingDialog.dismiss();
			}
		}

		new LoadPassengersTask().execute();
	}

	/**
	 * The request body carries the chosen bus id under extras.bus_id and the passenger count under
	 * passengers_num. If a JSONException is thrown, the body keeps only what was put before it and
	 * is still sent.
	 */
	private void submitProvision() {
		JSONObject providerObj = new JSONObject();
		try {
			JSONObject extra = new JSONObject();
			extra.put("bus_id", searchResult.getBusId());
			providerObj.put("extras", extra);
			providerObj.put("passengers_num", searchInfo.getPassengersCount());
		} catch (JSONException ignored) {
		}
		String requestJson = providerObj.toString();

		// Splash.authToken is passed as the task's second argument. The task's onPostExecute then
		// decides which screen comes next.
		new PassengerProvisionTask(requestJson, Splash.authToken).execute();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the soft keyboard closed when the form first appears.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		setContentView(R.layout.activity_bus_passengers_list);

		NestedScrollView nestedSv = (NestedScrollView) findViewById(
				R.id.activity_bus_passengers_list_content_layout);
		nestedSv.smoothScrollTo(0, 0);

		rootLayout = (CoordinatorLayout) findViewById(R.id.activity_bus_passengers_list_layout);

		Toolbar toolbar = (Toolbar) findViewById(R.id.activity_bus_passengers_list_toolbar);
		setSupportActionBar(toolbar);

		int textColor = Splash.themeTextColor;

		ImageView backIcon = (ImageView) toolbar.findViewById(
				R.id.activity_bus_passengers_list_toolbar_back_icon);
		backIcon.setImageDrawable(
				ViewUtils.tintDrawable(backIcon.getDrawable(), textColor));
		RippleView backRipple = (RippleView) toolbar.findViewById(
				R.id.activity_bus_passengers_list_toolbar_back);
		backRipple.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		findViewById(R.id.activity_bus_passengers_list_toolbar_parent)
				.setBackgroundColor(Splash.themeBackgroundColor);
		((TextView) findViewById(R.id.activity_bus_passengers_list_toolbar_title))
				.setTextColor(Splash.themeTextColor);

		//Get search objects
		searchInfo = (BusSearchInfo) getIntent().getSerializableExtra("searchInfo");
		// Both search objects must be read before showBusInfo, the event log and
		// loadPassengersAsync, because all three use them.
		searchResult = (BusSearchResult) getIntent().getSerializableExtra("searchResult");

		showBusInfo(findViewById(R.id.content_bus_info), searchResult, searchInfo);

		//Log bus passengers event
		EventsManager.logBusPassengers(this, searchResult, searchInfo.getPassengersCount());

		//Load passengers && init form
		loadPassengersAsync();

		RippleView payment = (RippleView) findViewById(R.id.activity_bus_passengers_list_content_payment);
		payment.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The checks run in order. A missing agreement returns at once with its own
				// message, while empty names, gender or phone share the incomplete-information
				// message.
				String errorMessage = getString(R.string.message_incomplete_information);
				boolean submit = true;

				//Validate input fields
				CheckBox agreement = (CheckBox) findViewById(
						R.id.activity_bus_passengers_list_content_agreement);
				if (!agreement.isChecked()) {
					String message = getString(R.string.message_passengers_info_agreement_select);
					Snackbar.make(rootLayout, message, Snackbar.LENGTH_LONG).show();
					return;
				}
				// Only exact empty strings fail here; a value made only of spaces passes.
				if ((passengerInfo.getGender().equals(""))
						|| (passengerInfo.getFirstNamePersian().equals(""))
						|| (passengerInfo.getLastNamePersian().equals(""))) {
					submit = false;
				}
				if (passengerInfo.getPrimaryPhone().equals("")) {
					submit = false;
				}

				if (submit) {
					//Check user login
					if (!Splash.firstLaunch &&
							(Splash.loginType == Splash.LoginType.AUTO)) {
						//Open login
						String number = passengerInfo.getPrimaryPhone().trim();
						// When Splash is not on its first launch and the login type is AUTO, the
						// user logs in first, with the trimmed phone prefilled and registration
						// shown. Request 135 comes back to onActivityResult, which then submits.
						Intent loginIntent = new Intent(BusPassengersList.this, LoginActivity.class);
						loginIntent.putExtra(LoginActivity.SHOW_REGISTER_KEY, true);
						loginIntent.putExtra("mobileNumber", number);
						startActivityForResult(loginIntent, 135);
					} else {
						submitProvision();
					}
				} else {
					Snackbar.make(rootLayout, errorMessage, Snackbar.LENGTH_LONG).show();
				}
			}
		});
	}

	/**
	 * Called by the adapter. The row index is kept in selectedPosition because the picked
	 * passenger only arrives later, in onActivityResult under request 134.
	 */
	@Override
	public void openPassengerPicker(int passengerIndex) {
		selectedPosition = passengerIndex;

		Intent resultIntent = new Intent(this, FlightLatestPassengers.class);
		resultIntent.putExtra(FlightLatestPassengers.passengersListExtra, passengers);
		startActivityForResult(resultIntent, 134);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Any result other than RESULT_OK is ignored for both requests, so the form is left
		// unchanged and nothing is submitted.
		if (resultCode != Activity.RESULT_OK) {
			return;
		}

		// Code 134 writes the picked passenger into the row stored by openPassengerPicker. Code
		// 135 means login succeeded, so the provision is submitted.
		if (requestCode == 134) {
			//Pick passenger
			PassengerInfo passengerInfo = (PassengerInfo) data.getSerializableExtra(
					"selectedPassenger");
			BusPassengersAdapter adapter =
					(BusPassengersAdapter) passengersRecycler.getAdapter();
			adapter.updatePassenger(selectedPosition, passengerInfo);
		} else if (requestCode == 135) {
			//Login ok
			submitProvision();
		}
	}
}
