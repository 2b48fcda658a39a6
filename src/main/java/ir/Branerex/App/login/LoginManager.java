/*
 * Runs each account operation as one AsyncTask: the work calls the server through call, and the
 * task reports the outcome to one callback method. call is the single place that turns an HTTP
 * exchange into a status, a code and a JSON body. It always adds headers with the current
 * Splash.authToken, so the log-in saves the token before its profile request. The log-in is the
 * only operation that chains two requests and writes Splash's user fields. The token and lifetime
 * passed to the code callbacks come from the successful body, and are "" and 0 on failure.
 */
package ir.Branerex.App.login;

import android.content.Context;
import android.os.AsyncTask;

import ir.Branerex.App.R;
import ir.Branerex.App.ui.Splash;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * The account calls: log-in (which also loads the user's profile), the register steps by mobile
 * and SMS code, and the forgotten password. Each call reports to the callback on the main thread,
 * with onRequestStarted first. A refusal carries the server's code, which DownloadStatusType turns into text.
 */
public class LoginManager {

    /**
     * SUCCESS is set only when call gets a 2xx answer whose body parses as a JSON object.
     */
    public enum DownloadStatusType {
        SUCCESS, NO_INTERNET, RESULT_NOT_EXPECTED, TOKEN_EXPIRED;

        /**
         * The message for a result: the text of the server's refusal code when the app has one,
         * otherwise this status's own text.
         */
        public String getString(Context context, int code) {
            // getIdentifier returns 0 when no string named "error_" plus the code exists, so code
            // 406009 shows the error_406009 text only if the app defines it.
            int id = context.getResources().getIdentifier("error_" + code, "string", context.getPackageName());
            // Code 0 never looks up a refusal text, whatever the resources hold.
            if (code != 0 && id != 0)
                return context.getString(id);
            switch (this) {
                case NO_INTERNET:
                    return context.getString(R.string.message_no_internet);
                case TOKEN_EXPIRED:
                    return context.getString(R.string.message_token_expired);
                // SUCCESS and RESULT_NOT_EXPECTED without a known code both show the
                // unexpected-result text.
                default:
                    return context.getString(R.string.message_unexpected_result);
            }
        }
    }

    /**
     * One slot per operation: a log-in reports onLoginResult, a register step that hands out a
     * token reports the token and its lifetime in seconds (onCodeRequested for a requested SMS code,
     * onCodeValidated for an accepted code), a completed registration onRegisterResult and the
     * forgotten password onNewPasswordResult. The int is the server's refusal code, 0 otherwise.
     */
    public interface LoginCallback {
        void onRequestStarted();

        void onLoginResult(DownloadStatusType status, int code);

        void onCodeValidated(DownloadStatusType status, int code, String token, int expireSeconds);

        void onRegisterResult(DownloadStatusType status, int code);

        void onCodeRequested(DownloadStatusType status, int code, String token, int expireSeconds);

        void onNewPasswordResult(DownloadStatusType status, int code);
    }

    /**
     * One media type shared by every POST that call builds.
     */
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    private final Context context;
    /**
     * Every task of this manager reports to this one callback, on the main thread.
     */
    private final LoginCallback callback;

    /**
     * Splash passes true for the start's log-in and the screens false; the code shows no other
     * use of the flag.
     */
    public LoginManager(Context context, boolean autoLogin, LoginCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    /** The answer of one call: a status, the server's code and the JSON body when it succeeded. */
    private static class Result {
        DownloadStatusType status;
        int code;
        /**
         * Non-null only when the status is SUCCESS.
         */
        JSONObject body;

        Result(DownloadStatusType status, int code, JSONObject body) {
            this.status = status;
            this.code = code;
            this.body = body;
        }
    }

    /**
     * Sends one request; body null means GET. HTTP 401 with the token counts as an expired token,
     * any other refusal as an unexpected result with the code from the server's body.
     */
    private Result call(String url, JSONObject body) {
        Request.Builder builder = new Request.Builder().url(url);
        if (body == null)
            builder.get();
        else
            builder.post(RequestBody.create(JSON, body.toString()));
        // The headers use whatever Splash.authToken holds when the request is built. The log-in's
        // auth POST carries the old token, and its profile GET the new one.
        Splash.addRequestHeaders(context, Splash.authToken, builder);
        Response response;
        String text;
        try {
            response = new OkHttpClient().newCall(builder.build()).execute();
            text = response.body().string();
        } catch (Exception e) {
            // A failed connection or an unreadable body is reported as NO_INTERNET with code 0.
            return new Result(DownloadStatusType.NO_INTERNET, 0, null);
        }
        JSONObject json;
        try {
            json = new JSONObject(text);
        } catch (Exception e) {
            // A body that is not a JSON object is unexpected even with a 2xx status, and the HTTP
            // status becomes the code. For example, a 200 answer with an HTML page reports code
            // 200.
            return new Result(DownloadStatusType.RESULT_NOT_EXPECTED, response.code(), null);
        }
        if (response.isSuccessful())
            return new Result(DownloadStatusType.SUCCESS, 0, json);
        // Only GET can give TOKEN_EXPIRED, and in this class that is the profile request. A 401
        // answer to a POST counts as an unexpected result.
        DownloadStatusType status = response.code() == 401 && body == null ? DownloadStatusType.TOKEN_EXPIRED : DownloadStatusType.RESULT_NOT_EXPECTED;
        // A refusal body {"code": 406009} with HTTP 400 gives code 406009. A body of {} gives 400.
        return new Result(status, json.optInt("code", response.code()), null);
    }

    /** Runs the work off the main thread and hands its result to report on the main thread. */
    private abstract class Task extends AsyncTask<Void, Void, Result> {
        @Override
        protected void onPreExecute() {
            // onPreExecute runs on the main thread before the background work, so onRequestStarted
            // always comes first.
            callback.onRequestStarted();
        }

        @Override
        protected void onPostExecute(Result result) {
            report(result);
        }

        abstract void report(Result result);
    }

    /**
     * Takes keys and values in pairs. With an odd count the last key is dropped, because its
     * missing value throws inside the caught block and the pairs already put are kept.
     */
    private static JSONObject json(String... keysAndValues) {
        JSONObject object = new JSONObject();
        try {
            for (int i = 0; i < keysAndValues.length; i += 2)
                object.put(keysAndValues[i], keysAndValues[i + 1]);
        } catch (Exception ignored) {
        }
        return object;
    }

    /**
     * Logs in at "auth", keeps the token in Splash.authToken as "JWT <token>" and then loads the
     * profile from users/profile: the user id into Splash.userId, and the role, name, last
     * name, mobile and e-mail. The guest flag is true when the guest account is used.
     */
    public void login(final String user, final String pass, final boolean guest) {
        new Task() {
            @Override
            protected Result doInBackground(Void... voids) {
                // A failed auth request is reported as it is, and the profile is not requested.
                Result auth = call(context.getString(R.string.base_url, "auth"), json("username", user, "password", pass));
                if (auth.status != DownloadStatusType.SUCCESS)
                    return auth;
                String token = auth.body.optString("access_token", "");
                // A successful answer without access_token is unexpected, with code 0.
                if (token.isEmpty())
                    return new Result(DownloadStatusType.RESULT_NOT_EXPECTED, 0, null);
                // Set before the profile request so that request carries it. It stays set even if
                // the profile request then fails.
                Splash.authToken = "JWT " + token;

                Result profile = call(context.getString(R.string.base_v2_url, "users/profile"), null);
                // A failed profile request leaves the Splash user fields unchanged. Its result,
                // not the auth result, is reported, so a 401 there reaches the callback as
                // TOKEN_EXPIRED.
                if (profile.status == DownloadStatusType.SUCCESS) {
                    // Missing fields fall back to 0 and empty strings.
                    Splash.userId = profile.body.optInt("id", 0);
                    Splash.userRole = profile.body.optString("role", "");
                    Splash.userFirstName = profile.body.optString("name", "");
                    Splash.userLastName = profile.body.optString("family", "");
                    Splash.userMobile = profile.body.optString("mobile", "");
                    Splash.userEmail = profile.body.optString("email", "");
                }
                return profile;
            }

            @Override
            void report(Result result) {
                callback.onLoginResult(result.status, result.code);
            }
        }.execute();
    }

    /**
     * Asks the server to send an SMS code to the mobile (register/request_code). A mobile that
     * already has an account is refused with code 406009.
     */
    public void requestToken(final String mobile) {
        requestCode(json("mobile", mobile));
    }

    /**
     * The same first register step, with the person's name sent along.
     */
    public void register(String mobile, String name, String family) {
        requestCode(json("mobile", mobile, "name", name, "family", family));
    }

    /**
     * Shared by requestToken and register: the same address, and only the body differs.
     */
    private void requestCode(final JSONObject body) {
        new Task() {
            @Override
            protected Result doInBackground(Void... voids) {
                return call(context.getString(R.string.base_url, "register/request_code"), body);
            }

            @Override
            void report(Result result) {
                // token and seconds give "" and 0 for a refused call, because only a successful
                // call has a body.
                callback.onCodeRequested(result.status, result.code, token(result), seconds(result));
            }
        }.execute();
    }

    /**
     * Checks the SMS code against the token of the request (register/check_code); an accepted
     * code gives the token that completes the registration.
     */
    public void validateCode(final String mobile, final String token, final String code) {
        new Task() {
            @Override
            protected Result doInBackground(Void... voids) {
                // The token here is the one that onCodeRequested delivered for this mobile.
                return call(context.getString(R.string.base_url, "register/check_code"), json("mobile", mobile, "token", token, "code", code));
            }

            @Override
            void report(Result result) {
                callback.onCodeValidated(result.status, result.code, token(result), seconds(result));
            }
        }.execute();
    }

    /**
     * Creates the account (register/info) with the token of the accepted code.
     */
    public void completeRegistration(final String mobile, final String name, final String family, final String password, final String token) {
        new Task() {
            @Override
            protected Result doInBackground(Void... voids) {
                return call(context.getString(R.string.base_url, "register/info"),
                        json("mobile", mobile, "name", name, "family", family, "password", password, "token", token));
            }

            @Override
            void report(Result result) {
                callback.onRegisterResult(result.status, result.code);
            }
        }.execute();
    }

    /**
     * Asks the server to send a new password by SMS to the user's mobile (users/forgot_password).
     */
    public void sendNewPassword(final String username) {
        new Task() {
            @Override
            protected Result doInBackground(Void... voids) {
                return call(context.getString(R.string.base_url, "users/forgot_password"), json("username", username));
            }

            @Override
            void report(Result result) {
                callback.onNewPasswordResult(result.status, result.code);
            }
        }.execute();
    }

    private static String token(Result result) {
        // "" when the call failed or the body has no token.
        return result.body == null ? "" : result.body.optString("token", "");
    }

    private static int seconds(Result result) {
        // 0 when the call failed or the body has no expire_seconds.
        return result.body == null ? 0 : result.body.optInt("expire_seconds", 0);
    }
}
