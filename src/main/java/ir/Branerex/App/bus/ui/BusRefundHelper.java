/*
 * Asks the server about cancelling a bus order in two steps. Each step is an AsyncTask that posts
 * the order id as JSON on a background thread and reports back to a CancelTicketListener on the UI
 * thread. PenaltyTask fetches the ticket price and refund amount, stores them in the outer fields,
 * and offers a formatted penalty message through onCancelConditions. RefundTask then asks for the
 * actual refund and reports through onRefundResult. Both tasks share ticketPrice, so a penalty
 * reply should arrive before the refund one; otherwise the refund is logged with a price of 0.
 * setCallback must come before either request, because every listener call is skipped while the
 * callback is null.
 */
package ir.Branerex.App.bus.ui;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import ir.Branerex.App.R;
import ir.Branerex.App.flight.ui.CancelTicketHandler;
import ir.Branerex.App.notification.object.EventsManager;
import ir.Branerex.App.ui.GlobalParametersManager;
import ir.Branerex.App.ui.Splash;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

public class BusRefundHelper {
    Context context;
    String orderId;
    CancelTicketHandler.CancelTicketListener callback;

    /**
     * These are written only by PenaltyTask.onPostExecute, and they keep their defaults of false
     * and 0 until a penalty reply has been parsed.
     */
    boolean refundable = false;
    double ticketPrice = 0, refundAmount = 0;

    public BusRefundHelper(Context context, String orderId) {
        this.context = context;
        this.orderId = orderId;
    }

    public void requestRefund() {
        new RefundTask().execute();
    }

    /**
     * Returns the raw response body, or an empty string when the call fails in any way;
     * onPostExecute treats empty as a failed request.
     */
    public class RefundTask extends AsyncTask<Void, String, String> {

        @Override
        protected String doInBackground(Void... params) {
            String url = context.getString(R.string.base_url, "bus/refund");

            OkHttpClient.Builder builderForNetworkRequest = new OkHttpClient.Builder();
            // Connect and read each wait up to 100 seconds, so a stalled server keeps the task,
            // and the progress shown in onPreExecute, running that long.
            builderForNetworkRequest.connectTimeout(100, TimeUnit.SECONDS);
            builderForNetworkRequest.readTimeout(100, TimeUnit.SECONDS);
            OkHttpClient client = builderForNetworkRequest.build();

            final MediaType JSON = MediaType.parse("application/json");

            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("order_id", orderId);
                jsonObject.put("refund_type", "bus_refund");
                // refund_type marks this as a bus refund, and the user description is always sent
                // empty.
                jsonObject.put("user_description", "");
            } catch (JSONException e) {

            }
            RequestBody body = RequestBody.create(JSON, jsonObject.toString());

            Request.Builder builder = new Request.Builder();
            builder.url(url);
            builder.post(body);
            // Splash.addRequestHeaders attaches headers built from Splash.authToken to the builder
            // before build() fixes the request.
            Splash.addRequestHeaders(context, Splash.authToken, builder);
            Request request = builder.build();

            try {
                // A failed connection, a timeout or a null body all throw here and fall through to
                // the empty-string result.
                return client.newCall(request).execute().body().string();
            } catch (Exception e) {
                return "";
            }
        }

        @Override
        protected void onPostExecute(String resultData) {
            if (TextUtils.isEmpty(resultData)) {
                if (callback != null)
                    callback.onRefundResult(false, "");
                EventsManager.logEvent(context, EventsManager.EventType.BUS_CANCELLATION, EventsManager.EventResult.ERROR);
            } else {
                try {
                    JSONObject json = new JSONObject(resultData);
                    Boolean refunded;

                    try {
                        // The match ignores case, so "Refunded" counts too; a missing status key
                        // throws and is read as not refunded.
                        refunded = json.getString("status").toLowerCase().equals("refunded");
                    } catch (Exception e) {
                        refunded = false;
                    }

                    EventsManager.logEvent(context, EventsManager.EventType.BUS_CANCELLATION, refunded ? EventsManager.EventResult.SUCCESS : EventsManager.EventResult.ERROR);

                    if (refunded) {
                        // Uses the price from the last PenaltyTask reply, which is still 0 if no
                        // penalty reply has been parsed.
                        EventsManager.logRefund(context, (float) ticketPrice, "IRR", orderId);
                    }

                    String message = context.getString(R.string.refunded_successfully);
                    if (!refunded)
                        message = context.getString(R.string.problem_refunding_ticket);

                    // The first argument is true whenever the reply parsed as JSON, whether or not
                    // the ticket was refunded, and the message tells the two outcomes apart. Empty
                    // or unparsable replies send false with an empty message instead.
                    if (callback != null)
                        callback.onRefundResult(true, message);
                } catch (Exception e) {
                    if (callback != null)
                        callback.onRefundResult(false, "");
                    EventsManager.logEvent(context, EventsManager.EventType.BUS_CANCELLATION, EventsManager.EventResult.ERROR);
                }
            }
        }

