/*
 * The login runs on a background thread, and LoginCallback brackets it. onPreExecute fires
 * onLoginStart. doInBackground builds the JSON body and returns the raw response text, or an empty
 * string on error. onPostExecute turns that text into the stored token and a success flag.
 */
package ir.Branerex.App.login;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import ir.Branerex.App.R;
import ir.Branerex.App.database.CityDatabase;
import ir.Branerex.App.ui.Splash;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Posts the stored credentials, or the guest ones, to "auth" and keeps the returned token in
 * Splash.authToken.
 */
public class LoginTask extends AsyncTask<Void, String, String> {
    private Context context;
    /**
     * May be null; every callback call below checks it, and a task without a callback runs
     * silently.
     */
    private LoginCallback callback;

    public LoginTask(Context context, LoginCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    @Override
    protected String doInBackground(Void... voids) {
        String res = "";
        final OkHttpClient client = new OkHttpClient();
        final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        final RequestBody clientBody;
        CityDatabase db = new CityDatabase(context);

        JSONObject params = new JSONObject();
        try {
            // Stored credentials have the form "username,password"; the password may hold commas
            String[] s = db.getSavedCredentials().split(",", 2);
            params.put("username", s[0]);
            params.put("password", s[1]);
        } catch (Exception e) {
            try {
                params.put("username", Splash.guestUserName);
                params.put("password", Splash.guestPassword);
            } catch (JSONException e1) {
            }
        }

        clientBody = RequestBody.create(JSON, params.toString());

        final String url = context.getString(R.string.base_url, "auth");
        Request.Builder okRequestBuilder;
        okRequestBuilder = new Request.Builder()
                .url(url)
                .post(clientBody);

        // Headers use whatever Splash.authToken holds before this login replaces it.
        Splash.addRequestHeaders(context, Splash.authToken, okRequestBuilder);
        final Request okRequest = okRequestBuilder.build();
        try {
            // The body is returned whatever the HTTP status. An exception leaves res empty, which
            // onPostExecute treats as a failed login.
            res = client.newCall(okRequest).execute().body().string();
        } catch (Exception e) {
        }
        return res;
    }

    @Override
    protected void onPostExecute(String result) {
        if (TextUtils.isEmpty(result)) {

            if (callback == null)
                return;

            callback.onLoginResult(false);

        } else
            try {
                // A body that isn't JSON or lacks access_token throws and ends as a failure. On
                // success the token gets a "JWT " prefix, so "abc" is stored as "JWT abc" for
                // later request headers.
                JSONObject jo = new JSONObject(result);
                String token = jo.getString("access_token");
                Splash.authToken = "JWT " + token;
                if (callback != null)
                    callback.onLoginResult(true);
            } catch (Exception e) {
                if (callback == null)
                    return;

                callback.onLoginResult(false);
            }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        if (callback != null) {
            callback.onLoginStart();
        }
    }

    public interface LoginCallback {
        void onLoginStart();

        void onLoginResult(boolean success);
    }
}
