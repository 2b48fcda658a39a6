/*
 * Runs a location search off the main thread. doInBackground builds a JSON filter from the query,
 * the app language and fixed location-type settings, and posts it to "Location/FindLocation" with
 * headers from Splash. It then hands the raw reply to parseCities, which turns a JSON array into
 * City objects. The task returns null when the request or the top-level parse throws; otherwise it
 * returns the list, which may be empty.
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

public class CitySearchTask extends AsyncTask<Void, ArrayList<City>, ArrayList<City>> {
    /**
     * Query for searching.
     */
    protected String query = "";
    /**
     * Used to resolve the URL string resource and to reach the application context before the
     * language is read.
     */
    private Context context;

    /**
     * Constructor of the class.
     */
    public CitySearchTask(Context context, String query, int resultType) {
        this.context = context;
        this.query = query;
    }

    /**
     * Throws JSONException only when res is not a JSON array, or when an element is not an object,
     * because getJSONObject sits outside the per-entry try. Optional fields fall back to "" or 0,
     * while the other fields are required.
     */
    public ArrayList<City> parseCities(String res) throws JSONException {
        ArrayList<City> cities = new ArrayList<>();
        JSONArray jsonArray = new JSONArray(res);
        System.out.println(jsonArray);
        if (jsonArray.length() == 0) {
            return cities;
        }
        JSONObject obj;
        City city;
        for (int i = 0; i < jsonArray.length(); i++) {
            obj = jsonArray.getJSONObject(i);
            city = new City();
            try {
                city.setId(obj.getString("locationId"));
                // isNull is true for both a missing key and JSON null, so either one takes the
                // default. For example, "latitude": "" gives 0, while "latitude": "35.7" is parsed
                // by getDouble to 35.7.
                if (!obj.isNull("icaoCode") && !obj.getString("icaoCode").isEmpty()) {
                    city.setIcaoCode(obj.getString("icaoCode"));
                } else {
                    city.setIcaoCode("");
                }
                if (!obj.isNull("latitude") && !obj.getString("latitude").isEmpty()) {
                    city.setLatitude(obj.getDouble("latitude"));
                } else {
                    city.setLatitude(0);
                }
                if (!obj.isNull("longitude") && !obj.getString("longitude").isEmpty()) {
                    city.setLongitude(obj.getDouble("longitude"));
                } else {
                    city.setLongitude(0);
                }
                if (!obj.isNull("altitude") && !obj.getString("altitude").isEmpty()) {
                    city.setAltitude(obj.getDouble("altitude"));
                } else {
                    city.setAltitude(0);
                }
                city.setCountryCode(obj.getString("countryCode"));
                if (!obj.isNull("timeZone") && !obj.getString("timeZone").isEmpty()) {
                    city.setTimeZone(obj.getString("timeZone"));
                } else {
                    city.setTimeZone("");
                }
                city.setParentId(obj.getString("parentId"));
                city.setIataCode(obj.getString("iataCode"));
                // The id comes from "locationId", while "locationTypeId" is what setLocationId
                // receives.
                city.setLocationId(obj.getString("locationTypeId"));
                city.setPriority(obj.getString("priority"));
                city.setName(obj.getString("name"));
                city.setFullName(obj.getString("fullName"));
                city.setParentName(obj.getString("parentName"));


                // An entry is added only after every required getString succeeded; any throw above
                // skips it, so the list can be shorter than the array.
                cities.add(city);
            } catch (Exception ignore) {
            }


        }
        return cities;
    }

    @Override
    protected ArrayList<City> doInBackground(Void... voids) {
        Response response = null;
        String url;
        ArrayList<City> cities = null;
        OkHttpClient client = new OkHttpClient();
        // The tour_url resource is formatted with the endpoint path.
        url = this.context.getString(R.string.tour_url, "Location/FindLocation");
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        JSONObject jsonObject = new JSONObject();
        JSONArray locationTypes = new JSONArray();
        JSONObject type = new JSONObject();
        // Created ahead of the getLanguage() call below. The new object itself is not kept.
        new GlobalParametersManager(this.context.getApplicationContext());
        try {
            // The filter holds one location-type object; the key is spelled "locationTypeid" as it
            // stands.
            type.put("locationTypeid", 5);
            locationTypes.put(type);
            jsonObject.put("name", query);
            // Sends "fa" only when the language code is exactly "fa". Any other value sends "en".
            jsonObject.put("lang", GlobalParametersManager.getLanguage().code.equals("fa") ? "fa" : "en");
            jsonObject.put("parentid", 0);
            jsonObject.put("locationTypes", locationTypes);
            jsonObject.put("showAllCity", false);
            jsonObject.put("isLocal", false);

        } catch (JSONException e) {
            // A JSONException here leaves the object partly filled, and it is still sent below.
            e.printStackTrace();
        }

        RequestBody mediaBody = RequestBody.create(JSON, jsonObject.toString());
        Request.Builder requestBuilder = new Request.Builder()
                .url(url)
                .post(mediaBody);
        // Uses the static Splash.authToken, while the other tasks take their token through the
        // constructor.
        Splash.addRequestHeaders(context, Splash.authToken, requestBuilder);
        Request request = requestBuilder.build();
        try {
            // execute blocks this background thread; a failure is swallowed and response stays
            // null.
            response = client.newCall(request).execute();
        } catch (Exception ignored) {
        }

        try {
            // A null response or a body that is not a JSON array throws here, so cities stays null
            // and null is returned.
            String responseBody = response.body().string();
            cities = parseCities(responseBody);
        } catch (Exception ignored) {
        }
        return cities;
    }
}
