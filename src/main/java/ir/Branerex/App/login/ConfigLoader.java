/*
 * Downloads the app's configuration from the server in the background and copies it into static
 * fields of Splash, then reports update status through ConfigCallback. load() starts a ConfigTask.
 * Its doInBackground makes a blocking GET request. Its onPostExecute runs on the UI thread, parses
 * the JSON, fills Splash (feature tabs, flight and hotel scope, login and template modes, colours,
 * contacts) and saves the default currency to shared preferences. compareVersions decides
 * forceUpdate and hasNewVersion from the server's minimum and available versions. A failed
 * download or a caught parse error still ends in a callback, with whatever flags were set before
 * the failure.
 */
package ir.Branerex.App.login;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;

import ir.Branerex.App.R;
import ir.Branerex.App.ui.GlobalParametersManager;
import ir.Branerex.App.ui.Splash;

import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConfigLoader {
    /**
     * Both are set once in the constructor. The context is read on the background thread for
     * resource strings and later on the UI thread for shared preferences.
     */
    ConfigCallback callback;
    Context context;

    public ConfigLoader(Context context, ConfigCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    /**
     * Each call starts a new AsyncTask, and nothing here stops two loads from running at once,
     * each reporting to the same callback.
     */
    public void load() {
        new ConfigTask().execute();
    }

    private class ConfigTask extends AsyncTask<Void, Void, String> {
        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(Void... params) {
            final OkHttpClient.Builder builder = new OkHttpClient.Builder();
            builder.connectTimeout(100, TimeUnit.SECONDS);
            // OkHttp treats a read timeout of 0 as no timeout, so once connected, the call waits
            // for the body for as long as the server takes.
            builder.readTimeout(0, TimeUnit.SECONDS);


            OkHttpClient client = builder.build();
            // The path front/{provider_code}/android is built first and then inserted into the
            // base_v3_url format string.
            final String url = context.getString(R.string.base_v3_url, String.format(Locale.ENGLISH, "front/%s/android", context.getString(R.string.provider_code)));
            final Request.Builder okRequestBuilder = new Request.Builder();
            okRequestBuilder.url(url);

            okRequestBuilder.get();
            // Passes an empty string where LoginTask passes Splash.authToken.
            Splash.addRequestHeaders(context, "", okRequestBuilder);
            Request okRequest = okRequestBuilder.build();
            try {
                // The body of any response is returned, whatever its HTTP status, so an error page
                // reaches onPostExecute and fails JSON parsing there. Any exception from the call
                // or the body read gives null instead.
                return client.newCall(okRequest).execute().body().string();

            } catch (Exception e) {
                return null;
            }

        }

        @Override
        protected void onPostExecute(String configJson) {
            // A null or empty body means there is no configuration. The callback reports no update
            // and every Splash field keeps its earlier value.
            if (configJson == null || configJson.isEmpty()) {
                callback.onConfigLoaded(false, false, "");
                return;
            }

            // Both start as "no update", so a parse failure before they are set still reports
            // that.
            Boolean forceUpdate = false,
                    hasNewVersion = false;
            String downloadLink = "";
            try {
                JSONObject jo = new JSONObject(configJson);
                // getString throws JSONException for a missing key, and that skips all the
                // remaining parsing.
                String minVersion = jo.getString("min_version");
                String availVersion = jo.getString("available_version");
                // Compare the installed version with the minimum and the latest version from the server
                if (compareVersions("9.0.8", minVersion) < 0) {
                    forceUpdate = true;
                    // The link is read only when an update applies. If it is missing, forceUpdate
                    // has already been set true, and the catch still passes that to the callback
                    // with an empty link.
                    downloadLink = jo.getString("download_link");
                }

                // For example, an available version of 9.1.0 gives -1, so hasNewVersion is true,
                // while a minimum of 9.0.8 gives 0, so no update is forced. Both branches read the
                // same download link.
                if (compareVersions("9.0.8", availVersion) < 0) {
                    hasNewVersion = true;
                    downloadLink = jo.getString("download_link");
                }

                // "a_b" gives key "a" and secret "b", and anything after a second underscore is
                // dropped. With no underscore the secret is empty.
                String[] keys = jo.getString("default_language").split("_");

                Splash.apiKey = keys[0];
                Splash.apiSecret = keys.length > 1 ? keys[1] : "";
                String guestUserName = jo.getString("guest_username");
                String guestPassword = jo.getString("guest_password");


                // The guest credentials replace the Splash values only when both are non-empty, so
                // a new name is never paired with an old password for LoginTask's guest fallback.
                if (guestUserName != null && !guestUserName.isEmpty() && guestPassword != null && !guestPassword.isEmpty()) {
                    Splash.guestUserName = guestUserName;
                    Splash.guestPassword = guestPassword;
                }

                boolean mergeFlight = jo.getBoolean("merge_flight_tab");
                Splash.mergeFlightTab = mergeFlight;
                // Each entry is lowercased and mapped to an AppType. The contains checks skip
                // duplicates, so the list keeps the order in which types first appear. Strings
                // that match no case are ignored.
                JSONArray enableOptions = jo.getJSONArray("enabled_option");
                boolean hasFlightOut = false;
                boolean hasFlightIn = false;
                boolean hasHotelIn = false;
                boolean hasHotelOut = false;
                ArrayList<Splash.AppType> enabledOptions = new ArrayList<>();
                for (int i = 0; i < enableOptions.length(); i++) {
                    String t = enableOptions.getString(i);
                    switch (t.toLowerCase()) {
                        case "international_flight":
                            hasFlightOut = true;
                            if (!enabledOptions.contains(Splash.AppType.FLIGHT))
                            {enabledOptions.add(Splash.AppType.FLIGHT);}
                            break;
                        case "local_flight":
                            // With merge_flight_tab on, a local flight still enables the FLIGHT
                            // tab but does not count toward the domestic flight scope.
                            if (mergeFlight)
                                hasFlightIn = false;
                            else
                                hasFlightIn = true;
                            if (!enabledOptions.contains(Splash.AppType.FLIGHT))
                            {enabledOptions.add(Splash.AppType.FLIGHT);}
                            break;
                        case "international_hotel":
                            hasHotelOut = true;
                            if (!enabledOptions.contains(Splash.AppType.HOTEL))
                            {enabledOptions.add(Splash.AppType.HOTEL);}
                            break;
                        case "local_hotel":
                            hasHotelIn = true;
                            if (!enabledOptions.contains(Splash.AppType.HOTEL))
                            {enabledOptions.add(Splash.AppType.HOTEL);}
                            break;
                        case "local_train":
                            if (!enabledOptions.contains(Splash.AppType.TRAIN))
                            {enabledOptions.add(Splash.AppType.TRAIN);}
                            break;
                        case "local_bus":
                            if (!enabledOptions.contains(Splash.AppType.BUS))
                            {enabledOptions.add(Splash.AppType.BUS);}
                            break;
                        case "insurance":
                            if (!enabledOptions.contains(Splash.AppType.TRAVEL_INSURANCE))
                            {enabledOptions.add(Splash.AppType.TRAVEL_INSURANCE);}
                            break;
                        case "tour":
                            if (!enabledOptions.contains(Splash.AppType.TOUR))
                            {enabledOptions.add(Splash.AppType.TOUR);}
                            break;
                        case "custom_tab":
                            if (!enabledOptions.contains(Splash.AppType.CUSTOM_TAB))
                            {enabledOptions.add(Splash.AppType.CUSTOM_TAB);}
                            break;
                        case "all":
                            // With mergeFlight on, "all" leaves hasFlightIn false, as "local_flight"
                            // does, and still sets both hotel flags. For example, mergeFlight with
                            // ["all"] ends with flightType OUT and hotelType ALL.
                            if (mergeFlight)
                                hasFlightIn = false;
                            else
                                hasFlightIn = true;
                            hasHotelOut = true;
                            hasHotelIn = true;
                            hasFlightOut = true;
                            if (!enabledOptions.contains(Splash.AppType.FLIGHT))
                            {enabledOptions.add(Splash.AppType.FLIGHT);}
                            if (!enabledOptions.contains(Splash.AppType.HOTEL))
                            {enabledOptions.add(Splash.AppType.HOTEL);}
                            if (!enabledOptions.contains(Splash.AppType.TRAIN))
                            {enabledOptions.add(Splash.AppType.TRAIN);}
                            if (!enabledOptions.contains(Splash.AppType.BUS))
                            {enabledOptions.add(Splash.AppType.BUS);}
                            if (!enabledOptions.contains(Splash.AppType.TRAVEL_INSURANCE))
                            {enabledOptions.add(Splash.AppType.TRAVEL_INSURANCE);}
                            if (!enabledOptions.contains(Splash.AppType.TOUR))
                            {enabledOptions.add(Splash.AppType.TOUR);}
                            if (!enabledOptions.contains(Splash.AppType.CUSTOM_TAB))
                            {enabledOptions.add(Splash.AppType.CUSTOM_TAB);}
                            break;
                    }
                    // The loop ends early once the list size equals AppType.values().length - 1,
                    // and the entries after that point are not read.
                    if (enabledOptions.size() == Splash.AppType.values().length -1)
                        break;
                }


                // An empty list leaves appTypes, flightType and hotelType unchanged. Otherwise
                // flightType is ALL when both flags are set, IN when only the domestic one is, and
                // OUT in every other case, including when there is no flight option at all. For
                // example, ["local_flight"] without merging gives IN, and ["tour"] alone gives
                // OUT.
                if (enabledOptions.size() > 0) {
                    Splash.appTypes = enabledOptions;
                    Splash.flightType = (hasFlightIn && hasFlightOut) ? Splash.FlightType.ALL : (hasFlightIn ? Splash.FlightType.IN : Splash.FlightType.OUT);
                }


                if (enabledOptions.size() > 0) {
                    Splash.appTypes = enabledOptions;
                    // Hotels follow the same rule: ["local_hotel","international_hotel"] gives
                    // ALL, ["local_hotel"] gives IN, and no hotel option gives OUT.
                    Splash.hotelType = (hasHotelIn && hasHotelOut) ? Splash.HotelType.ALL : (hasHotelIn ? Splash.HotelType.IN : Splash.HotelType.OUT);
                }

                // These getBoolean reads throw if a key is missing or its value can't be read as a
                // boolean. That ends the parse with the fields above already set.
                Splash.showPriceOnTicket = jo.getBoolean("price_on_ticket_for_android_app");
                Splash.multiLanguage = jo.getBoolean("multi_lang");
                Splash.multiCurrency = jo.getBoolean("multi_currency");
                // The default currency is read here but written only after login_type is parsed,
                // so a failure in between leaves the preferences untouched.
                String defCurr = jo.getString("default_currency");
                Splash.isTomanCurrency = jo.getBoolean("is_toman_currency");

                // hotelTypeId starts at 0 with ecotourism and at 1 without it.
                if (jo.getBoolean("has_ecotourism"))
                    Splash.hotelTypeId = 0;
                else
                    Splash.hotelTypeId = 1;

                // Any value other than 0, 1 or 2 leaves Splash.loginType as it was.
                switch (jo.getInt("login_type")) {
                    case 0:
                        Splash.loginType = Splash.LoginType.AUTO;
                        break;
                    case 1:
                        Splash.loginType = Splash.LoginType.ON_START;
                        break;
                    case 2:
                        Splash.loginType = Splash.LoginType.AFTER_SEARCH;
                        break;
                }

                SharedPreferences preferences = context.getSharedPreferences(GlobalParametersManager.PREFS_NAME, Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = preferences.edit();
                editor.putString(GlobalParametersManager.KEY_DEFAULT_CURRENCY, defCurr);
                // apply() updates the in-memory preferences at once and writes them to disk
                // asynchronously, so a read of KEY_DEFAULT_CURRENCY right afterwards already sees
                // the new value.
                editor.apply();

                Splash.multiWays = jo.getBoolean("multi_purchase_way");

                // Cases 1 to 6 each set one flag true without clearing the others, so a flag set
                // by an earlier load in the same process stays set. Only 0 clears them all, and
                // any other number changes nothing.
                switch (jo.getInt("template_number")) {
                    case 1:
                        Splash.templateOne = true;
                        break;
                    case 2:
                        Splash.templateTwo = true;
                        break;
                    case 3:
                        Splash.templateThree = true;
                        break;
                    case 4:
                        Splash.templateFour = true;
                        break;
                    case 5:
                        Splash.templateFive = true;
                        break;
                    case 6:
                        Splash.templateSix = true;
                        break;
                    case 0:
                        Splash.templateOne = false;
                        Splash.templateTwo = false;
                        Splash.templateThree = false;
                        Splash.templateFour = false;
                        Splash.templateFive = false;
                        Splash.templateSix = false;
                        break;
                }


                // Custom UI settings apply only when use_default_ui_setting is false. Every key
                // inside ui_setting must be present, because a missing one throws and skips the
                // rest of this block.
                if (jo.getBoolean("use_default_ui_setting") == false) {
                    JSONObject ui = jo.getJSONObject("ui_setting");
                    String helpLink = ui.getString("help");
                    String aboutUsText = ui.getString("about_us");
                    String rulesLink = ui.getString("rules");
                    // Each string replaces its Splash value only when it is non-empty, so the
                    // server can send a blank field to keep the built-in value.
                    if (helpLink != null && !helpLink.isEmpty())
                        Splash.helpLink = helpLink;

                    if (aboutUsText != null && !aboutUsText.isEmpty())
                        Splash.aboutUsPersianText = aboutUsText;

                    if (rulesLink != null && !rulesLink.isEmpty())
                        Splash.rulesLink = rulesLink;

                    // The theme object is required here; only the colour strings inside it may be
                    // empty.
                    JSONObject theme = ui.getJSONObject("theme");

                    String txtColor = theme.getString("window_fg");
                    String bgColor = theme.getString("window_bg");
                    String btnTxtColor = theme.getString("btn_fg");
                    String btnBgColor = theme.getString("btn_bg");
                    String themeTxtColor = theme.getString("theme_fg");
                    String themeBgColor = theme.getString("theme_bg");

                    // Color.parseColor accepts forms like "#FF5722" or "#80FF5722". Any other text
                    // throws IllegalArgumentException, which the catch below takes like a
                    // JSONException.
                    if (txtColor != null && !txtColor.isEmpty())
                        Splash.appTextColor = Color.parseColor(txtColor);

                    if (bgColor != null && !bgColor.isEmpty())
                        Splash.appBackgroundColor = Color.parseColor(bgColor);

                    if (btnTxtColor != null && !btnTxtColor.isEmpty())
                        Splash.buttonsTextColor = Color.parseColor(btnTxtColor);

                    if (btnBgColor != null && !btnBgColor.isEmpty())
                        Splash.buttonsBackgroundColor = Color.parseColor(btnBgColor);

                    if (themeTxtColor != null && !themeTxtColor.isEmpty())
                        Splash.themeTextColor = Color.parseColor(themeTxtColor);

                    if (themeBgColor != null && !themeBgColor.isEmpty())
                        Splash.themeBackgroundColor = Color.parseColor(themeBgColor);


                    JSONObject contact = ui.getJSONObject("contacts");
                    String websites = "";
                    JSONArray webs = contact.getJSONArray("website");
                    // Websites and e-mails are joined with "--" and phones with "/", the separators
                    // ContactUs splits on. An empty array leaves the old Splash value in place.
                    for (int i = 0; i < webs.length(); ++i) {
                        // For ["a.com","b.com"] this builds "a.com--b.com". The separator goes
                        // before every item except the first.
                        websites += ((i > 0) ? "--" : "") + webs.getString(i);
                    }
                    String tels = "";
                    JSONArray tel = contact.getJSONArray("tel");
                    for (int i = 0; i < tel.length(); ++i) {
                        tels += ((i > 0) ? "/" : "") + tel.getString(i);
                    }
                    String emails = "";
                    JSONArray mail = contact.getJSONArray("email");
                    for (int i = 0; i < mail.length(); ++i) {
                        emails += ((i > 0) ? "--" : "") + mail.getString(i);
                    }
                    // The address key must exist, and an empty value keeps the old coAddress.
                    String address = contact.getString("address");

                    if (!websites.isEmpty())
                        Splash.coWebsite = websites;

                    if (!tels.isEmpty())
                        Splash.coTel = tels;

                    if (!emails.isEmpty())
                        Splash.coEmail = emails;

                    if (!address.isEmpty())
                        Splash.coAddress = address;


                    // The social links follow the same non-empty rule. All three keys must exist,
                    // or the JSONException ends parsing here.
                    JSONObject socialMedia = contact.getJSONObject("social_account");
                    String telegram = socialMedia.getString("telegram");
                    String whatsApp = socialMedia.getString("whats_app");
                    String instagram = socialMedia.getString("instagram");

                    if (telegram != null && !telegram.isEmpty())
                        Splash.telegramUrl = telegram;

                    if (whatsApp != null && !whatsApp.isEmpty())
                        Splash.whatsappUrl = whatsApp;

                    if (instagram != null && !instagram.isEmpty())
                        Splash.instagramUrl = instagram;
                }
            } catch (JSONException | IllegalArgumentException e) {
            }

            // This is reached after full success or after a caught JSON, colour or number error.
            // The flags reflect whatever was set before the failure, so a bad theme colour still
            // reports the version result.
            callback.onConfigLoaded(forceUpdate, hasNewVersion, downloadLink);
        }
    }

    /**
     * Compares dotted version numbers part by part as numbers, so "10.0.0" is newer than "9.0.8".
     * A missing part counts as 0.
     */
    static int compareVersions(String a, String b) {
        // The dot is escaped because split takes a regex. Each part is trimmed and parsed as an
        // int, so a part like "beta" or an empty part throws NumberFormatException. That is an
        // IllegalArgumentException, which onPostExecute catches.
        String[] x = a.split("\\."), y = b.split("\\.");
        // The loop runs to the longer length. For example, "9.0" against "9.0.1" finds 9 = 9 and 0
        // = 0, then the padded 0 < 1, so it returns -1.
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? Integer.parseInt(x[i].trim()) : 0;
            int q = i < y.length ? Integer.parseInt(y[i].trim()) : 0;
            // The result comes from the first part that differs. Equal parts, or a tail of zeros,
            // give 0.
            if (p != q)
                return p < q ? -1 : 1;
        }
        return 0;
    }

    /**
     * Called from onPostExecute on the UI thread. downloadLink is filled only by the branches that
     * set one of the flags.
     */
    public interface ConfigCallback {
        void onConfigLoaded(Boolean forceUpdate, Boolean hasNewVersion, String downloadLink);
    }
}
