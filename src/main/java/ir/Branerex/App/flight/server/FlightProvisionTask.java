/*
 * Requests a flight provision. doInBackground posts the body with the token to
 * "flights/provision", using a 15 s connect and 70 s read timeout, and passes the reply to the
 * static parseProvision, which callers can also use on its own. parseProvision reads each field in
 * its own try, so a missing or mistyped field falls back to 0, "" or false without affecting the
 * others. The error code is the exception: it is left untouched when "code" is absent.
 */
package ir.Branerex.App.flight.server;

import android.content.Context;
import android.os.AsyncTask;

import ir.Branerex.App.R;
import ir.Branerex.App.flight.object.FlightProvision;
import ir.Branerex.App.ui.Splash;

import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Posts the provision request and yields one FlightProvision. It returns null when code() is 401, and
 * an object with flight id "-1" when the call or the top-level parse throws. Otherwise it returns
 * the parsed result.
 */
public class FlightProvisionTask extends AsyncTask<Void, FlightProvision, FlightProvision> {
    /**
     * The raw JSON request text, posted as is.
     */
    protected String body;

    private Context context;
    private String token;

    /**
     * Constructor of the class.
     */
    public FlightProvisionTask(Context context, String body, String token) {
        this.context = context;
        this.body = body;
        this.token = token;
    }

    /**
     * Throws only when res is not a JSON object; doInBackground then turns that into the "-1"
     * flight id result.
     */
    public static FlightProvision parseProvision(String res) throws JSONException {
        FlightProvision provision = new FlightProvision();
        JSONObject jsonObject = new JSONObject(res);
        try {
            provision.setAdultPrice(jsonObject.getDouble("adults_prices"));
        } catch (Exception ignored) {
            provision.setAdultPrice(0);
        }
        try {
            provision.setChildPrice(jsonObject.getDouble("childs_prices"));
        } catch (Exception ignored) {
            provision.setChildPrice(0);
        }
        try {
            // Truncated to an int, so 12.9 becomes 12, while the adult and child prices stay
            // doubles.
            provision.setInfantPrice((int) jsonObject.getDouble("infant_prices"));
        } catch (Exception ignored) {
            provision.setInfantPrice(0);
        }
        try {
            provision.setExpirtation(jsonObject.getInt("expiration"));
        } catch (Exception ignored) {
            provision.setExpirtation(0);
        }
        try {
            provision.setCaptchaImagePath(jsonObject.getString("captcha"));
        } catch (Exception ignored) {
            provision.setCaptchaImagePath("");
        }
        try {
            provision.setCurrency(jsonObject.getString("currency"));
        } catch (Exception ignored) {
            provision.setCurrency("");
        }
        try {
            provision.setOrderId(jsonObject.getString("order_id"));
        } catch (Exception ignored) {
            provision.setOrderId("");
        }
        JSONObject extra;
        try {
            // A missing or non-object "extras" becomes an empty object, so the flight_id lookup
            // below falls back to "" instead of failing.
            extra = jsonObject.getJSONObject("extras");
        } catch (Exception ignored) {
            extra = new JSONObject();
        }
        try {
            // "" means no flight id was in the reply; "-1" is set only by doInBackground on
            // failure, which lets callers tell the two cases apart.
            provision.setFlightId(extra.getString("flight_id"));
        } catch (Exception ignored) {
            provision.setFlightId("");
        }
        try {
            // No default is set here; the error code keeps whatever a new FlightProvision starts
            // with.
            provision.setErrorCode(jsonObject.getInt("code"));
        } catch (Exception ignored) {

        }
        try {
            provision.setSharedProvider(jsonObject.getBoolean("use_shared_provider"));
        } catch (Exception ignored) {
            provision.setSharedProvider(false);
        }

        return provision;
    }


    @Override
    protected FlightProvision doInBackground(Void... voids) {
        OkHttpClient.Builder b = new OkHttpClient.Builder();
        b.connectTimeout(15L, TimeUnit.SECONDS);
        b.readTimeout(70L, TimeUnit.SECONDS);
        OkHttpClient client = b.build();
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        RequestBody mediaBody = RequestBody.create(JSON, body);


        String url = this.context.getString(R.string.base_url, "flights/provision");
        Request.Builder requestBuilder = new Request.Builder()
                .url(url)
                .post(mediaBody);
        Splash.addRequestHeaders(context, token, requestBuilder);
        Request request = requestBuilder.build();
        try {
            Response response = client.newCall(request).execute();
            // This is checked before the body is read, so a 401 closes the response and returns
            // null rather than a parsed object.
            if (response.code() == 401) {
                // The body is never read on this path, so closing releases the connection.
                response.close();
                return null;
            }

            String responseBody = response.body().string();
            return parseProvision(responseBody);

        } catch (Exception e) {
            FlightProvision flightProvision = new FlightProvision();
            flightProvision.setFlightId("-1");
            return flightProvision;
        }
    }

}
