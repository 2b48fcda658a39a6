/*
 * Shows a finished flight booking and lets the user fetch its ticket or share a trip summary. The
 * show-ticket button starts TicketFetchTask, which GETs the order's payment data with the auth
 * token on a background thread. On the UI thread, it checks the reply and builds a JSON body in
 * the requestBody field. requestTicket then POSTs that body through Retrofit, and on a 200 reply
 * opens an OrderPaymentDialog with the order id and ticket code. The activity is registered as
 * that dialog's callback, so the dialog's startTicketRequest and onTicketResult calls land here
 * and are logged as FLIGHT_TICKET_VIEW events.
 */
package ir.Branerex.App.flight.ui;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import ir.Branerex.App.R;
import ir.Branerex.App.flight.object.FlightSearchInfo;
import ir.Branerex.App.flight.object.FlightSearchResultTwoWay;
import ir.Branerex.App.flight.object.FlightTicketObject;
import ir.Branerex.App.flight.server.FlightApi;
import ir.Branerex.App.notification.object.EventsManager;
import ir.Branerex.App.ui.OrderPaymentDialog;
import ir.Branerex.App.ui.Splash;
import ir.Branerex.App.ui.component.MyButton;
import ir.Branerex.App.ui.component.MyTextTextView;
import ir.Branerex.App.ui.dialog.LoadingDialog;
import ir.Branerex.App.ui.dialog.MessageDialog;
import ir.Branerex.App.ui.global.BaseActivity;
import ir.Branerex.App.ui.main.SelectServicesActivity;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class FlightBooking extends BaseActivity implements OrderPaymentDialog.PaymentCallback {

    /**
     * Filled in onCreate from the launching intent and read later by the passenger list and the
     * share text.
     */
    FlightSearchInfo searchInfo;
    FlightSearchResultTwoWay searchResult;
    /**
     * The empty default is replaced in onCreate by the "orderId" extra, which is null if the
     * intent lacks it.
     */
    String orderId = "";

    /**
     * Separate from the task's own dialog of the same name; this one is created in startTicketRequest
     * and closed in onTicketResult.
     */
    LoadingDialog progressDialog;
    /**
     * JSON text written by TicketFetchTask.onPostExecute and read by requestTicket, which takes no
     * arguments; it stays empty until a fetch has succeeded.
     */
    String requestBody = "";

    /**
     * An AsyncTask instance can run only once, so the button builds a new task for each click.
     */
    private class TicketFetchTask extends AsyncTask<Void, String, String> {

        private String token;
        private String orderId;
        private LoadingDialog progressDialog;

        /**
         * The token is captured when the task is built, so the GET uses the token current at click
         * time rather than a later one.
         */
        public TicketFetchTask(String token, String orderId) {
            this.token = token;
            this.orderId = orderId;
            progressDialog = new LoadingDialog(FlightBooking.this);
        }

        @Override
        protected void onPreExecute() {
            progressDialog.show(FlightBooking.this);
        }

        @Override
        protected String doInBackground(Void... voids) {
            OkHttpClient client = new OkHttpClient();
            // The path is substituted into the tour_url template; for example, order id "123"
            // gives the argument "Payments/GetTicket/123".
            String url = getString(R.string.tour_url, "Payments/GetTicket/" + orderId);

            Request.Builder requestBuilder = new Request.Builder();
            requestBuilder.url(url);
            requestBuilder.get();
            Splash.addRequestHeaders(FlightBooking.this, token, requestBuilder);
            Request request = requestBuilder.build();

            try {
                // The call runs synchronously on the worker thread, and the body is read whatever
                // the HTTP status, so an error body is also handed to onPostExecute for parsing.
                Response response = client.newCall(request).execute();
                return response.body().string();
            } catch (Exception e) {
                // Any failure here yields "{}", which parses below but lacks the flags, so an
                // error is shown instead of a ticket request.
                return new JSONObject().toString();
            }
        }

        @Override
        protected void onPostExecute(String response) {
            // Dismissed before any parsing so the loader closes on every path below, including the
            // early return.
            progressDialog.dismiss();

            try {
                JSONObject json = new JSONObject(response);

                // The factor id is only read when both flags are present; without all three no
                // ticket can be asked for, and the error is shown.
                int officialFactorId = 0;
                // getBoolean throws if a key is missing or not a boolean, and the values are
                // discarded, so a reply with both flags set to false still passes.
                try {
                    json.getBoolean("hasHotelVoucher");
                    json.getBoolean("hasVehicleTicket");
                    officialFactorId = json.getInt("officialFactorId");
                } catch (Exception e) {
                    final MessageDialog dialog = new MessageDialog(FlightBooking.this, getString(R.string.message_error_in_received_data_try_again));
                    dialog.show(FlightBooking.this);
                    dialog.getOkButton().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                        }
                    });
                    // Returning here skips building the body, so no ticket request is sent.
                    return;
                }

                JSONObject bodyJsonObject = new JSONObject();
                bodyJsonObject.put("fakhar_api", true);
                bodyJsonObject.put("_type", "tour_ticket");
                // The id read above goes in as factor_id. print_fee comes from the app-wide
                // Splash.printFee, as it is at this moment.
                bodyJsonObject.put("factor_id", officialFactorId);
                bodyJsonObject.put("print_fee", Splash.printFee);

                requestBody = bodyJsonObject.toString();

                // Sent from the UI thread; requestTicket only enqueues the call, so it does not
                // block.
                requestTicket();
            } catch (JSONException e) {
                // Reached when the reply is not valid JSON, for example an HTML error page. The
                // event is logged as BANK_NOT_PAID and no dialog is shown.
                EventsManager.logEvent(FlightBooking.this, EventsManager.EventType.FLIGHT_PAYMENT, EventsManager.EventResult.BANK_NOT_PAID);
            }
        }
    }

    /**
     * Builds a new OkHttp client with 60-second timeouts and a new Retrofit instance on each call,
     * then posts requestBody as JSON to getTicketCode asynchronously. Retrofit on Android delivers
     * the callbacks on the main thread, so they can show dialogs directly.
     */
    private void requestTicket() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.readTimeout(60, TimeUnit.SECONDS);
        builder.connectTimeout(60, TimeUnit.SECONDS);

        // Adds the app's request headers to every call
        builder.addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Interceptor.Chain chain) throws IOException {
                Request request = chain.request();

                Request.Builder builder = request.newBuilder();
                // Splash.authToken is read on each call, so a token changed after this client is built
                // is still used.
                Splash.addRequestHeaders(FlightBooking.this, Splash.authToken, builder);

                Request updatedRequest = builder.build();
                return chain.proceed(updatedRequest);
            }
        });

        OkHttpClient client = builder.build();

        Retrofit.Builder retrofitBuilder = new Retrofit.Builder();
        // The base_url resource is a format string, filled here with an empty argument.
        retrofitBuilder.baseUrl(getString(R.string.base_url, ""));
        retrofitBuilder.addConverterFactory(GsonConverterFactory.create());
        retrofitBuilder.client(client);

        Retrofit retrofit = retrofitBuilder.build();
        FlightApi fetchApi = retrofit.create(FlightApi.class);

        // The local variable shadows the field, so this.requestBody is needed to reach the JSON
        // text built by the task.
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json"), this.requestBody);

        retrofit2.Call<FlightTicketObject> call = fetchApi.getTicketCode(requestBody);
        call.enqueue(new retrofit2.Callback<FlightTicketObject>() {
            @Override
            public void onResponse(retrofit2.Call<FlightTicketObject> call, retrofit2.Response<FlightTicketObject> response) {
                // Only an exact 200 counts as success; any other code, even another 2xx, takes the
                // error branch.
                if (response.code() == 200) {
                    FlightTicketObject ticketObject = response.body();
                    String ticketCode = ticketObject.getTicket_code();

                    // String.valueOf turns a null orderId into the text "null".
                    OrderPaymentDialog orderPaymentDialog = new OrderPaymentDialog(FlightBooking.this, String.valueOf(orderId), ticketCode);
                    orderPaymentDialog.setCallback(FlightBooking.this);
                    orderPaymentDialog.show();
                } else {
                    // Only a non-200 reply is logged here; transport failures in onFailure show
                    // the same message without logging.
                    EventsManager.logEvent(FlightBooking.this, EventsManager.EventType.FLIGHT_PAYMENT, EventsManager.EventResult.ERROR);

                    final MessageDialog dialog = new MessageDialog(FlightBooking.this, getString(R.string.message_error_in_received_data_try_again));
                    dialog.show(FlightBooking.this);
                    dialog.getOkButton().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                        }
                    });
                }
            }

            @Override
            public void onFailure(retrofit2.Call<FlightTicketObject> call, Throwable t) {
                // Covers network errors, timeouts and replies Gson could not convert.
                final MessageDialog dialog = new MessageDialog(FlightBooking.this, getString(R.string.message_error_in_received_data_try_again));
                dialog.show(FlightBooking.this);
                dialog.getOkButton().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });
            }
        });

    }

    @Override
    public void onTicketResult(boolean result) {
        // Depends on startTicketRequest having run first, since that is where this dialog is created.
        progressDialog.dismiss();

        // A true result is logged as SUCCESS and false as ERROR.
        EventsManager.logEvent(this, EventsManager.EventType.FLIGHT_TICKET_VIEW,
                result ? EventsManager.EventResult.SUCCESS : EventsManager.EventResult.ERROR);
    }

    @Override
    public void startTicketRequest() {
        // Each call replaces the field with a new dialog, so onTicketResult closes the latest one.
        progressDialog = new LoadingDialog(this);
        progressDialog.show(this);

        EventsManager.logEvent(this, EventsManager.EventType.FLIGHT_TICKET_VIEW,
                EventsManager.EventResult.REQUEST);
    }

    /**
     * After the default back handling and a slide animation, the activity restarts a root screen
     * in a fresh task. The screen is Splash when Splash.flightCities is null and
     * SelectServicesActivity otherwise. NEW_TASK with CLEAR_TASK clears the back stack, so back
     * does not return to the booking.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);

        finish();
        Class selectService = Splash.flightCities == null ? Splash.class : SelectServicesActivity.class;
        Intent intent = new Intent(this, selectService);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_flight_booking);

        Toolbar toolbar = (Toolbar) findViewById(R.id.activity_flight_booking_toolbar);
        setSupportActionBar(toolbar);

        Intent intent = getIntent();
        // The extras are cast to their expected types; a missing extra leaves the field null.
        searchInfo = (FlightSearchInfo) intent.getSerializableExtra("searchInfo");
        searchResult = (FlightSearchResultTwoWay) intent.getSerializableExtra("searchResult");
        orderId = (String) intent.getSerializableExtra("orderId");

        // Fills the passenger section of the layout from the search data read above.
        FlightPassengerList.populate(findViewById(R.id.content_flight_info), searchInfo, searchResult);

        findViewById(R.id.activity_flight_booking_parent).setBackgroundColor(Splash.themeBackgroundColor);
        ((TextView) findViewById(R.id.activity_flight_booking_title)).setTextColor(Splash.themeTextColor);

        final MyButton showTicketBtn = (MyButton) findViewById(R.id.activity_flight_booking_show_ticket);
        showTicketBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new TicketFetchTask(Splash.authToken, orderId).execute();
            }
        });

        final MyTextTextView trackingCode = (MyTextTextView) findViewById(R.id.activity_flight_booking_trackingcode);
        // The share action later reads the tracking code back from this view rather than from
        // orderId.
        trackingCode.setText(orderId);


        FloatingActionButton shareButton = (FloatingActionButton) findViewById(R.id.activity_flight_booking_share);
        shareButton.setBackgroundTintList(ColorStateList.valueOf(Splash.themeBackgroundColor));
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EventsManager.logShare(FlightBooking.this, EventsManager.ServiceType.FLIGHT, orderId);

                // Every line after the PNR comes from the departing leg only. The flight date is
                // formatted with the calendar type chosen in the search.
                String infoText = getString(R.string.pnr) + ": " + trackingCode.getText().toString() + "\n";
                infoText += getString(R.string.source) + ": " + searchResult.getDepartResult().getSourceName() + "\n";
                infoText += getString(R.string.destination) + ": " + searchResult.getDepartResult().getDestinationName() + "\n";
                infoText += getString(R.string.take_off) + ": " + searchResult.getDepartResult().getDeparts(true) + "\n";
                infoText += getString(R.string.flight_number) + ": " + searchResult.getDepartResult().getFlightNum() + "\n";
                infoText += getString(R.string.flight_date) + ": " + searchResult.getDepartResult().getFlightFullDate(searchInfo.getCalendarType()) + "\n";

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Subject");
                sendIntent.putExtra(Intent.EXTRA_TEXT, infoText);
                // createChooser lets the user pick a target app each time, titled with the
                // share_ticket string.
                startActivity(Intent.createChooser(sendIntent, getString(R.string.share_ticket)));
            }
        });
    }
}
