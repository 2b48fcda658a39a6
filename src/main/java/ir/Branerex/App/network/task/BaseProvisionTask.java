/*
 * Runs one bus provision request off the main thread: doInBackground builds an OkHttp client and
 * posts the body with the headers from Splash.addRequestHeaders, then passes the reply text to
 * parseProvision. parseProvision turns the reply into rows of Seat objects. The result reaches the
 * caller only as the AsyncTask result, so the caller tells the outcomes apart by null, by a bus id
 * of "-1", or by reading the error code and seats of a parsed object.
 */
package ir.Branerex.App.network.task;

import android.content.Context;
import android.os.AsyncTask;

import ir.Branerex.App.R;
import ir.Branerex.App.bus.object.BusProvision;
import ir.Branerex.App.ui.Splash;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Posts the bus provision request to base_url "bus/provision" and yields one BusProvision. It
 * returns null when code() is 401, and an object with bus id "-1" when the call or the top-level
 * parse throws. Otherwise it returns the parsed reply.
 */
public class BaseProvisionTask extends AsyncTask<Void, BusProvision, BusProvision> {
    /**
     * Sent unchanged as an application/json body in doInBackground.
     */
    protected String body;

    private Context context;
    private String token;

    public BaseProvisionTask(Context context, String body, String token) {
        this.context = context;
        this.body = body;
        this.token = token;
    }

    /**
     * Reads {"extras":{"bus_id"}, "code", "seats":[[n, ...], ...], "reserved":[n, ...]}. A missing
     * bus id gives "", and seat number 0 is the aisle. A seat listed in "reserved" is not
     * available.
     */
    public static BusProvision parseProvision(String res) throws JSONException {
        BusProvision provision = new BusProvision();
        JSONObject jsonObject = new JSONObject(res);
        JSONObject extra = jsonObject.optJSONObject("extras");
        provision.setBusId(extra == null ? "" : extra.optString("bus_id", ""));
        provision.setErrorCode(jsonObject.optInt("code", 0));

        // Reserved numbers are gathered into a set before the seat grid is read, so that each seat
        // can be checked against the complete list.
        HashSet<Integer> reserved = new HashSet<>();
        JSONArray reservedArray = jsonObject.optJSONArray("reserved");
        for (int i = 0; reservedArray != null && i < reservedArray.length(); i++)
            reserved.add(reservedArray.getInt(i));

        JSONArray rows = jsonObject.optJSONArray("seats");
        // Each inner array is one row of the layout and keeps its order. Example: row [1, 0, 2]
        // with reserved [2] gives seat 1 available, the aisle 0 unavailable and seat 2
        // unavailable. A missing "seats" array leaves the seat list empty.
        for (int i = 0; rows != null && i < rows.length(); i++) {
            JSONArray row = rows.getJSONArray(i);
            ArrayList<BusProvision.Seat> seats = new ArrayList<>();
            for (int j = 0; j < row.length(); j++) {
                int number = row.getInt(j);
                seats.add(new BusProvision.Seat(number, number != 0 && !reserved.contains(number)));
            }
            provision.getSeats().add(seats);
        }
        return provision;
    }

    @Override
    protected BusProvision doInBackground(Void... voids) {
        OkHttpClient.Builder b = new OkHttpClient.Builder();
        b.connectTimeout(15L, TimeUnit.SECONDS);
        b.readTimeout(70L, TimeUnit.SECONDS);
        OkHttpClient client = b.build();
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        RequestBody mediaBody = RequestBody.create(JSON, body);

        // base_url is a format string that takes the path, here "bus/provision".
        String url = this.context.getString(R.string.base_url, "bus/provision");
        Request.Builder requestBuilder = new Request.Builder()
                .url(url)
                .post(mediaBody);
        // Headers are added to the builder before build, because an OkHttp Request cannot be
        // changed once it is built.
        Splash.addRequestHeaders(context, token, requestBuilder);
        Request request = requestBuilder.build();
        try {
            Response response = client.newCall(request).execute();
            // Checked before the body is read, so an unauthorised call gives null instead of a
            // parsed object or the "-1" marker.
            if (response.code() == 401) {
                return null;
            }
            return parseProvision(response.body().string());
        } catch (Exception e) {
            BusProvision busProvision = new BusProvision();
            // A bus id of "-1" marks this failure. A parsed reply with no bus id has "" instead,
            // so the two cases stay distinct.
            busProvision.setBusId("-1");
            return busProvision;
        }
    }
}
