/*
 * Collects booking details for a hotel reservation: the buyer's name, surname, mobile and email,
 * plus a name for every guest in every room. onCreate builds one HotelPassenger per adult and
 * child from the rooms in searchInfo, then shows them through PassengerListAdapter using the
 * shared static passengers list. The accept button checks the buyer fields and every guest's name
 * and surname. It then either opens the factor screen directly or goes through LoginActivity
 * first, and opens the factor screen from onActivityResult once login returns RESULT_OK.
 * openFactorActivity turns the guests and buyer into one JSON string and passes it on together
 * with searchInfo and provision.
 */
package ir.Branerex.App.hotel.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.andexert.library.RippleView;

import ir.Branerex.App.R;
import ir.Branerex.App.booking.adapter.PassengerListAdapter;
import ir.Branerex.App.flight.object.PassengerInfo;
import ir.Branerex.App.hotel.object.HotelPassenger;
import ir.Branerex.App.hotel.object.HotelProvisionObject;
import ir.Branerex.App.hotel.object.HotelRoomInfo;
import ir.Branerex.App.hotel.object.HotelSearchInfo;
import ir.Branerex.App.login.LoginActivity;
import ir.Branerex.App.ui.Splash;
import ir.Branerex.App.ui.ViewUtils;
import ir.Branerex.App.ui.Validators;
import ir.Branerex.App.ui.component.MyMaterialEditText;
import ir.Branerex.App.ui.dialog.MessageDialog;
import ir.Branerex.App.ui.global.BaseActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HotelPassengerList extends BaseActivity {

	HotelSearchInfo searchInfo;
	PassengerListAdapter adapter;
	String passengersJson = "";
	/**
	 * Static, so the list outlives any single screen; onCreate clears and refills it. The adapter
	 * gets this same list, and the accept check reads names from these objects.
	 */
	public static ArrayList<HotelPassenger> passengers = new ArrayList<HotelPassenger>();
	HotelProvisionObject provision;
	CoordinatorLayout layout;
	/**
	 * Set while validateInput clears a field itself, so the TextWatcher call triggered by that
	 * setText("") passes straight through instead of validating again.
	 */
	public boolean suppressValidation = false;
	public boolean showTip = true;

	/**
	 * Returns true while suppressed or when Validators accepts the text as English input.
	 * Otherwise it empties the field, may show a one-time hint dialog, and returns false.
	 */
	private boolean validateInput(TextView field, String input) {

		if (suppressValidation) { // ignoring validation
			return true;
		}
		if (!Validators.isValidEnglishInput(input)) {
			suppressValidation = true;
			field.setText("");
			suppressValidation = false;
			// The dialog appears at most once, since showTip is only ever set to false. The
			// adapter's tip is switched off at the same moment.
			if (showTip && adapter.isTipEnabled()) {
				showTip = false;
				adapter.setTipEnabled(showTip);
				final MessageDialog dialog = new MessageDialog(this,
						getString(R.string.message_type_english));
				dialog.show(this);
				dialog.getOkButton().setOnClickListener(
						new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								dialog.dismiss();
							}
						});
			}
			return false;
		}

		return true;
	}

	@Override
	public void onBackPressed() {
		// super.onBackPressed already finishes the activity; the override adds the slide-out
		// animation.
		super.onBackPressed();
		overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		setContentView(R.layout.activity_hotel_passenger_list);
		// Both extras are read without a null check, and loadSearchInfoToView is called on
		// searchInfo right away, so the caller must always supply "searchInfo" and "provision".
		searchInfo = (HotelSearchInfo) getIntent().getSerializableExtra(
				"searchInfo");
		provision = (HotelProvisionObject) getIntent().getSerializableExtra(
				"provision");
		searchInfo
				.loadSearchInfoToView(findViewById(R.id.activity_passenger_list_toolbar_search_info));
		layout = (CoordinatorLayout) findViewById(R.id.activity_hotel_passenger_list_layout);
		NestedScrollView scrollView = ((NestedScrollView) findViewById(R.id.activity_hotel_passenger_list_nestedlayout));
		scrollView.smoothScrollTo(0, 0);
		final MyMaterialEditText nameTxt = (MyMaterialEditText) findViewById(R.id.activity_passenger_list_content_name);
		final MyMaterialEditText familyTxt = (MyMaterialEditText) findViewById(R.id.activity_passenger_list_content_lastname);
		final MyMaterialEditText mobileTxt = (MyMaterialEditText) findViewById(R.id.activity_passenger_list_content_phone);
		// Prefilled from the stored user profile. These setText calls run before the watchers are
		// attached, so they are not validated or coloured.
		mobileTxt.setText(Splash.userMobile);
		final MyMaterialEditText emailTxt = (MyMaterialEditText) findViewById(R.id.activity_passenger_list_content_email);
		emailTxt.setText(Splash.userEmail);
		nameTxt.requestFocus();
		nameTxt.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				if (!validateInput(nameTxt, s.toString()))
					nameTxt.setText("");
			}
		});

		familyTxt.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				if (!validateInput(familyTxt, s.toString()))
					familyTxt.setText("");
			}
		});

		mobileTxt.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// The text turns green only when it passes the English check and is a valid
				// Iranian mobile number; anything else turns it red.
				if (validateInput(mobileTxt, s.toString())
						&& (Validators.isValidIranMobile(mobileTxt.getText()
								.toString())))
					mobileTxt.setTextColor(getResources().getColor(
							android.R.color.holo_green_dark));
				else
					mobileTxt.setTextColor(getResources().getColor(
							android.R.color.holo_red_dark));
			}
		});

		emailTxt.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// The email field is only coloured by email validity. It does not go through
				// validateInput, so non-English text is not cleared here.
				if ((Validators.isValidEmail(emailTxt.getText().toString())))
					emailTxt.setTextColor(getResources().getColor(
							android.R.color.holo_green_dark));
				else
					emailTxt.setTextColor(getResources().getColor(
							android.R.color.holo_red_dark));

			}
		});
		int color = Splash.themeTextColor;
		ImageView iconBack = (ImageView) findViewById(R.id.activity_passenger_list_back_icon);
		iconBack.setImageDrawable(ViewUtils.tintDrawable(iconBack.getDrawable(), color));
		Toolbar toolbar = (Toolbar) findViewById(R.id.activity_passenger_list_toolbar);
		setSupportActionBar(toolbar);
		findViewById(R.id.activity_passenger_list_toolbar_parent)
				.setBackgroundColor(Splash.themeBackgroundColor);
		RippleView back = (RippleView) toolbar
				.findViewById(R.id.activity_passenger_list_back);

		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				onBackPressed();
			}
		});
		// Cleared first because the static list still holds guests from any earlier instance.
		passengers.clear();

		// For each room, adults come before children. Example: a room with 2 adults and 1 child
		// aged 5 gives Adult 1 and Adult 2 with age "0", then Child 1 with age "5", all with
		// roomNum 1. getChildrenAges must hold at least nChilds entries, and provision.getRooms
		// must have an entry for every search room index.
		for (int index = 0; index < searchInfo.getHotelRoomManager().getRooms()
				.size(); index++) {
			HotelRoomInfo roomInfo = searchInfo.getHotelRoomManager()
					.getRooms().get(index);
			int nCount = roomInfo.getnAdult() + roomInfo.getnChilds();

			for (int i = 0; i < nCount; i++) {
				HotelPassenger passenger = new HotelPassenger();

				passenger.setName("");
				passenger.setFamily("");
				passenger.setGender("male");

				// Numbering restarts at 1 for children, so each guest is identified by room, age
				// type and number within that type.
				int passengerNum = 0;
				if (i < roomInfo.getnAdult()) {
					passenger.setAgeType(PassengerInfo.EAgeType.ADULT);
					passenger.setAge("0");
					passengerNum = i + 1;
				} else {
					passenger.setAgeType(PassengerInfo.EAgeType.CHILD);
					passenger.setAge(roomInfo.getChildrenAges().get(
							i - roomInfo.getnAdult()).toString());
					passengerNum = i - roomInfo.getnAdult() + 1;
				}

				passenger.setPassengerNum(passengerNum);
				passenger.setRoomNum(index + 1);
				passenger.setRoomTitle(provision.getRooms().get(index)
						.getRoomDescription());
				passengers.add(passenger);
			}
		}

		this.adapter = new PassengerListAdapter(this, passengers);
		RecyclerView myList = (RecyclerView) findViewById(R.id.activity_passenger_list_recycler);
		myList.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
		myList.setItemAnimator(new DefaultItemAnimator());
		myList.setAdapter(this.adapter);

		RippleView acceptBlock = (RippleView) findViewById(R.id.activity_passenger_list_accept);
		acceptBlock.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// All four buyer fields must be non-empty, the email must be valid and the mobile
				// must be a valid Iranian number. Only then is every guest checked, stopping at
				// the first one with an empty name or surname. With no guests, only the buyer
				// fields decide.
				boolean passed = !nameTxt.getText().toString().equals("")
						&& !familyTxt.getText().toString().equals("")
						&& !emailTxt.getText().toString().equals("")
						&& !mobileTxt.getText().toString().equals("")
						&& Validators.isValidEmail(emailTxt.getText()
								.toString())
						&& Validators.isValidIranMobile(mobileTxt.getText()
								.toString());
				if (passed) {
					for (HotelPassenger passenger : passengers) {
						passed = !passenger.getName().equals("")
								&& !passenger.getFamily().equals("");
						if (!passed)
							break;
					}
				}

				if (passed) {
					// When this is not the first launch and the login type is AUTO, the user goes
					// to LoginActivity with the register form shown and prefilled with trimmed
					// values. In every other case the factor screen opens straight away.
					if (!Splash.firstLaunch
							&& Splash.loginType == Splash.LoginType.AUTO) {
						String name = nameTxt.getText().toString().trim();
						String family = familyTxt.getText().toString().trim();
						String mob = mobileTxt.getText().toString().trim();

						Intent intent = new Intent(
								HotelPassengerList.this,
								LoginActivity.class);

						intent.putExtra(
								LoginActivity.SHOW_REGISTER_KEY, true);
						intent.putExtra("mobileNumber", mob);
						intent.putExtra("userName", name);
						intent.putExtra("userFamily", family);
						// the factor screen opens once login returns successfully
						startActivityForResult(intent,
								135);
					} else {
						openFactorActivity();
					}

				} else {
					Snackbar
							.make(layout,
									getString(R.string.message_incomplete_information),
									Snackbar.LENGTH_LONG).show();
				}
			}
		});
	}

	/**
	 * The fields are looked up again by id because onCreate keeps them only as locals. The result
	 * has the shape
	 * {"rooms":[{"room_no":1,"first_name":…,"last_name":…,"gender":"male","type":"adult"},
	 * …],"user":{…}}, and only children carry an "age" key. If a JSONException is thrown, the
	 * empty catch means the factor screen is not opened.
	 */
	private void openFactorActivity() {
		MyMaterialEditText nameTxt = (MyMaterialEditText) findViewById(R.id.activity_passenger_list_content_name);
		MyMaterialEditText familyTxt = (MyMaterialEditText) findViewById(R.id.activity_passenger_list_content_lastname);
		MyMaterialEditText mobileTxt = (MyMaterialEditText) findViewById(R.id.activity_passenger_list_content_phone);
		MyMaterialEditText emailTxt = (MyMaterialEditText) findViewById(R.id.activity_passenger_list_content_email);

		JSONObject jsonBody = new JSONObject();

		try {
			JSONArray passengersArray = new JSONArray();

			for (HotelPassenger passenger : passengers) {
				JSONObject passengerObj = new JSONObject();

				passengerObj.put("room_no", passenger.getRoomNum());
				passengerObj.put("first_name", passenger.getName());
				passengerObj.put("last_name", passenger.getFamily());
				passengerObj.put("gender", passenger.getGender());

				if (passenger.getAgeType() == PassengerInfo.EAgeType.CHILD) {
					passengerObj.put("type", "child");
					passengerObj.put("age", passenger.getAge());
				} else
					passengerObj.put("type", "adult");

				passengersArray.put(passengerObj);
			}

			jsonBody.put("rooms", passengersArray);

			JSONObject userObj = new JSONObject();

			userObj.put("first_name", nameTxt.getText().toString());
			userObj.put("last_name", familyTxt.getText().toString());
			userObj.put("mobile", mobileTxt.getText().toString());
			userObj.put("email", emailTxt.getText().toString());
			jsonBody.put("user", userObj);
			passengersJson = jsonBody.toString();

			Intent intent = new Intent(HotelPassengerList.this,
					HotelFactorActivity.class);

			intent.putExtra("searchInfo", searchInfo);
			intent.putExtra("provision", provision);
			intent.putExtra("passengersData", passengersJson);
			startActivity(intent);
		} catch (JSONException e) {

		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

		// The factor screen opens only when the login started with request code 135 returns
		// RESULT_OK; a cancelled login leaves the user on this screen.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 135:
				openFactorActivity();
				break;

			default:
				break;
			}
		}
	}

}
