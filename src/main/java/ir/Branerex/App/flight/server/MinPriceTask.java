/*
 * Fetches the cheapest price per date. doInBackground posts the body with the token to
 * "flights/search/cheap" on base_v2_url, using a 10 s connect and 60 s read timeout.
 * parseMinPrices turns the reply array into MinPriceInfo objects. Any exception in the request or
 * the top-level parse yields null.
 */
package ir.Branerex.App.flight.server;

import android.content.Context;
import android.os.AsyncTask;

import ir.Branerex.App.R;
import ir.Branerex.App.flight.object.MinPriceInfo;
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

public class MinPriceTask extends AsyncTask<Void, ArrayList<MinPriceInfo>, ArrayList<MinPriceInfo>> {
    private final String body;
    private Context context;
    private final String token;

    /**
     * Constructor of the class.
     */
    public MinPriceTask(Context context,String token,String body) {
        this.context = context;
        this.token = token;
        this.body = body;
    }

    /**
     * Each element is added even when its fields fail. They are read in the order Date, PDate,
     * MinPrice, so a missing "PDate" leaves the Gregorian date set and the Persian date and price
     * unset. The price stays a string.
     */
    private ArrayList<MinPriceInfo> parseMinPrices(String res) throws JSONException {
        ArrayList<MinPriceInfo> minPriceInfos = new ArrayList<>();
        JSONArray jsonArray = new JSONArray(res);
        MinPriceInfo minPriceInfo;
        JSONObject obj;
        for (int i = 0; i < jsonArray.length(); i++) {
            minPriceInfo = new MinPriceInfo();
            // Outside the try, so a non-object element aborts the whole parse and the task returns
            // null.
            obj = jsonArray.getJSONObject(i);
            try {
                minPriceInfo.setGregorianDate(obj.getString("Date"));
                minPriceInfo.setPersianDate(obj.getString("PDate"));
                minPriceInfo.setPrice(obj.getString("MinPrice"));
            } catch (Exception ignored) {
            }
            minPriceInfos.add(minPriceInfo);
        }
        return minPriceInfos;
    }

    @Override
    protected ArrayList<MinPriceInfo> doInBackground(Void... voids) {
        ArrayList<MinPriceInfo> minPriceInfos;
        OkHttpClient.Builder b = new OkHttpClient.Builder();
        b.connectTimeout(10L, TimeUnit.SECONDS);
        b.readTimeout(60L, TimeUnit.SECONDS);
        OkHttpClient client = b.build();
        MediaType JSON = MediaType.parse("application/json");
        RequestBody mediaBody = RequestBody.create(JSON, body);
        // Uses base_v2_url, while the order and provision tasks use base_url.
        String url = this.context.getString(R.string.base_v2_url, "flights/search/cheap");
        Request.Builder requestBuilder = new Request.Builder()
                .url(url)
                .post(mediaBody);
        Splash.addRequestHeaders(context, token, requestBuilder);
        Request request = requestBuilder.build();
        try {
            Response response = client.newCall(request).execute();
            String responseBody = response.body().string();
            minPriceInfos = parseMinPrices(responseBody);
        } catch (Exception e) {
            // A reply of "[]" gives an empty list rather than null, so callers can tell no results
            // apart from a failure.
            minPriceInfos = null;
        }

        return minPriceInfos;
    }
}
