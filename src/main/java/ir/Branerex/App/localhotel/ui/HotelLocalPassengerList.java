/*
 * Builds one guest entry per person from the search's rooms, shows the entries in a list for
 * editing and, on accept, checks the form, may pass through the login screen, then posts the
 * booking as JSON on a background task. The intent extras read in onCreate and the passengers list
 * are shared by isComplete, book and BookTask. The loadingDialog field is set in book and
 * dismissed in BookTask.onPostExecute, so book must run before the task finishes. A parsed answer
 * goes on with the search info; any failure shows one message and leaves the form as it was.
 */
package ir.Branerex.App.localhotel.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.andexert.library.RippleView;
import com.google.gson.Gson;

import ir.Branerex.App.R;
import ir.Branerex.App.flight.object.PassengerInfo;
import ir.Branerex.App.hotel.object.HotelBookingObject;
import ir.Branerex.App.hotel.object.HotelRoomInfo;
import ir.Branerex.App.hotel.ui.HotelBooking;
import ir.Branerex.App.localhotel.adapter.HotelPassengerAdapter;
import ir.Branerex.App.localhotel.object.HotelLocalListObject;
import ir.Branerex.App.localhotel.object.HotelLocalListProductObject;
import ir.Branerex.App.localhotel.object.HotelLocalPassenger;
import ir.Branerex.App.localhotel.object.HotelLocalSearchInfo;
import ir.Branerex.App.login.LoginActivity;
import ir.Branerex.App.ui.Splash;
import ir.Branerex.App.ui.Validators;
import ir.Branerex.App.ui.ViewUtils;
import ir.Branerex.App.ui.component.MyMaterialEditText;
import ir.Branerex.App.ui.dialog.LoadingDialog;
import ir.Branerex.App.ui.dialog.MessageDialog;
import ir.Branerex.App.ui.global.BaseActivity;

import java.util.ArrayList;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The guests and contact of a domestic hotel booking, one HotelPassengerAdapter row per guest.
 * Accepting books the chosen room type through the Hotel/Book service of tour_url and opens
 * HotelBooking, where the order is paid.
 */
public class HotelLocalPassengerList extends BaseActivity {

    /**
     * Read from the intent in onCreate; isComplete, book and BookTask use it afterwards.
     */
    HotelLocalSearchInfo searchInfo;
    HotelLocalListObject hotel;
    HotelLocalListProductObject product;
    /**
     * Filled once in onCreate in room order. isComplete and book read guest details only from this
     * list, never from the rows' views.
     */
    ArrayList<HotelLocalPassenger> passengers = new ArrayList<>();
    CoordinatorLayout layout;
    MyMaterialEditText mobileText, emailText;
    /**
     * Created anew on each book call and dismissed when that call's task reports back.
     */
    LoadingDialog loadingDialog;

    @Override
    public void onBackPressed() {
        // super.onBackPressed finishes the activity by default, and overridePendingTransition
        // right after a finish sets the exit animation for it.
        super.onBackPressed();
        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hotel_local_passenger_list);

