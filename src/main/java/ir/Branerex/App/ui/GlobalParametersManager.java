/*
 * Keeps one SharedPreferences file with the language code, the currency code and a first-launch
 * flag, mirrored in static fields that every instance shares. Each constructor call overwrites
 * those statics from storage, so unsaved setter changes are lost when a new instance is created.
 * applyLanguage pushes the language into the Resources configuration. The nested AsyncTasks report
 * a chosen language or currency to the server in the background.
 */
package ir.Branerex.App.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.AsyncTask;

import ir.Branerex.App.R;

import java.util.Locale;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * The user's language and currency. Creating an instance loads the saved values into the static
 * fields that the static getters return, so callers write "new GlobalParametersManager(ctx)" and
 * then read getLanguage() or getCurrency(). The setters change those fields and save() stores them.
 */
public class GlobalParametersManager {

    public static final String PREFS_NAME = "global_parameters";
    // The server's "default_currency", used until the user picks a currency.
    public static final String KEY_DEFAULT_CURRENCY = "default_currency";
    private static final String KEY_LANGUAGE = "language";
    private static final String KEY_CURRENCY = "currency";
    private static final String KEY_FIRST_LAUNCH = "first_launch";

    public enum AppLanguageType {
        Persian("fa"), Arabic("ar"), English("en");

        public final String code;

        AppLanguageType(String code) {
            this.code = code;
        }

        /**
         * The language code, which is also the Accept-Language header of every request.
         */
        @Override
        public String toString() {
            return code;
        }
    }

    public enum AppCurrencyType {
        /**
         * The code strings, not the constant names, are stored and matched case-insensitively; for
         * example, "usd" loads as Dollar.
         */
        IRR("IRR"), Dollar("USD"), UAEDirham("AED"), TurkeyLira("YTL"), IraqiDinar("IQD"), Euro("EUR");

        public final String code;

        AppCurrencyType(String code) {
            this.code = code;
        }
    }

    /**
     * These defaults hold until a constructor runs; static getters called before then return them.
     */
    private static AppLanguageType language = AppLanguageType.Persian;
    private static AppCurrencyType currency = AppCurrencyType.IRR;
    private static boolean firstLaunch = true;

    private final Context context;

    public GlobalParametersManager(Context context) {
        this.context = context;
        SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        language = languageOf(preferences.getString(KEY_LANGUAGE, AppLanguageType.Persian.code));
        // Currency falls back in two steps: the user's saved currency, else the server's
        // default_currency value, else IRR.
        currency = currencyOf(preferences.getString(KEY_CURRENCY, preferences.getString(KEY_DEFAULT_CURRENCY, AppCurrencyType.IRR.code)));
        firstLaunch = preferences.getBoolean(KEY_FIRST_LAUNCH, true);
    }

    /**
     * Unknown or null codes map to Persian, since equalsIgnoreCase returns false for null instead
     * of throwing.
     */
    private static AppLanguageType languageOf(String code) {
        for (AppLanguageType type : AppLanguageType.values())
            if (type.code.equalsIgnoreCase(code))
                return type;
        return AppLanguageType.Persian;
    }

    /**
     * The same fallback applies to currency; for example, "xyz" becomes IRR.
     */
    private static AppCurrencyType currencyOf(String code) {
        for (AppCurrencyType type : AppCurrencyType.values())
            if (type.code.equalsIgnoreCase(code))
                return type;
        return AppCurrencyType.IRR;
    }

    public static AppLanguageType getLanguage() {
        return language;
    }

    public static AppCurrencyType getCurrency() {
        return currency;
    }

    /**
     * Changes the shared static for every caller at once, but nothing is stored until save().
     */
    public void setLanguageType(AppLanguageType languageType) {
        language = languageType;
    }

    public void setCurrencyType(AppCurrencyType currencyType) {
        currency = currencyType;
    }

    public boolean isFirstLaunch() {
        return firstLaunch;
    }

    public void setFirstLaunch(boolean isFirstLaunch) {
        firstLaunch = isFirstLaunch;
    }

    public void save() {
        // Writes all three values together with apply(), so the stored copy matches the statics as
        // they are at this moment.
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putString(KEY_LANGUAGE, language.code)
                .putString(KEY_CURRENCY, currency.code)
                .putBoolean(KEY_FIRST_LAUNCH, firstLaunch)
                .apply();
    }

    /**
     * Puts the chosen language into the app's resources, so screens built afterwards use it.
     */
    public void applyLanguage() {
        Locale locale = new Locale(language.code);
        // Also changes the JVM default locale, which affects String.format and other calls made
        // without a locale.
        Locale.setDefault(locale);
        Configuration configuration = context.getResources().getConfiguration();
        configuration.setLocale(locale);
        context.getResources().updateConfiguration(configuration, context.getResources().getDisplayMetrics());
    }

    /**
     * Posts a JSON body to a path under base_url as the logged-in user. The answer is not read.
     */
    private static class SettingTask extends AsyncTask<Void, Void, Void> {
        private final String path;
        private final String json;
        /**
         * Used to read base_url and the headers; whatever context is passed stays referenced until
         * doInBackground ends.
         */
        private final Context context;

        SettingTask(String path, String json, Context context) {
            this.path = path;
            this.json = json;
            this.context = context;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // base_url is a format string whose argument is the path, for example
            // users/set_language.
            Request.Builder builder = new Request.Builder()
                    .url(context.getString(R.string.base_url, path))
                    .post(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json));
            // Uses the auth token as it is when the background work runs, not when the task was
            // created.
            Splash.addRequestHeaders(context, Splash.authToken, builder);
            try {
                // The response is closed at once to release the connection, and its status and
                // body are never read; any exception is caught, so the task always ends normally.
                new OkHttpClient().newCall(builder.build()).execute().close();
            } catch (Exception ignored) {
            }
            return null;
        }
    }

    /**
     * Sends the user's currency, {"currency": ..., "role": ...}, to users/set_currency.
     */
    public static class SetCurrencyTask extends SettingTask {
        public SetCurrencyTask(String json, Context context) {
            // The caller builds the JSON; this class only fixes the path.
            super("users/set_currency", json, context);
        }
    }

    /**
     * Sends the user's language, {"lang": ...}, to users/set_language.
     */
    public static class SetLanguageTask extends SettingTask {
        public SetLanguageTask(String json, Context context) {
            super("users/set_language", json, context);
        }
    }
}
