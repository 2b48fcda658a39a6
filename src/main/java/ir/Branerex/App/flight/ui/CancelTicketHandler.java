/*
 * Both refund calls run through one inner AsyncTask, which differs only in its URL path and in
 * which listener methods it calls. Each call builds its own OkHttp client and posts the order id
 * with the app's auth headers. The task keeps the outcome in its own fields until the main thread
 * reports it. onPreExecute calls the listener with no null check, so setListener must come first.
 * The two steps are not chained here; the caller decides when to call refund after the policy.
 */
package ir.Branerex.App.flight.ui;

import android.content.Context;
import android.os.AsyncTask;

import ir.Branerex.App.R;
import ir.Branerex.App.ui.Splash;

import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * Runs the two server steps of refunding an issued flight ticket for one order: loadRefundPolicy
 * asks what the refund costs, and refund asks for it. Both report to the listener on the main
 * thread, with the server's message.
 */
public class CancelTicketHandler {

    /**
     * Receives the steps of a refund: each progress call comes before its result.
     */
    public interface CancelTicketListener {
        void showRefundPolicyProgress();

        void onCancelConditions(boolean ok, String message);

        void showRefundProgress();

        void onRefundResult(boolean ok, String message);
    }

    /**
     * Used for the base URL resource and for the request headers.
     */
    private Context context;
    private String orderId;
    private CancelTicketListener listener;

    public CancelTicketHandler(Context context, String orderId) {
        this.context = context;
        this.orderId = orderId;
    }

    public void setListener(CancelTicketListener listener) {
        this.listener = listener;
    }

    /**
     * The true flag routes progress and result to the refund-policy methods of the listener.
     */
    public void loadRefundPolicy() {
        new RefundTask("orders/refund_policy", true).execute();
    }

    /**
     * Each call creates and runs a new task, so calling refund twice sends two requests.
     */
    public void refund() {
        new RefundTask("orders/refund", false).execute();
    }

    /**
     * Posts {"order_id"} to the path. Only status 200 is a success; the message is the reply's
     * "message", or "" when the call or the reply fails.
     */
    private class RefundTask extends AsyncTask<Void, Void, Void> {
        private String path;
        private boolean policy;
        private boolean ok;
        /**
         * Starts empty, so the listener gets "" when the request or the reply parsing throws.
         */
        private String message = "";

        RefundTask(String path, boolean policy) {
            this.path = path;
            this.policy = policy;
        }

        @Override
        protected void onPreExecute() {
            if (policy)
                listener.showRefundPolicyProgress();
            else
                listener.showRefundProgress();
        }

        @Override
        protected Void doInBackground(Void... params) {
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            builder.connectTimeout(20, TimeUnit.SECONDS);
            builder.readTimeout(60, TimeUnit.SECONDS);
            OkHttpClient client = builder.build();

            try {
                JSONObject body = new JSONObject();
                body.put("order_id", orderId);
                // The base_url string resource takes the path as its format argument, so the same
                // resource serves both endpoints.
                Request.Builder requestBuilder = new Request.Builder()
                        .url(context.getString(R.string.base_url, path))
                        .post(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), body.toString()));
                Splash.addRequestHeaders(context, Splash.authToken, requestBuilder);
                Response response = client.newCall(requestBuilder.build()).execute();
                // ok depends on the status code alone. The message is still read for a non-200
                // reply, so the listener can show the server's reason for a refusal.
                ok = response.code() == 200;
                // optString gives "" when the reply has no message. A body that is not JSON throws
                // into the catch, so even a 200 with an unreadable body ends with ok false.
                message = new JSONObject(response.body().string()).optString("message");
            } catch (Exception e) {
                ok = false;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Runs on the main thread, so the listener can update views directly.
            if (policy)
                listener.onCancelConditions(ok, message);
            else
                listener.onRefundResult(ok, message);
        }
    }
}
