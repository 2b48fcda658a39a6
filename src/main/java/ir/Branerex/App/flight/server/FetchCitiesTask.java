/*
 * Background task that searches locations by name and parses the matches into City objects.
 * doInBackground builds a JSON query from the search text and the app language, then posts it to
 * the location-search endpoint with headers from the shared Splash.authToken. It passes the reply
 * to parseCities. Unlike the other fetch tasks, a network or top-level parse failure returns null
 * rather than an empty list, so null means the request failed and an empty list means no usable
 * matches.
 */
package ir.Branerex.App.flight.server;

import android.content.Context;
import android.os.AsyncTask;

import ir.Branerex.App.R;
import ir.Branerex.App.flight.object.City;
import ir.Branerex.App.ui.GlobalParametersManager;
import ir.Branerex.App.ui.Splash;

import java.util.ArrayList;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FetchCitiesTask extends AsyncTask<Void, ArrayList<City>, ArrayList<City>> {

    protected String searchText = "";
    private Context context;

    public FetchCitiesTask(Context ctx, String searchphrase, int cityID) {
        this.context = ctx;
        this.searchText = searchphrase;
    }

    /**
     * Each element is parsed in its own try block, so an element that fails any required read is
     * dropped silently and the rest are still returned.
     */
    public ArrayList<City> parseCities(String response) throws JSONException {
        ArrayList<City> results = new ArrayList<>();
        JSONArray jsonArray = new JSONArray(response);
        // Prints the whole parsed array to standard output on every call.
        System.out.println(jsonArray);
        if (jsonArray.length() != 0) {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);

                City model = new City();
                try {
                    model.setId(jsonObject.getString("locationId"));
                    // isNull is true for a missing key and for JSON null, and it runs first so
                    // getString never reads an absent optional field; null or empty optional text
                    // becomes "" and null or empty coordinates become 0.
                    if (jsonObject.isNull("icaoCode") || jsonObject.getString("icaoCode").isEmpty())
                        model.setIcaoCode("");
                    else
                        model.setIcaoCode(jsonObject.getString("icaoCode"));
                    // A latitude that is present but not numeric passes the emptiness test, then
                    // getDouble throws and the whole city is dropped.
                    if (jsonObject.isNull("latitude") || jsonObject.getString("latitude").isEmpty())
                        model.setLatitude(0);
                    else
                        model.setLatitude(jsonObject.getDouble("latitude"));
                    if (jsonObject.isNull("longitude") || jsonObject.getString("longitude").isEmpty())
                        model.setLongitude(0);
                    else
                        model.setLongitude(jsonObject.getDouble("longitude"));
                    if (jsonObject.isNull("altitude") || jsonObject.getString("altitude").isEmpty())
                        model.setAltitude(0);
                    else
                        model.setAltitude(jsonObject.getDouble("altitude"));
                    // The keys read from here on have no null check and are required; if any is
                    // missing, the city is dropped.
                    model.setCountryCode(jsonObject.getString("countryCode"));
                    if (jsonObject.isNull("timeZone") || jsonObject.getString("timeZone").isEmpty())
                        model.setTimeZone("");
                    else
                        model.setTimeZone(jsonObject.getString("timeZone"));
                    model.setParentId(jsonObject.getString("parentId"));
                    model.setIataCode(jsonObject.getString("iataCode"));
                    model.setLocationId(jsonObject.getString("locationTypeId"));
                    model.setPriority(jsonObject.getString("priority"));
                    model.setName(jsonObject.getString("name"));
                    model.setFullName(jsonObject.getString("fullName"));
                    model.setParentName(jsonObject.getString("parentName"));

                    results.add(model);
                } catch (Exception ignored) {

                }
            }
        }
        return results;
    }

    @Override
    protected ArrayList<City> doInBackground(Void... params) {
        // Built with OkHttp's default timeouts, unlike the other tasks, which set their own.
        OkHttpClient client = new OkHttpClient();

        String url = context.getString(R.string.tour_url, "Location/FindLocation");

        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        JSONObject json = new JSONObject();
        JSONArray locationTypes = new JSONArray();
        JSONObject locationType = new JSONObject();
        GlobalParametersManager manager = new GlobalParametersManager(context.getApplicationContext());

        try {
            // Limits the search to one location type, sent as an object inside the locationTypes
            // array.
            locationType.put("locationTypeid", 5);
            locationTypes.put(locationType);
            json.put("name", searchText);
            // Only a language code of exactly "fa" sends "fa". Every other value sends "en".
            String lang = GlobalParametersManager.getLanguage().code.equals("fa") ? "fa" : "en";
            json.put("lang", lang);

            json.put("parentid", 0);
            json.put("locationTypes", locationTypes);
            json.put("showAllCity", false);
            json.put("isLocal", true);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        RequestBody body = RequestBody.create(JSON, json.toString());
        Request.Builder request = new Request.Builder()
                .url(url)
                .post(body);
        // Headers use the shared static Splash.authToken instead of a per-task session key.
        Splash.addRequestHeaders(context, Splash.authToken, request);

        Response response = null;
        try {
            // A failed call is swallowed and leaves response null; the following body() call then
            // throws and the method returns null.
            response = client.newCall(request.build()).execute();

        } catch (Exception e) {
        }


        try {

            return parseCities(response.body().string());

        } catch (Exception e) {
            return null;
        }


    }
}