        Toolbar toolbar = (Toolbar) findViewById(R.id.activity_hotel_local_passenger_list_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        findViewById(R.id.activity_hotel_local_passenger_list_toolbar_parent).setBackgroundColor(Splash.themeBackgroundColor);
        ImageView backIcon = (ImageView) findViewById(R.id.activity_hotel_local_passenger_list_toolbar_back_icon);
        backIcon.setImageDrawable(ViewUtils.tintDrawable(backIcon.getDrawable(), Splash.themeTextColor));
        findViewById(R.id.activity_hotel_local_passenger_list_toolbar_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // All three extras are required: a missing one fails on its first use below, when the
        // toolbar info or the hotel and room names are loaded.
        searchInfo = (HotelLocalSearchInfo) getIntent().getSerializableExtra("searchInfo");
        hotel = (HotelLocalListObject) getIntent().getSerializableExtra("hotel");
        product = (HotelLocalListProductObject) getIntent().getSerializableExtra("product");
        searchInfo.loadSearchInfoToView(findViewById(R.id.activity_hotel_local_passenger_list_toolbar_search_info));
        layout = (CoordinatorLayout) findViewById(R.id.activity_hotel_local_passenger_list_layout);
        ((TextView) findViewById(R.id.activity_hotel_local_passenger_list_hotel)).setText(hotel.getName());
        ((TextView) findViewById(R.id.activity_hotel_local_passenger_list_room)).setText(product.getName());

        mobileText = (MyMaterialEditText) findViewById(R.id.activity_hotel_local_passenger_list_mobile);
        // Splash.userMobile and Splash.userEmail are filled by LoginManager.login from the
        // profile, so a logged-in user finds the contact fields prefilled.
        mobileText.setText(Splash.userMobile);
        emailText = (MyMaterialEditText) findViewById(R.id.activity_hotel_local_passenger_list_email);
        emailText.setText(Splash.userEmail);

        // One guest per person, adults first in each room, as in the foreign guest form. Guests
        // start as Iranians (the first nationality), and the first guest leads the group.
        for (int index = 0; index < searchInfo.getHotelRoomManager().getRooms().size(); index++) {
            HotelRoomInfo room = searchInfo.getHotelRoomManager().getRooms().get(index);
            // For a room with 2 adults and 1 child, i runs 0 to 2: i 0 and 1 become adults 1 and
            // 2, and i 2 becomes child 2 - 2 + 1 = 1.
            for (int i = 0; i < room.getnAdult() + room.getnChilds(); i++) {
                HotelLocalPassenger passenger = new HotelLocalPassenger();
                // Rooms are numbered from 1, so a guest of the second room (index 1) gets room 2.
                passenger.setRoomNum(index + 1);
                passenger.setRoomTitle(product.getName());
                passenger.setNationality(Splash.nationalityCodes.get(0));
                if (i < room.getnAdult()) {
                    passenger.setAgeType(PassengerInfo.EAgeType.ADULT);
                    passenger.setPassengerNum(i + 1);
                } else {
                    passenger.setAgeType(PassengerInfo.EAgeType.CHILD);
                    passenger.setPassengerNum(i - room.getnAdult() + 1);
                }
                // Only the very first guest of the whole booking is the leader, because the list
                // is empty only before that first add.
                passenger.setLeader(passengers.size() == 0);
                passengers.add(passenger);
            }
        }

        RecyclerView recycler = (RecyclerView) findViewById(R.id.activity_hotel_local_passenger_list_recycler);
        recycler.setLayoutManager(new LinearLayoutManager(this));
        // Guest fields are entered in the adapter's rows, and their dates use the search's
        // calendar type.
        recycler.setAdapter(new HotelPassengerAdapter(this, getSupportFragmentManager(), passengers, searchInfo.getCalendarType()));

        RippleView accept = (RippleView) findViewById(R.id.activity_hotel_local_passenger_list_accept);
        accept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checks run in this order: an incomplete form only shows a message, a user
                // matching the login condition goes to LoginActivity first, and everyone else
                // books at once.
                if (!isComplete()) {
                    Snackbar.make(layout, getString(R.string.message_incomplete_information), Snackbar.LENGTH_LONG).show();
                } else if (!Splash.firstLaunch && Splash.loginType == Splash.LoginType.AUTO) {
                    // As in the bus passenger list: log in first, then request code 135 books.
                    Intent loginIntent = new Intent(HotelLocalPassengerList.this, LoginActivity.class);
                    loginIntent.putExtra(LoginActivity.SHOW_REGISTER_KEY, true);
                    // A trimmed copy of the contact mobile goes to the login screen under
                    // "mobileNumber".
                    loginIntent.putExtra("mobileNumber", mobileText.getText().toString().trim());
                    startActivityForResult(loginIntent, 135);
                } else {
                    book();
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return from that login request books. A cancelled login leaves the
        // form as it was and sends nothing.
        if (requestCode == 135 && resultCode == RESULT_OK)
            book();
    }

    /**
     * A valid mobile and email, and for every guest an English name and family and a valid
     * document: the adapter keeps only a valid national code (docType "I") or passport number
     * ("P"), and a guest with a national code also gives a Persian name and family.
     */
    boolean isComplete() {
        // The contact fields are checked as typed, without trimming.
        if (!Validators.isValidIranMobile(mobileText.getText().toString()) || !Validators.isValidEmail(emailText.getText().toString()))
            return false;
        for (HotelLocalPassenger passenger : passengers) {
            // An empty string counts as not filled, and a single empty field on any guest blocks
            // the whole booking.
            if (passenger.getFirstNameEnglish().equals("") || passenger.getLastNameEnglish().equals("") || passenger.getDocId().equals(""))
                return false;
            if (passenger.getDocType().equals("I") && (passenger.getFirstNamePersian().equals("") || passenger.getLastNamePersian().equals("")))
                return false;
        }
        return true;
    }

    private void book() {
        // The body holds the hotel and room ids, the stay dates, the per-room counts from the room
        // manager, the contact fields and one object per guest in list order.
        JSONObject request = new JSONObject();
        try {
            request.put("hotelId", hotel.getId());
            request.put("roomId", product.getId());
            request.put("startDate", searchInfo.getmCheckInDateTime());
            request.put("endDate", searchInfo.getmCheckOutDateTime());
            request.put("passengerCounts", searchInfo.getHotelRoomManager().getJsonArray());
            request.put("mobile", mobileText.getText().toString());
            request.put("email", emailText.getText().toString());
            JSONArray guests = new JSONArray();
            for (HotelLocalPassenger passenger : passengers) {
                JSONObject guest = new JSONObject();
                guest.put("roomNumber", passenger.getRoomNum());
                // Any age type other than ADULT is sent as "child".
                guest.put("ageType", passenger.getAgeType() == PassengerInfo.EAgeType.ADULT ? "adult" : "child");
                guest.put("gender", passenger.getGender());
                guest.put("leader", passenger.isLeader());
                guest.put("nationality", passenger.getNationality());
                guest.put("docType", passenger.getDocType());
                guest.put("docId", passenger.getDocId());
                guest.put("firstName", passenger.getFirstNameEnglish());
                guest.put("lastName", passenger.getLastNameEnglish());
                guest.put("firstNamePersian", passenger.getFirstNamePersian());
                guest.put("lastNamePersian", passenger.getLastNamePersian());
                guest.put("birthDate", passenger.getBirthDateTS());
                guests.put(guest);
            }
            request.put("passengers", guests);
        } catch (JSONException e) {
            return;
        }
        // The dialog is shown only after the body is built, so every shown dialog has a running
        // task that will dismiss it.
        loadingDialog = new LoadingDialog(this);
        loadingDialog.show(this);
        new BookTask(request.toString()).execute();
    }

    /**
     * Posts the prepared JSON body off the main thread and turns the answer into a
     * HotelBookingObject, with null for every kind of failure.
     */
    private class BookTask extends AsyncTask<Void, Void, HotelBookingObject> {
        private String body;

        BookTask(String body) {
            this.body = body;
        }

        @Override
        protected HotelBookingObject doInBackground(Void... voids) {
            // The address comes from the tour_url string resource, formatted with "Hotel/Book".
            Request.Builder builder = new Request.Builder()
                    .url(getString(R.string.tour_url, "Hotel/Book"))
                    .post(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), body));
            // The headers carry Splash.authToken, which LoginManager.login sets as "JWT " plus the
            // token.
            Splash.addRequestHeaders(HotelLocalPassengerList.this, Splash.authToken, builder);
            try {
                Response response = new OkHttpClient().newCall(builder.build()).execute();
                // Only HTTP 200 is accepted. Any other status, a network error or a parse error
                // all end as null and show the same message.
                if (response.code() != 200)
                    return null;
                // Gson returns null for an empty body, so an empty 200 answer is treated like a
                // failure.
                return new Gson().fromJson(response.body().string(), HotelBookingObject.class);
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(HotelBookingObject booking) {
            // Dismissed before either branch, so the dialog never outlives the request.
            loadingDialog.dismiss();
            if (booking == null) {
                // The form stays as entered, so the user can press accept again once the message
                // is dismissed.
                final MessageDialog dialog = new MessageDialog(HotelLocalPassengerList.this, getString(R.string.message_error_in_received_data_try_again));
                dialog.show(HotelLocalPassengerList.this);
                dialog.getOkButton().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                return;
            }
            // This screen is not finished, so going back from HotelBooking returns to the filled
            // form.
            Intent intent = new Intent(HotelLocalPassengerList.this, HotelBooking.class);
            intent.putExtra("book", booking);
            intent.putExtra("searchInfo", searchInfo);
            startActivity(intent);
        }
    }
}
