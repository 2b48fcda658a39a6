/*
 * Drives the booking of a chosen flight, from passenger entry to payment. onCreate reads the
 * search and the chosen row from the intent, fills the flight card, builds the passenger cards and
 * loads saved passengers in the background. Submit validates the form and may go through login
 * first (request 135). submitProvision then holds the seats, the hold's flight id feeds
 * bookFlight, and the order id from bookFlight opens OrderPaymentDialog. The dialog's callbacks
 * check the order status before FlightBooking opens. orderId is the shared state that turns later
 * submits into payment checks, and selectedPosition ties a card to the saved passenger picked for
 * it (request 134).
 */
package ir.Branerex.App.flight.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.andexert.library.RippleView;
import com.squareup.picasso.Picasso;

import ir.Branerex.App.R;
import ir.Branerex.App.adapter.PassengerAdapter;
import ir.Branerex.App.database.CityDatabase;
import ir.Branerex.App.flight.object.FlightPaymentBookResponseObject;
import ir.Branerex.App.flight.object.FlightProvision;
import ir.Branerex.App.flight.object.FlightSearchInfo;
import ir.Branerex.App.flight.object.FlightSearchResult;
import ir.Branerex.App.flight.object.FlightSearchResultTwoWay;
import ir.Branerex.App.flight.object.PassengerInfo;
import ir.Branerex.App.flight.server.FlightApi;
import ir.Branerex.App.flight.server.FlightProvisionTask;
import ir.Branerex.App.flight.server.GetOrderStatus;
import ir.Branerex.App.login.LoginActivity;
import ir.Branerex.App.login.LoginManager;
import ir.Branerex.App.notification.object.EventsManager;
import ir.Branerex.App.ui.OrderPaymentDialog;
import ir.Branerex.App.ui.Splash;
import ir.Branerex.App.ui.ViewUtils;
import ir.Branerex.App.ui.dialog.LoadingDialog;
import ir.Branerex.App.ui.dialog.MessageDialog;
import ir.Branerex.App.ui.global.BaseActivity;

import java.io.IOException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Takes the passengers of the chosen flight (extras "searchInfo" and "searchResult"): one card per
 * adult, child and infant of the search, the first holding the contact details. On submit the
 * seats are held (provision), the flight is booked and the new order's payment is shown; once the
 * server says the order is paid and issued, FlightBooking opens.
 */
public class FlightPassengerList extends BaseActivity implements PassengerAdapter.PassengerClickListener, OrderPaymentDialog.PaymentCallback {

    /**
     * Both come from the intent extras, are not null-checked and are read by every step, so the
     * screen needs both extras to open.
     */
    FlightSearchInfo searchInfo;
    FlightSearchResultTwoWay searchResult;
    /**
     * The adapter edits this list in place. Its first element is the primary passenger, whose
     * phone and email go into validation, login and the booking body.
     */
    ArrayList<PassengerInfo> passengers = new ArrayList<>();
    /**
     * The saved passengers offered by the load button of each card.
     */
    ArrayList<PassengerInfo> savedPassengers = new ArrayList<>();
    PassengerAdapter passengersAdapter;
    View rootLayout;
    /**
     * Stays -1 until a card's load button is pressed. onActivityResult then uses it to know which
     * card the picked passenger fills.
     */
    int selectedPosition = -1;
    /**
     * Null until bookFlight gets a 200 answer. From then on, submit shows this order's payment
     * instead of booking again.
     */
    String orderId;
    /**
     * Shared by the hold task and bookFlight. Each step creates a new dialog and dismisses it when
     * that step ends.
     */
    LoadingDialog progressDialog;

