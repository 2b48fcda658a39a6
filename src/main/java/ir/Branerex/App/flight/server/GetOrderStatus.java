/*
 * Checks the payment state of one order while a loading dialog is shown. onPreExecute opens the
 * dialog on the UI thread, and doInBackground fetches the order's check endpoint. onPostExecute
 * reads two booleans from the reply, maps them through resolveStatus, reports the result to the
 * listener and closes the dialog. progressDialog is created only in onPreExecute, which AsyncTask
 * runs before doInBackground and onPostExecute.
 */
package ir.Branerex.App.flight.server;

import android.content.Context;
import android.os.AsyncTask;

import ir.Branerex.App.R;
import ir.Branerex.App.ui.Splash;
import ir.Branerex.App.ui.dialog.LoadingDialog;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class GetOrderStatus extends AsyncTask<Void, String, String> {

    private String sessionKey;
    private String orderId;
    LoadingDialog progressDialog;

    /**
     * Returns OK only when both flags are true and CHECK_ORDERS in the other three cases; for
     * example, paymented true with isExecuted false gives CHECK_ORDERS.
     */
    public static OrderStatusResponse resolveStatus(boolean paymented, boolean isExecuted) {
        OrderStatusResponse response = OrderStatusResponse.SHOW_ERROR;
        if (paymented && isExecuted)
            response = OrderStatusResponse.OK;

        if (!paymented || !isExecuted)
            response = OrderStatusResponse.CHECK_ORDERS;
        return response;
    }

    public enum OrderStatusResponse {
        OK, CHECK_ORDERS, SHOW_ERROR
    }

    public interface OrderStatusListener {
        void onResult(OrderStatusResponse response);
    }

    OrderStatusListener callback;
    private Context context;

    public GetOrderStatus(Context context, String sessionKey, String orderId, OrderStatusListener callback) {
        this.context = context;
        this.sessionKey = sessionKey;
        this.orderId = orderId;
        this.callback = callback;
    }


    @Override
    protected void onPreExecute() {
        progressDialog = new LoadingDialog(context);
        progressDialog.setMessage(context.getString(R.string.message_check_order_status));
        progressDialog.show(context);

    }

    @Override
    protected String doInBackground(Void... voids) {
        OkHttpClient.Builder builder = new OkHttpClient().newBuilder();
        builder.connectTimeout(15, TimeUnit.SECONDS);
        builder.readTimeout(60, TimeUnit.SECONDS);
        OkHttpClient client = builder.build();

        // The order id is appended directly to the path.
        String url = context.getString(R.string.tour_url, "Payments/CheckOrder/" + orderId);

        Request.Builder request = new Request.Builder()
                .url(url)
                .get();
        Splash.addRequestHeaders(context, sessionKey, request);

        // an empty object makes onPostExecute fall back to CHECK_ORDERS
        String result = "{}";
        try {
            Response response = client.newCall(request.build()).execute();
            // The body is used whatever the HTTP status; a body that is not a JSON object ends in
            // CHECK_ORDERS through the JSONException branch.
            result = response.body().string();
        } catch (Exception e) {
        }

        return result;
    }

    @Override
    protected void onPostExecute(String result) {
        try {
            JSONObject jsonObject = new JSONObject(result);
            // A missing key or a non-boolean value throws JSONException, and the listener receives
            // CHECK_ORDERS instead.
            boolean paymented = jsonObject.getBoolean("paymented");
            boolean isExecuted = jsonObject.getBoolean("isExecuted");

            if (callback != null)
                callback.onResult(resolveStatus(paymented, isExecuted));


        } catch (JSONException e) {
            if (callback != null)
                callback.onResult(OrderStatusResponse.CHECK_ORDERS);
        }
        // Runs after either branch, so the dialog closes whether or not parsing succeeded.
        progressDialog.dismiss();

    }
}
