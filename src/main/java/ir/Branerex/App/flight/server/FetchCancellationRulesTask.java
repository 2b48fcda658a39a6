/*
 * Background task that posts a caller-built JSON body to the flight cancellation-rules endpoint
 * and parses the JSON array reply into CancellationRulesFlight items, each with a list of
 * CancellationRulesFlightList details. Headers come from Splash.addRequestHeaders with the
 * constructor's session key. A network failure, an unreadable body or a reply that is not a JSON
 * array all end in an empty list. Smaller faults inside an item are absorbed field by field or
 * detail by detail. The list reaches callers through onPostExecute in a subclass or through get().
 */
package ir.Branerex.App.flight.server;

import android.content.Context;
import android.os.AsyncTask;

import ir.Branerex.App.R;
import ir.Branerex.App.flight.object.CancellationRulesFlight;
import ir.Branerex.App.flight.object.CancellationRulesFlightList;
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

public class FetchCancellationRulesTask extends AsyncTask<Void, ArrayList<CancellationRulesFlight>, ArrayList<CancellationRulesFlight>> {


    private Context context;
    private String requestBody;
    private String sessionKey;

    public FetchCancellationRulesTask(Context ctx, String body, String sessionKey) {
        this.context = ctx;
        this.requestBody = body;
        this.sessionKey = sessionKey;
    }

    @Override
    protected ArrayList<CancellationRulesFlight> doInBackground(Void... params) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.connectTimeout(100, TimeUnit.SECONDS);
        builder.readTimeout(100, TimeUnit.SECONDS);
        OkHttpClient okHttpClient = builder.build();

        MediaType MEDIA_TYPE = MediaType.parse("application/json");

        // Unlike the baggages task, this URL is built from the tour_url format string.
        String url = context.getString(R.string.tour_url, "CancellationRules/CancellationRulesFlight");
        RequestBody body = RequestBody.create(MEDIA_TYPE, requestBody);
        Request.Builder request = new Request.Builder();
        request.url(url);
        request.post(body);
        Splash.addRequestHeaders(context, sessionKey, request);
        Response response = null;
        // A failed call is swallowed and leaves response null, which the next block turns into an
        // empty list through the caught exception.
        try {
            response = okHttpClient.newCall(request.build()).execute();
        } catch (Exception ignored) {
        }
        try {
            return parseRules(response.body().string());

        } catch (Exception e) {
            return new ArrayList<>();
        }


    }

    private ArrayList<CancellationRulesFlight> parseRules(String response) throws JSONException {
        ArrayList<CancellationRulesFlight> results = new ArrayList<>();
        JSONArray jsonArray = new JSONArray(response);
        results.clear();
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject jsonObject = jsonArray.getJSONObject(i);

            CancellationRulesFlight model = new CancellationRulesFlight();

            // Each of the four top-level string fields falls back to an empty string when its key
            // is missing, without dropping the item.
            try {
                model.setCompanyIata(jsonObject.getString("companyIata"));
            } catch (Exception e) {
                model.setCompanyIata("");
            }
            try {
                model.setCompanyName(jsonObject.getString("companyName"));
            } catch (Exception e) {
                model.setCompanyName("");
            }
            try {
                model.setClassCode(jsonObject.getString("classCode"));
            } catch (Exception e) {
                model.setClassCode("");
            }
            try {
                model.setDescription(jsonObject.getString("description"));
            } catch (Exception e) {
                model.setDescription("");
            }
            // If "details" is missing or not an array, setClasses is never called and the item
            // keeps whatever classes value its constructor leaves.
            try {
                JSONArray detailsArray = jsonObject.getJSONArray("details");
                ArrayList<CancellationRulesFlightList> ruleDetails = new ArrayList<>();
                for (int j = 0; j < detailsArray.length(); j++) {
                    // a malformed detail entry is skipped
                    try {
                        JSONObject jsonDetails = detailsArray.getJSONObject(j);
                        CancellationRulesFlightList details = new CancellationRulesFlightList();
                        // All five reads must succeed for the entry to be kept; for example, three
                        // details where the second lacks "value" yield a two-item list of the
                        // first and third.
                        details.setCancellationRuleDetailId(jsonDetails.getInt("cancellationRuleDetailId"));
                        details.setMinuteTime(jsonDetails.getInt("minuteTime"));
                        details.setRuleTitle(jsonDetails.getString("ruleTitle"));
                        details.setRuleValue(jsonDetails.getString("ruleValue"));
                        details.setValue(jsonDetails.getInt("value"));

                        ruleDetails.add(details);
                    } catch (Exception e) {

                    }
                }
                model.setClasses(ruleDetails);
            } catch (Exception e) {
            }

            // Items are added even when every field fell back, so the result holds one item per
            // element of the top-level array.
            results.add(model);
        }
        return results;
    }
}