    /**
     * Fills the flight card (layout content_flight_info) with the depart leg and, for a round
     * trip, a line about the return leg. The context comes from the view.
     */
    public static void populate(View content, FlightSearchInfo searchInfo, FlightSearchResultTwoWay searchResult) {
        Context context = content.getContext();
        FlightSearchResult depart = searchResult.getDepartResult();
        ((TextView) content.findViewById(R.id.content_flight_info_flight_number)).setText(depart.getFlightNum());
        // The reference code row is always hidden on this card.
        content.findViewById(R.id.content_flight_info_reference_code).setVisibility(View.GONE);
        ((TextView) content.findViewById(R.id.content_flight_info_code)).setText(depart.getClassTypePersianString(context));
        ((TextView) content.findViewById(R.id.content_flight_info_capacity)).setText(context.getString(
                depart.getProviderType() == FlightSearchResult.EProviderType.CHARTER ? R.string.charter : R.string.systemic));
        // Falls back to the airline code when the result has no airline name. Each place label
        // pairs the result's airport code with the search's city name.
        String airlineName = depart.getAirlineName() == null ? depart.getAirlineCode() : depart.getAirlineName();
        ((TextView) content.findViewById(R.id.content_flight_info_airline)).setText(airlineName);
        // The logo URL is the airlines_logo_url resource formatted with the airline code, and
        // Picasso loads it into the card asynchronously.
        Picasso.with(context).load(context.getString(R.string.airlines_logo_url, depart.getAirlineCode()))
                .into((ImageView) content.findViewById(R.id.content_flight_info_logo));
        ((TextView) content.findViewById(R.id.content_flight_info_source)).setText(
                String.format(Locale.ENGLISH, "%s - %s", depart.getSource(), searchInfo.getSourceCity().getName()));
        ((TextView) content.findViewById(R.id.content_flight_info_destination)).setText(
                String.format(Locale.ENGLISH, "%s - %s", depart.getDestination(), searchInfo.getDestinationCity().getName()));
        ((TextView) content.findViewById(R.id.content_flight_info_depart)).setText(depart.getDeparts(true));
        // The arrival row is shown only for a known time.
        TextView arriveText = (TextView) content.findViewById(R.id.content_flight_info_arrive);
        // A raw arrival of "0000" means the arrival time is not known.
        if (depart.getArrives(false).equals("0000")) {
            arriveText.setVisibility(View.GONE);
        } else {
            arriveText.setVisibility(View.VISIBLE);
            arriveText.setText(depart.getArrives(true));
        }
        ((TextView) content.findViewById(R.id.content_flight_info_date)).setText(depart.getFlightFullDate(searchInfo.getCalendarType()));
        View returnLayout = content.findViewById(R.id.content_flight_info_return_layout);
        // For a round trip, a single line reads "label: number date - departure time", built from
        // the return leg in the search's calendar.
        if (searchResult.isTwoWay()) {
            FlightSearchResult back = searchResult.getReturnResult();
            returnLayout.setVisibility(View.VISIBLE);
            ((TextView) content.findViewById(R.id.content_flight_info_return)).setText(String.format(Locale.ENGLISH,
                    "%s: %s %s - %s", context.getString(R.string.return_path), back.getFlightNum(),
                    back.getFlightFullDate(searchInfo.getCalendarType()), back.getDeparts(true)));
        } else {
            returnLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        setContentView(R.layout.activity_flight_passenger_list);

        searchInfo = (FlightSearchInfo) getIntent().getSerializableExtra("searchInfo");
        searchResult = (FlightSearchResultTwoWay) getIntent().getSerializableExtra("searchResult");

        rootLayout = findViewById(R.id.activity_flight_passenger_list_layout);
        Toolbar toolbar = (Toolbar) findViewById(R.id.activity_flight_passenger_list_toolbar);
        setSupportActionBar(toolbar);
        findViewById(R.id.activity_flight_passenger_list_toolbar_parent).setBackgroundColor(Splash.themeBackgroundColor);
        ((TextView) findViewById(R.id.activity_flight_passenger_list_toolbar_title)).setTextColor(Splash.themeTextColor);
        ImageView backIcon = (ImageView) toolbar.findViewById(R.id.activity_flight_passenger_list_toolbar_back_icon);
        backIcon.setImageDrawable(ViewUtils.tintDrawable(backIcon.getDrawable(), Splash.themeTextColor));
        ((RippleView) toolbar.findViewById(R.id.activity_flight_passenger_list_toolbar_back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // The flight card is filled before the passengers are built; both only read the extras.
        populate(findViewById(R.id.content_flight_info), searchInfo, searchResult);

        // initPassengers must run before the adapter is made, because the adapter gets this same
        // list object and shows whatever it holds.
        initPassengers();
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.activity_flight_passenger_list_content_recycler);
        passengersAdapter = new PassengerAdapter(this, getSupportFragmentManager(), passengers, searchInfo.getCalendarType());
        passengersAdapter.setClickListener(this);
        // International flights need the passport number, its issuing country and expiry.
        passengersAdapter.setPassportMode(searchInfo.isForeign(), searchResult.getDepartResult().getFlightDate());
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setAdapter(passengersAdapter);

        // The total depends only on the extras and the passenger counts, so it is worked out once
        // here.
        showTotalPrice();

        // Saved passengers load off the main thread. Until they arrive savedPassengers is the
        // empty list, and a database error also leaves an empty list.
        new AsyncTask<Void, Void, ArrayList<PassengerInfo>>() {
            @Override
            protected ArrayList<PassengerInfo> doInBackground(Void... voids) {
                try {
                    return new CityDatabase(FlightPassengerList.this).getPassengers();
                } catch (Exception e) {
                    return new ArrayList<>();
                }
            }

            @Override
            protected void onPostExecute(ArrayList<PassengerInfo> list) {
                savedPassengers = list;
            }
        }.execute();

        findViewById(R.id.activity_flight_passenger_list_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Once the order is booked, the button checks its payment again instead of
                // booking the seats a second time.
                if (orderId != null) {
                    showPayment();
                    return;
                }
                // Validation runs before the login branch, so the phone passed to LoginActivity
                // has already been checked to be non-empty.
                String error = validatePassengers();
                if (error != null) {
                    Snackbar.make(rootLayout, error, Snackbar.LENGTH_LONG).show();
                } else if (!Splash.firstLaunch && Splash.loginType == Splash.LoginType.AUTO) {
                    // As in the bus passenger list: log in first, then request code 135 submits.
                    Intent loginIntent = new Intent(FlightPassengerList.this, LoginActivity.class);
                    loginIntent.putExtra(LoginActivity.SHOW_REGISTER_KEY, true);
                    // The primary passenger's phone, trimmed, is prefilled in the login form.
                    loginIntent.putExtra("mobileNumber", passengers.get(0).getPrimaryPhone().trim());
                    startActivityForResult(loginIntent, 135);
                } else {
                    // Otherwise, on first launch or with any login type other than AUTO, the seats
                    // are held right away.
                    submitProvision();
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Plays the slide-back animation when the screen finishes.
        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
    }

    /**
     * One passenger per adult, child and infant of the search, with the document defaults of the
     * scope: a national code for domestic flights, a passport for international ones. Birth dates
     * start inside their age band (30, 5 and 1 years back) and passports expire in a year.
     */
    private void initPassengers() {
        // Adults come first, then children, then infants, so the first card is an adult whenever
        // nAdults is at least 1.
        addPassengers(PassengerInfo.EAgeType.ADULT, searchInfo.getnAdults(), -30);
        addPassengers(PassengerInfo.EAgeType.CHILD, searchInfo.getnChilds(), -5);
        addPassengers(PassengerInfo.EAgeType.INFANT, searchInfo.getnInfants(), -1);
        // Needs at least one passenger in the search counts. With every count at 0 the list is
        // empty and get(0) throws.
        PassengerInfo primary = passengers.get(0);
        primary.setPrimary(true);
        // The primary card starts with the signed-in user's mobile and email from Splash.
        primary.setPrimaryPhone(Splash.userMobile);
        primary.setPrimaryEmail(Splash.userEmail);
    }

    private void addPassengers(PassengerInfo.EAgeType ageType, int count, int birthYears) {
        for (int i = 0; i < count; i++) {
            PassengerInfo passenger = new PassengerInfo();
            passenger.setAgeType(ageType);
            // "P" (passport) for international flights and "I" (national ID) for domestic ones.
            // validatePassengers reads the field that matches the scope.
            passenger.setDocType(searchInfo.isForeign() ? "P" : "I");
            passenger.setNationality("IR");
            passenger.setPassportIssueCountry("IR");
            // Document fields start empty, so validatePassengers reports them as incomplete until
            // the user fills them.
            passenger.setDocId("");
            passenger.setPassportNum("");
            passenger.setGender("MALE");
            passenger.setPrimaryPhone("");
            passenger.setPrimaryEmail("");
            // With birthYears -30, the birth date is this moment 30 years back, passed along with
            // the search's calendar type.
            passenger.setBirthDateTS(yearsFromNow(birthYears), searchInfo.getCalendarType());
            // Every passenger, domestic ones too, starts with a passport expiry one year from now.
            passenger.setPassportExpireDateTS(yearsFromNow(1), searchInfo.getCalendarType());
            passengers.add(passenger);
        }
    }

    private static long yearsFromNow(int years) {
        // Works in UTC and returns seconds, the unit of the other timestamps here. With years = 1
        // it returns now plus one calendar year, with the milliseconds divided by 1000.
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        calendar.add(Calendar.YEAR, years);
        return calendar.getTimeInMillis() / 1000;
    }

    /**
     * The first problem of the form as a message, or null when every passenger is complete: English
     * names, a document number, an age that fits the passenger type on the flight day, a passport
     * valid six months past the last flight (international), and the primary phone.
     */
    String validatePassengers() {
        // Age is checked against the depart day. The passport is checked against the last flight,
        // which is the return day for a round trip.
        long departTs = searchResult.getDepartResult().getFlightDate();
        long lastFlightTs = searchResult.isTwoWay() ? searchResult.getReturnResult().getFlightDate() : departTs;
        for (PassengerInfo passenger : passengers) {
            // Domestic passengers need a national document id and international ones a passport
            // number; the other field may stay empty.
            String document = searchInfo.isForeign() ? passenger.getPassportNum() : passenger.getDocId();
            // Passengers are checked in list order and the first failure is returned, so a later
            // passenger's error shows only once the earlier ones pass.
            if (passenger.getFirstNameEnglish().isEmpty() || passenger.getLastNameEnglish().isEmpty()
                    || document == null || document.isEmpty())
                return getString(R.string.message_incomplete_information);
            if (!passenger.validateAge(departTs))
                return getString(R.string.message_passenger_age_error, passenger.getAgeType().getAgeName(this));
            if (searchInfo.isForeign() && !passenger.validatePassportExpireDate(lastFlightTs))
                return getString(R.string.message_passport_expire_error);
        }
        // The phone is checked only on the primary passenger, and only after every passenger has
        // passed.
        if (passengers.get(0).getPrimaryPhone() == null || passengers.get(0).getPrimaryPhone().isEmpty())
            return getString(R.string.message_incomplete_information);
        return null;
    }

    /**
     * The price of all passengers from the result's fees, for both legs of a round trip.
     */
    private void showTotalPrice() {
        // With fee 1,200,000, childFee 900,000, 2 adults and 1 child on a one-way flight: 2 ×
        // 1,200,000 + 900,000 = 3,300,000.
        double total = total(searchResult.getDepartResult());
        if (searchResult.isTwoWay())
            total += total(searchResult.getReturnResult());
        // US symbols force comma grouping and Latin digits whatever the device locale. The pattern
        // has no decimals, so the total is rounded to a whole number, such as "3,300,000".
        DecimalFormat format = new DecimalFormat("#,###,###", DecimalFormatSymbols.getInstance(Locale.US));
        ((TextView) findViewById(R.id.activity_flight_passenger_list_total)).setText(
                String.format(Locale.ENGLISH, "%s: %s %s", getString(R.string.flight_total_price), format.format(total), getString(R.string.rial)));
    }

    private double total(FlightSearchResult result) {
        return result.getFee() * searchInfo.getnAdults() + result.getChildFee() * searchInfo.getnChilds()
                + result.getInfantFee() * searchInfo.getnInfants();
    }

    /**
     * Holds the seats: {"extras":{"flight_id"},"class","return_extras":{"flight_id"} (round trip),
     * "adults","childs","infants"}.
     */
    void submitProvision() {
        JSONObject body = new JSONObject();
        try {
            JSONObject extras = new JSONObject();
            extras.put("flight_id", searchResult.getDepartResult().getFlightId());
            body.put("extras", extras);
            // Only the depart leg's class code is sent, even for a round trip.
            body.put("class", searchResult.getDepartResult().getFlightClass());
            if (searchResult.isTwoWay()) {
                JSONObject returnExtras = new JSONObject();
                returnExtras.put("flight_id", searchResult.getReturnResult().getFlightId());
                body.put("return_extras", returnExtras);
            }
            body.put("adults", searchInfo.getnAdults());
            body.put("childs", searchInfo.getnChilds());
            body.put("infants", searchInfo.getnInfants());
        } catch (JSONException ignored) {
        }
        // ProvisionTask shows progress, posts this body, and hands a usable hold to bookFlight.
        new ProvisionTask(body.toString()).execute();
    }

    private class ProvisionTask extends FlightProvisionTask {

        ProvisionTask(String body) {
            // Takes the auth token Splash holds when the task is created.
            super(FlightPassengerList.this, body, Splash.authToken);
        }

        @Override
        protected void onPreExecute() {
            // Replaces the shared progressDialog, which onPostExecute dismisses before doing
            // anything else.
            progressDialog = new LoadingDialog(FlightPassengerList.this);
            progressDialog.setMessage(getString(R.string.message_flight_provisioning));
            progressDialog.show(FlightPassengerList.this);
        }

        @Override
        protected FlightProvision doInBackground(Void... voids) {
            // The passengers are saved before the request, so they are offered next time even if
            // it fails.
            try {
                CityDatabase cityDatabase = new CityDatabase(FlightPassengerList.this);
                for (PassengerInfo passenger : passengers)
                    cityDatabase.savePassenger(passenger);
            } catch (Exception ignored) {
            }
            // Saving errors are caught and ignored, so the request still runs. The request itself
            // is made by the parent task.
            return super.doInBackground(voids);
        }

        @Override
        protected void onPostExecute(FlightProvision provision) {
            progressDialog.dismiss();
            // An expired session restarts the app, as the bus passenger list does.
            if (provision == null) {
                Intent intent = new Intent(FlightPassengerList.this, Splash.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                return;
            }
            // Both markers stop here with a message, and orderId stays null, so the next submit
            // tries a new hold.
            if (provision.getFlightId().equals("") || provision.getFlightId().equals("-1")) {
                showMessage(provision.getErrorCode() == 0 ? getString(R.string.message_no_internet)
                        : LoginManager.DownloadStatusType.RESULT_NOT_EXPECTED.getString(FlightPassengerList.this, provision.getErrorCode()));
                return;
            }
            // The booking uses the flight id from the hold, not the one from the search result.
            bookFlight(provision);
        }
    }

    /**
     * Books the held seats for the passengers and shows the new order's payment.
     */
    void bookFlight(FlightProvision provision) {
        JSONObject body = new JSONObject();
        try {
            body.put("flight_id", provision.getFlightId());
            // Contact details are taken only from the first passenger.
            body.put("mobile", passengers.get(0).getPrimaryPhone());
            body.put("email", passengers.get(0).getPrimaryEmail());
            JSONArray list = new JSONArray();
            for (PassengerInfo passenger : passengers) {
                JSONObject item = new JSONObject();
                // Every document field is sent for every passenger, whether or not the scope uses
                // it. The type is the age type's int value.
                item.put("type", passenger.getAgeType().getIntValue());
                item.put("first_name", passenger.getFirstNameEnglish());
                item.put("last_name", passenger.getLastNameEnglish());
                item.put("gender", passenger.getGender());
                item.put("birth_date", passenger.getBirthDateTS());
                item.put("nationality", passenger.getNationality());
                item.put("doc_type", passenger.getDocType());
                item.put("doc_id", passenger.getDocId());
                item.put("passport_num", passenger.getPassportNum());
                item.put("passport_expire", passenger.getPassportExpireDateTS());
                item.put("passport_issue_country", passenger.getPassportIssueCountry());
                list.put(item);
            }
            body.put("passengers", list);
        } catch (JSONException ignored) {
        }

        // The progress dialog shows before the request is queued and is dismissed in both
        // callbacks.
        progressDialog = new LoadingDialog(this);
        progressDialog.show(this);
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.connectTimeout(60, TimeUnit.SECONDS);
        builder.readTimeout(60, TimeUnit.SECONDS);
        // The interceptor adds the app's headers, with the current token, to every request made
        // through this client.
        builder.addInterceptor(new Interceptor() {
            @Override
            public okhttp3.Response intercept(Interceptor.Chain chain) throws IOException {
                Request.Builder requestBuilder = chain.request().newBuilder();
                Splash.addRequestHeaders(FlightPassengerList.this, Splash.authToken, requestBuilder);
                return chain.proceed(requestBuilder.build());
            }
        });
        // The base URL is base_url formatted with an empty path; FlightApi supplies the endpoint
        // path.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(getString(R.string.base_url, ""))
                .addConverterFactory(GsonConverterFactory.create())
                .client(builder.build())
                .build();
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json"), body.toString());
        retrofit.create(FlightApi.class).bookFlight(requestBody).enqueue(new Callback<FlightPaymentBookResponseObject>() {
            @Override
            public void onResponse(Call<FlightPaymentBookResponseObject> call, Response<FlightPaymentBookResponseObject> response) {
                progressDialog.dismiss();
                // Only status 200 counts. The order id from that answer is kept, so later submits
                // reopen payment for this order.
                if (response.code() == 200) {
                    orderId = response.body().getOrderId();
                    showPayment();
                } else {
                    // A non-200 answer is logged as a failed flight payment. A network failure in
                    // onFailure only shows the message.
                    EventsManager.logEvent(FlightPassengerList.this, EventsManager.EventType.FLIGHT_PAYMENT, EventsManager.EventResult.ERROR);
                    showMessage(getString(R.string.message_error_in_received_data_try_again));
                }
            }

            @Override
            public void onFailure(Call<FlightPaymentBookResponseObject> call, Throwable t) {
                progressDialog.dismiss();
                showMessage(getString(R.string.message_error_in_received_data_try_again));
            }
        });
    }

    /**
     * Shows the booked order's payment state; a paid order goes on to the booking screen.
     */
    private void showPayment() {
        // A new dialog is made each time for the current orderId, and this activity receives its
        // callbacks.
        OrderPaymentDialog paymentDialog = new OrderPaymentDialog(this, orderId);
        paymentDialog.setCallback(this);
        paymentDialog.show();
    }

    @Override
    public void startTicketRequest() {
        // Logs the start of a payment, as reported by the dialog.
        EventsManager.logEvent(this, EventsManager.EventType.FLIGHT_PAYMENT, EventsManager.EventResult.REQUEST);
    }

    /**
     * The payment dialog has the order's state. A paid order is checked once more; when it is paid
     * and issued the booking screen opens, otherwise the user is sent to the order list.
     */
    @Override
    public void onTicketResult(boolean success) {
        // An unpaid result only logs. The user stays here, and submit reopens payment for the same
        // order.
        if (!success) {
            EventsManager.logEvent(this, EventsManager.EventType.FLIGHT_PAYMENT, EventsManager.EventResult.BANK_NOT_PAID);
            return;
        }
        EventsManager.logEvent(this, EventsManager.EventType.FLIGHT_PAYMENT, EventsManager.EventResult.SUCCESS);
        // The status is checked again for the same order. Only OK opens FlightBooking, with both
        // extras and the order id; any other answer sends the user to the order list message.
        new GetOrderStatus(this, Splash.authToken, orderId, new GetOrderStatus.OrderStatusListener() {
            @Override
            public void onResult(GetOrderStatus.OrderStatusResponse response) {
                if (response == GetOrderStatus.OrderStatusResponse.OK) {
                    Intent intent = new Intent(FlightPassengerList.this, FlightBooking.class);
                    intent.putExtra("searchInfo", searchInfo);
                    intent.putExtra("searchResult", searchResult);
                    intent.putExtra("orderId", orderId);
                    startActivity(intent);
                } else {
                    showMessage(getString(R.string.message_check_orders));
                }
            }
        }).execute();
    }

    private void showMessage(String message) {
        final MessageDialog messageDialog = new MessageDialog(this, message);
        messageDialog.show(this);
        // The OK button only closes the dialog.
        messageDialog.getOkButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                messageDialog.dismiss();
            }
        });
    }

    /**
     * The load button of a card: pick one of the saved passengers for it (request 134).
     */
    @Override
    public void onPassengerClick(int position) {
        selectedPosition = position;
        Intent intent = new Intent(this, FlightLatestPassengers.class);
        // Passes whatever savedPassengers holds, which is empty if the background load has not
        // finished.
        intent.putExtra(FlightLatestPassengers.passengersListExtra, savedPassengers);
        startActivityForResult(intent, 134);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results of both requests are ignored, so backing out of login or of the pick
        // screen leaves the form as it was.
        if (resultCode != Activity.RESULT_OK)
            return;
        if (requestCode == 134) {
            // selectedPosition was set by onPassengerClick before the pick screen opened.
            PassengerInfo picked = (PassengerInfo) data.getSerializableExtra("selectedPassenger");
            // The picked passenger keeps the age type of the card it fills.
            picked.setAgeType(passengers.get(selectedPosition).getAgeType());
            // The adapter replaces the passenger at that position with the picked one.
            passengersAdapter.updatePassenger(selectedPosition, picked);
        } else if (requestCode == 135) {
            // Request 135 is the login started by submit. A successful login goes straight to the
            // seat hold without validating again.
            submitProvision();
        }
    }
}
