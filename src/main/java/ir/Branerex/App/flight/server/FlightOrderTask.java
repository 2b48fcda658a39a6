/*
 * Fetches flight orders. doInBackground posts the caller's JSON body with the given token to
 * "orders/flight_order" on base_url, using a 10 s connect and 60 s read timeout, and passes the
 * reply to parseOrders. parseOrders maps each array element to a FlightOrderObject. Unlike the
 * city parser, an element whose fields fail is still added, but reset to fixed defaults. Any
 * exception in the request or the top-level parse makes the task return null.
 */
package ir.Branerex.App.flight.server;

import android.content.Context;
import android.os.AsyncTask;

import ir.Branerex.App.R;
import ir.Branerex.App.flight.object.FlightOrderObject;
import ir.Branerex.App.ui.Splash;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FlightOrderTask extends AsyncTask<Void, ArrayList<FlightOrderObject>, ArrayList<FlightOrderObject>> {
    private String body;
    private Context context;
    private String token;

    /**
     * Constructor of the class.
     */
    public FlightOrderTask(Context context, String token, String body) {
        this.context = context;
        this.token = token;
        this.body = body;
    }

    /**
     * A non-object element throws from getJSONObject outside the per-entry try, which ends the
     * whole parse and makes doInBackground return null.
     */
    private ArrayList<FlightOrderObject> parseOrders(String res) throws JSONException {
        ArrayList<FlightOrderObject> orders = new ArrayList<>();
        JSONArray jsonArray = new JSONArray(res);
        FlightOrderObject order;
        JSONObject obj;
        for (int i = 0; i < jsonArray.length(); i++) {
            order = new FlightOrderObject();
            obj = jsonArray.getJSONObject(i);
            try {
                order.setOrderId(obj.getString("id"));
                if(obj.getString("destination")!=null) {order.setDestination(obj.getString("destination"));} else {order.setDestination("");}
                if(obj.getString("source")!=null) {order.setSource(obj.getString("source"));} else {order.setSource("");}
                order.setStatus(obj.getInt("status"));
                if ( obj.getString("vehicle_code")!=null) {order.setVehicle_code(obj.getString("vehicle_code"));} else {order.setVehicle_code("");}
                if ( obj.getString("company_code")!=null) {order.setCompany_code(obj.getString("company_code"));} else {order.setCompany_code("");}
                order.setScope(obj.getString("scope"));
                // trip_date is read as an int and creation_time as a long; flight_type alone uses
                // optString, so it is null when absent and never throws.
                order.setTrip_date(obj.getInt("trip_date"));
                if (obj.getString("ptrip_date")!=null){order.setPtrip_date(obj.getString("ptrip_date"));} else {order.setPtrip_date("");}
                if (obj.getString("depart")!=null){ order.setDepart(obj.getString("depart"));} else {order.setDepart("");}
                if (obj.getString("transaction_id")!=null){  order.setTransactionId(obj.getString("transaction_id"));} else {order.setTransactionId("");}
                order.setReservationTime(obj.getLong("creation_time"));
                if (obj.getString("ticket")!=null){ order.setTicket(obj.getString("ticket"));} else {order.setTicket("");}
                order.setFlight_type(obj.optString("flight_type", null));
            } catch (Exception ignored) {
                // Overwrites whatever was set before the failure, so a partly read entry becomes a
                // uniform default entry. For example, an entry lacking "scope" loses its id and
                // destination as well and ends with scope "local", depart "0000", status 0 and
                // time 0.
                order.setOrderId("");
                order.setDestination("");
                order.setSource("");
                order.setStatus(0);
                order.setVehicle_code("");
                order.setCompany_code("");
                order.setScope("local");
                order.setTrip_date(0);
                order.setPtrip_date("");
                order.setDepart("0000");
                order.setTransactionId("");
                order.setReservationTime(0L);
                order.setTicket("");
            }
            // Runs for both the success and failure paths, so the list length always equals the
            // array length.
            orders.add(order);
        }
        return orders;
    }

    @Override
    protected ArrayList<FlightOrderObject> doInBackground(Void... voids) {
        String url;
        ArrayList<FlightOrderObject> orders;
        OkHttpClient.Builder b = new OkHttpClient.Builder();
        b.connectTimeout(10L, TimeUnit.SECONDS);
        b.readTimeout(60L, TimeUnit.SECONDS);
        OkHttpClient client = b.build();
        // Declared without a charset, unlike the provision and city requests.
        MediaType JSON = MediaType.parse("application/json");
        RequestBody mediaBody = RequestBody.create(JSON, body);

        url = this.context.getString(R.string.base_url, "orders/flight_order");

        Request.Builder requestBuilder = new Request.Builder()
                .url(url)
                .post(mediaBody);
        // The token passed to the constructor, not Splash.authToken, is used for the headers.
        Splash.addRequestHeaders(context, token, requestBuilder);
        Request request = requestBuilder.build();
        try {
            Response response = client.newCall(request).execute();
            String responseBody = response.body().string();
            orders = parseOrders(responseBody);
        } catch (Exception e) {
            // null covers network, read and parse failures alike; a reply of "[]" instead gives an
            // empty list.
            orders = null;
        }
        return orders;
    }
}