        @Override
        protected void onPreExecute() {
            if (callback != null)
                callback.showRefundProgress();
        }
    }

    public void setCallback(CancelTicketHandler.CancelTicketListener callback) {
        this.callback = callback;
    }

    public void requestPenalty() {
        new PenaltyTask().execute();
    }

    /**
     * Fetches the cancellation terms, and its reply fills the shared price fields that RefundTask
     * later logs.
     */
    public class PenaltyTask extends AsyncTask<Void, String, String> {

        @Override
        protected String doInBackground(Void... params) {
            String url = context.getString(R.string.base_url, "bus/calculate_crc");

            OkHttpClient.Builder builderForNetworkRequest = new OkHttpClient.Builder();
            builderForNetworkRequest.connectTimeout(100, TimeUnit.SECONDS);
            builderForNetworkRequest.readTimeout(100, TimeUnit.SECONDS);
            OkHttpClient client = builderForNetworkRequest.build();

            final MediaType JSON = MediaType.parse("application/json");

            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("order_id", orderId);
            } catch (JSONException e) {

            }
            RequestBody body = RequestBody.create(JSON, jsonObject.toString());

            Request.Builder builder = new Request.Builder();
            builder.url(url);
            builder.post(body);
            Splash.addRequestHeaders(context, Splash.authToken, builder);
            Request request = builder.build();

            try {
                return client.newCall(request).execute().body().string();
            } catch (Exception e) {
                return "";
            }
        }

        @Override
        protected void onPostExecute(String resultData) {
            if (TextUtils.isEmpty(resultData)) {
                if (callback != null)
                    callback.onRefundResult(false, "");
                EventsManager.logEvent(context, EventsManager.EventType.BUS_CANCELLATION, EventsManager.EventResult.ERROR);
            } else {
                try {
                    JSONObject json = new JSONObject(resultData);
                    boolean success = true;
                    String message;

                    try {
                        // If any of these three reads throws, the catch marks the order
                        // non-refundable, but any field read before the failure keeps its new
                        // value.
                        ticketPrice = json.getDouble("ticket_price");
                        refundAmount = json.getDouble("refund_amount");
                        refundable = json.getString("status").toLowerCase().equals("refundable");
                    } catch (Exception e) {
                        refundable = false;
                    }

                    if (!refundable) {
                        success = false;
                        message = context.getString(R.string.reserved_not_refundable);
                        EventsManager.logEvent(context, EventsManager.EventType.BUS_CANCELLATION, EventsManager.EventResult.ERROR);
                    } else {
                        GlobalParametersManager globalParametersManager = new GlobalParametersManager(context);
                        DecimalFormat formatter;
                        // IRR amounts are shown as whole numbers and other currencies with up to
                        // two decimals, always with US separators. For example, a price of 500000
                        // and a refund of 400000 under IRR give a penalty shown as 100,000.
                        if (GlobalParametersManager.getCurrency().code.equals("IRR"))
                            formatter = new DecimalFormat("#,###,###", DecimalFormatSymbols.getInstance(Locale.US));
                        else
                            formatter = new DecimalFormat("#,###,###.##", DecimalFormatSymbols.getInstance(Locale.US));

                        // In toman mode both amounts are divided by 10 before subtracting, so the
                        // same 500000 and 400000 show a penalty of 10,000.
                        if (Splash.isTomanCurrency)
                            message = context.getString(R.string.cancellation_penalty, formatter.format(ticketPrice / 10 - refundAmount / 10));
                        else
                            message = context.getString(R.string.cancellation_penalty, formatter.format(ticketPrice - refundAmount));

                    }

                    // success is false only on the non-refundable branch, where the message says
                    // the reservation cannot be refunded.
                    if (callback != null)
                        callback.onCancelConditions(success, message);
                } catch (Exception e) {
                    // A reply that is not valid JSON reports through onRefundResult rather than
                    // onCancelConditions, so the listener gets the same failure signal as a failed
                    // refund.
                    if (callback != null)
                        callback.onRefundResult(false, "");
                    EventsManager.logEvent(context, EventsManager.EventType.BUS_CANCELLATION, EventsManager.EventResult.ERROR);
                }
            }
        }

        @Override
        protected void onPreExecute() {
            if (callback != null)
                callback.showRefundPolicyProgress();
            // Only this step logs the REQUEST event for a cancellation; the outcome events are
            // logged in each task's onPostExecute.
            EventsManager.logEvent(context, EventsManager.EventType.BUS_CANCELLATION, EventsManager.EventResult.REQUEST);
        }
    }
}
