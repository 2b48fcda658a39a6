/*
 * Shows a confirmed train order and lets the user share its details or open its ticket. onCreate
 * reads the search info, the two-way search result and the order id from the launching Intent,
 * binds them into the included trip layout and wires the ticket and share buttons. The ticket
 * button starts FetchTicketTask, whose response supplies an official factor id that
 * FetchReportTask posts to the reports service. The report response then goes to
 * OrderPaymentDialog, which calls back into this activity through startTicketRequest and
 * onTicketResult. Back navigation restarts the app at the splash or service selection screen in a
 * fresh task.
 */
package ir.Branerex.App.train.ui;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import ir.Branerex.App.R;
import ir.Branerex.App.notification.object.EventsManager;
import ir.Branerex.App.train.object.TrainSearchInfo;
import ir.Branerex.App.train.object.TrainSearchResultTwoWay;
import ir.Branerex.App.ui.OrderPaymentDialog;
import ir.Branerex.App.ui.Splash;
import ir.Branerex.App.ui.component.MyTextTextView;
import ir.Branerex.App.ui.dialog.LoadingDialog;
import ir.Branerex.App.ui.dialog.MessageDialog;
import ir.Branerex.App.ui.global.BaseActivity;
import ir.Branerex.App.ui.main.SelectServicesActivity;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

public class TrainBooking extends BaseActivity implements OrderPaymentDialog.PaymentCallback {

    TrainSearchResultTwoWay searchResult;
    TrainSearchInfo searchInfo;
    String orderId;
    /**
     * Shared by startTicketRequest and onTicketResult; onTicketResult dismisses the dialog the
     * latest startTicketRequest created, so that call must come first.
     */
    LoadingDialog loader;
    /**
     * Holds the JSON body last built by FetchReportTask, assigned on its background thread.
     */
    String requestJson = "";

    /**
     * Closes the loader opened by startTicketRequest and logs the ticket view as SUCCESS when
     * result is true, ERROR otherwise.
     */
    @Override
    public void onTicketResult(boolean result) {
        loader.dismiss();
        EventsManager.logEvent(TrainBooking.this, EventsManager.EventType.TRAIN_TICKET_VIEW, result ? EventsManager.EventResult.SUCCESS : EventsManager.EventResult.ERROR);
    }

    /**
     * Each call replaces the loader field, so onTicketResult only dismisses the most recently
     * shown dialog.
     */
    @Override
    public void startTicketRequest() {
        loader = new LoadingDialog(this);
        loader.show(this);
        EventsManager.logEvent(this, EventsManager.EventType.TRAIN_TICKET_VIEW, EventsManager.EventResult.REQUEST);
    }

    /**
     * After the default back handling and the slide animation, the activity finishes and a new
     * task replaces the old one, so the user cannot return here. When Splash.trainCompanyNames is
     * null the app restarts at Splash, otherwise at SelectServicesActivity.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
        finish();
        Intent i = new Intent(this, (Splash.trainCompanyNames == null ? Splash.class : SelectServicesActivity.class));
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(i);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_train_booking);
        setSupportActionBar((Toolbar) findViewById(R.id.activity_train_booking_toolbar));
        findViewById(R.id.activity_train_booking_toolbar_parent).setBackgroundColor(Splash.themeBackgroundColor);
        ((TextView)findViewById(R.id.activity_train_booking_toolbar_title)).setTextColor(Splash.themeTextColor);

        Intent intent = getIntent();
        // Both extras are cast directly; the layout binding, tracking code and share text below
        // dereference searchResult, so the launching Intent must supply it.
        searchInfo = (TrainSearchInfo) intent.getSerializableExtra("searchInfo");
        searchResult = (TrainSearchResultTwoWay) intent.getSerializableExtra("searchResult");
        View includeLayout = findViewById(R.id.content_train_info);
        TrainPassengersList.bindTrainInfo(includeLayout, searchResult, searchInfo);
        Bundle b = getIntent().getExtras();
        // If the extra is absent orderId is null, and string concatenation then sends the path
        // "Payments/GetTicket/null" and shares "null" as the order number.
        orderId = b.getString("orderId");

        // An AsyncTask can execute only once, so each click builds a fresh FetchTicketTask with
        // the current Splash.authToken.
        findViewById(R.id.activity_train_booking_show_ticket).setOnClickListener(view -> new FetchTicketTask(Splash.authToken, orderId).execute());
        MyTextTextView t = (MyTextTextView) findViewById(R.id.activity_train_booking_tracking_code);
        // The tracking code shown is the depart leg's company number.
        t.setText(searchResult.getDepartResult().getCompanyNumber());

        FloatingActionButton share = (FloatingActionButton) findViewById(R.id.activity_train_booking_share);
        share.setBackgroundTintList(ColorStateList.valueOf(Splash.themeBackgroundColor));
        // The shared text is one "label: value" line per field, labels from string resources and
        // values all from the depart leg; the date is formatted with the calendar type chosen in
        // searchInfo.
        share.setOnClickListener(view -> {
            EventsManager.logShare(TrainBooking.this, EventsManager.ServiceType.TRAIN, String.valueOf(orderId));
            String payload = getString(R.string.order_number) + ": " + orderId + "\n";
            payload += getString(R.string.source) + ": " + searchResult.getDepartResult().getSourceName() + "\n";
            payload += getString(R.string.destination) + ": " + searchResult.getDepartResult().getDestinationName() + "\n";
            payload += getString(R.string.depart_time) + ": " + searchResult.getDepartResult().getDepart(false) + "\n";
            payload += getString(R.string.arrive_time) + ": " + searchResult.getDepartResult().getArrive(false) + "\n";
            payload += getString(R.string.train_number) + ": " + searchResult.getDepartResult().getTrainNumber() + "\n";
            payload += getString(R.string.depart_date) + ": " + searchResult.getDepartResult().getMoveFullDate(searchInfo.getCalendarType()) + "\n";

            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Subject");
            shareIntent.putExtra(Intent.EXTRA_TEXT, payload);
            startActivity(Intent.createChooser(shareIntent, getString(R.string.share_ticket)));
        });
    }

    /**
     * Requests the ticket status of orderId with an authenticated GET and, when the response holds
     * the expected fields, chains into FetchReportTask with the returned factor id.
     */
    private class FetchTicketTask extends AsyncTask<Void, String, String> {

