/*
 * Background task that posts a caller-built JSON body to the baggages endpoint and turns the JSON
 * array reply into FlightForeignBaggagesObject items. Headers come from Splash.addRequestHeaders
 * with the session key given at construction. Every failure, from the network call to parsing,
 * ends in an empty list, so callers cannot tell an error from a reply with no baggage entries. The
 * list is delivered through AsyncTask, so a caller reads it by overriding onPostExecute or calling
 * get().
 */
package ir.Branerex.App.flight.server;

import android.content.Context;
import android.os.AsyncTask;

import ir.Branerex.App.R;
import ir.Branerex.App.flight.object.FlightForeignBaggagesObject;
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

public class FetchBaggagesTask extends AsyncTask<Void, ArrayList<FlightForeignBaggagesObject>, ArrayList<FlightForeignBaggagesObject>> {


    private Context context;
    private String requestBody;
    private String sessionKey;

    public FetchBaggagesTask(Context ctx, String body, String sessionKey) {
        this.context = ctx;
        this.requestBody = body;
        this.sessionKey = sessionKey;
    }

    @Override
    protected ArrayList<FlightForeignBaggagesObject> doInBackground(Void... params) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.connectTimeout(100, TimeUnit.SECONDS);
        builder.readTimeout(100, TimeUnit.SECONDS);
        OkHttpClient okHttpClient = builder.build();

        MediaType MEDIA_TYPE = MediaType.parse("application/json");

        // base_url is a format string into which the endpoint path is substituted.
        String url = context.getString(R.string.base_url, "flights/baggages");
        RequestBody body = RequestBody.create(MEDIA_TYPE, requestBody);
        Request.Builder request = new Request.Builder();
        request.url(url);
        request.post(body);
        Splash.addRequestHeaders(context, sessionKey, request);
        Response response = null;
        // A network failure is swallowed and leaves response null; the next block's
        // response.body() then throws, is caught, and the empty list is returned.
        try {
            response = okHttpClient.newCall(request.build()).execute();
        } catch (Exception ignored) {
        }
        try {
            // The HTTP status is not read, so any body that parses as a JSON array is used.
            return parseBaggages(response.body().string());

        } catch (Exception e) {
            return new ArrayList<>();
        }


    }

    private ArrayList<FlightForeignBaggagesObject> parseBaggages(String response) throws JSONException {
        ArrayList<FlightForeignBaggagesObject> results = new ArrayList<>();
        JSONArray jsonArray = new JSONArray(response);
        for (int i = 0; i < jsonArray.length(); i++) {
            // A non-object element throws out of the loop and, through the caller's catch,
            // discards every result, not just that one.
            JSONObject jsonObject = jsonArray.getJSONObject(i);

            FlightForeignBaggagesObject model = new FlightForeignBaggagesObject();

            // Each field is read on its own, so a missing key leaves only that field as an empty
            // string and the item is still kept.
            try {
                model.setBaggages(jsonObject.getString("baggage"));
            } catch (Exception e) {
                model.setBaggages("");
            }
            try {
                model.setDestination(jsonObject.getString("destination"));
            } catch (Exception e) {
                model.setDestination("");
            }
            try {
                model.setFlightNum(jsonObject.getString("flight_number"));
            } catch (Exception e) {
                model.setFlightNum("");
            }
            try {
                model.setSource(jsonObject.getString("source"));
            } catch (Exception e) {
                model.setSource("");
            }

            results.add(model);
        }
        return results;
    }
}