        private String orderId;
        private String token;
        private LoadingDialog loader;

        FetchTicketTask(String token, String orderId) {
            this.token = token;
            this.orderId = orderId;
            loader = new LoadingDialog(TrainBooking.this);
        }

        @Override
        protected String doInBackground(Void... params) {
            String responseBodyContent;
            OkHttpClient client = new OkHttpClient();
            // tour_url is a format string that receives the endpoint path.
            String url = getString(R.string.tour_url, "Payments/GetTicket/" + orderId);
            Request.Builder builder = new Request.Builder();
            builder.url(url);
            builder.get();
            Splash.addRequestHeaders(TrainBooking.this, token, builder);
            Request request = builder.build();
            // Any failure, including a missing body, is caught and turned into "{}", so
            // onPostExecute always receives a string.
            try {
                responseBodyContent = client.newCall(request).execute().body().string();
            } catch (Exception e) {
                responseBodyContent = new JSONObject().toString();
            }
            return responseBodyContent;
        }

        @Override
        protected void onPostExecute(String response) {
            loader.dismiss();
            JSONObject obj;
            int officialFactorId = 0;
            try {
                obj = new JSONObject(response);
            } catch (JSONException e) {
                // Only text that is not a JSON object reaches here, since the "{}" fallback
                // parses; it is logged as BANK_NOT_PAID and no dialog is shown.
                EventsManager.logEvent(TrainBooking.this, EventsManager.EventType.TRAIN_TICKET_VIEW, EventsManager.EventResult.BANK_NOT_PAID);
                return;
            }
            try {
                // The value is discarded, so an unpaid order still gets its report. A missing or
                // non-boolean hasTrainTicket or officialFactorId, as in the "{}" fallback, shows
                // an error and requests no report.
                obj.getBoolean("hasTrainTicket");
                officialFactorId = obj.getInt("officialFactorId");
            } catch (Exception e) {
                final MessageDialog messageDialog = new MessageDialog(TrainBooking.this, getString(R.string.message_error_in_received_data_try_again));
                messageDialog.show(TrainBooking.this);
                messageDialog.getOkButton().setOnClickListener(view -> messageDialog.dismiss());
                return;
            }
            // The numeric factor id is passed on as text, e.g. 42 becomes "42".
            new FetchReportTask(Splash.authToken, String.valueOf(officialFactorId)).execute();
        }

        /**
         * Runs on the UI thread before doInBackground, so the loader stays visible for the whole
         * request until onPostExecute dismisses it.
         */
        @Override
        protected void onPreExecute() {
            loader.show(TrainBooking.this);
        }

    }

    /**
     * Posts a factor id to the train ticket report endpoint and shows the response in an
     * OrderPaymentDialog that reports back to this activity.
     */
    private class FetchReportTask extends AsyncTask<Void, String, String> {

        private String factorId;
        private String token;
        private LoadingDialog loader;

        FetchReportTask(String token, String factorId) {
            this.token = token;
            this.factorId = factorId;
            loader = new LoadingDialog(TrainBooking.this);
        }

        @Override
        protected String doInBackground(Void... params) {
            String responseBodyContent;
            JSONObject requestObj = new JSONObject();
            try {
                // The id goes in as a JSON string, so factor 42 yields {"officialFactorId":"42"}.
                requestObj.put("officialFactorId", factorId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            requestJson = requestObj.toString();
            OkHttpClient client = new OkHttpClient();
            RequestBody body = RequestBody.create(MediaType.parse("application/json"), requestJson);
            String url = getString(R.string.reports, "reports/TrainReport/Ticket");
            Request.Builder builder = new Request.Builder();
            builder.url(url);
            builder.post(body);
            Splash.addRequestHeaders(TrainBooking.this, token, builder);
            Request request = builder.build();
            try {
                responseBodyContent = client.newCall(request).execute().body().string();
            } catch (Exception e) {
                // A failed call yields "{}", which is still handed to the dialog below.
                responseBodyContent = new JSONObject().toString();
            }
            return responseBodyContent;
        }

        @Override
        protected void onPostExecute(String response) {
            loader.dismiss();
            // The dialog receives the raw response text, report or "{}" fallback alike;
            // registering this activity as callback lets the dialog drive startTicketRequest and
            // onTicketResult.
            OrderPaymentDialog orderPaymentDialog = new OrderPaymentDialog(TrainBooking.this, factorId, response);
            orderPaymentDialog.setCallback(TrainBooking.this);
            orderPaymentDialog.show();
        }

        @Override
        protected void onPreExecute() {
            loader.show(TrainBooking.this);
        }

    }
}
