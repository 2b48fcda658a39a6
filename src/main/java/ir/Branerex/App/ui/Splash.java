/*
 * Starts the app: it fills process-wide static settings from string and color resources and from
 * bundled JSON assets, then runs a startup chain of onCreate → showConnectionError → checkVersion
 * → onConfigLoaded → login, ending on SelectServicesActivity or LoginActivity. Each step is only
 * reached when the step before it succeeds or the user picks a retry, and most failure dialogs end
 * by finishing the activity. The static fields are the shared state: loadOptions and loadLocalData
 * must run before anything reads them. The class also provides addRequestHeaders, which any caller
 * can use to stamp the common HTTP headers onto an OkHttp request.
 */
package ir.Branerex.App.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wang.avi.AVLoadingIndicatorView;

import ir.Branerex.App.R;
import ir.Branerex.App.database.CityDatabase;
import ir.Branerex.App.flight.object.City;
import ir.Branerex.App.flight.object.FlightAirportObject;
import ir.Branerex.App.hotel.object.PopularFacilitiesGroupObject;
import ir.Branerex.App.hotel.object.PopularFacilitiesObject;
import ir.Branerex.App.login.ConfigLoader;
import ir.Branerex.App.login.LoginActivity;
import ir.Branerex.App.login.LoginManager;
import ir.Branerex.App.ui.dialog.MessageDialog;
import ir.Branerex.App.ui.dialog.YesNoDialog;
import ir.Branerex.App.ui.global.BaseActivity;
import ir.Branerex.App.ui.main.Deal;
import ir.Branerex.App.ui.main.Magazine;
import ir.Branerex.App.ui.main.Offer;
import ir.Branerex.App.ui.main.SelectServicesActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;

import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Launch activity that also acts as the ConfigLoader callback. checkVersion passes this activity
 * in, and the update decision arrives back in onConfigLoaded.
 */
public class Splash extends BaseActivity implements ConfigLoader.ConfigCallback {

    /**
     * Static fields in this class are shared by the whole process and keep their values until
     * loadOptions or loadLocalData assign them again, so a value read before those calls is the
     * initializer or the JVM default.
     */
    public static String authToken = "";
    public static int userId = 0;
    public static int pendingResultCode = 0;
    /**
     * Cleared at the start of every login() and set to true again only after a successful login
     * that used saved credentials, not the guest account.
     */
    public static boolean firstLaunch = true;
    /**
     * Rebuilt by loadOptions on each call. It holds no duplicates and keeps the order in which
     * each type is first named in the options string.
     */
    public static ArrayList<AppType> appTypes = new ArrayList<>();

    public enum AppType {
        ALL, HOTEL, FLIGHT, INTERNATIONALFLIGHT, TRAIN, BUS, TRAVEL_INSURANCE, TOUR, CUSTOM_TAB
    }

    public static FlightType flightType = FlightType.ALL;

    public enum FlightType {
        ALL, IN, OUT
    }

    public enum FlightKind {
        LOC, INTER
    }

    public static HotelType hotelType = HotelType.ALL;

    public enum HotelType {
        ALL, IN, OUT
    }

    public enum LoginType {
        ON_START, AFTER_SEARCH, AUTO
    }

    /**
     * Starts as AUTO, but loadOptions overwrites it, and any login_type value other than on_start
     * or auto becomes AFTER_SEARCH.
     */
    public static LoginType loginType = LoginType.AUTO;

    public static boolean recNotifications = false;
    public static boolean multiLanguage = false;
    public static boolean multiCurrency = false;
    public static boolean multiWays = false;
    public static boolean isTomanCurrency = false;
    public static boolean mergeFlightTab = false;
    public static boolean showPriceOnTicket = false;
    // The HotelTypeId of the domestic hotel search: 0 with ecotourism, 1 without it.
    public static int hotelTypeId = 1;
    public static boolean currencyFollowsLanguage = false;
    public static boolean openFlightDirectly = false;
    public static boolean isPartnerApp = false,
            isAgencyApp = false,
            isResellerApp = false,
            isAffiliateApp = false,
            isEmbeddedApp = false;
    public static boolean useGrayTint = false,
            useGrayLeaderTint = false;
    public static int printFee = 0;

    public static String guestUserName = "",
            guestPassword = "";

    public static String apiKey,
            apiSecret;

    public static String coAddress = "",
            coTel = "",
            coTelSecondary = "",
            coEmail = "",
            coWebsite = "";

    public static String telegramUrl = "",
            whatsappUrl = "",
            instagramUrl = "",
            twitterUrl = "",
            facebookUrl = "",
            youtubeUrl = "";

    public static String pilapilaUrl1 = "",
            pilapilaUrl2 = "";

    public static int
            themeBackgroundColor, themeTextColor, buttonsBackgroundColor, buttonsTextColor,
            appBackgroundColor, appTextColor, theme1TextColor, tabIconColor,
            reservedCode;

    public static HashMap<String, String>
            aircraftNames,
            foreignAirlineNames,
            facilityNames,
            mealTypeNames,
            hotelFacilityNames,
            trainCompanyNames,
            airlineNames,
            localAirlines,
            localCityResNames;
    public static LinkedHashMap<String, City>
            flightCities,
            flightCitiesByCode,
            trainStations;
    public static HashMap<String, FlightAirportObject> airports;

    public static LinkedHashMap<String, String>
            insuranceCountryTitles;
    public static ArrayList<String>
            nationalityCodes,
            nationalityCountries;
    public static HashMap<String, String>
            nationalityNamesByCode;

    public static ArrayList<PopularFacilitiesObject> popularFacilities;

    public static String
            helpLink = "",
            sharedKey = "",
            sharedToken = "",
            aboutUsEnglishText = "",
            aboutUsPersianText = "",
            rulesLink = "",
            sharedLabel = "",
            sharedTag = "",
            sharedAccount = "",
            aboutUsArabicText = "";

    // True when no saved credentials were found and the guest account is used
    private boolean credentialsMissing = false;

    public static String userFirstName = "",
            userLastName = "",
            userHint = "",
            userTitle = "",
            userRole = "",
            userMobile = "",
            userEmail = "";
    public static boolean
            templateOne = false,
            templateTwo = false,
            templateThree = false,
            templateFour = false,
            templateFive = false,
            templateSix = false,
            flagSeven = false,
            flagEight = false,
            flagNine = false;
    /**
     * Made visible in checkVersion and hidden again when a forced update is shown or when login
     * fails.
     */
    AVLoadingIndicatorView loadingIndicator;
    public static ArrayList<Deal> bannerOffers = new ArrayList<>();
    public static ArrayList<Offer> offers = new ArrayList<>();
    public static ArrayList<Magazine> magazines = new ArrayList<>();

    /**
     * Adds the common headers to the builder passed in and returns that same builder, so the call
     * can be chained before build().
     */
    public static Request.Builder addRequestHeaders(Context context, String authKey, Request.Builder request) {
        // The regex keeps only printable ASCII from 0x20 to 0x7e, because OkHttp rejects header
        // values with other characters. An app name "Abé" would become "Ab" in the agent string.
        String USER_AGENT = String.format(Locale.ENGLISH,
                "%s %s Build %d Android %s OKHttp 3.9.1",
                context.getString(R.string.app_name),
                "9.0.8",
                5500,
                Build.VERSION.RELEASE).replaceAll("[^\\x20-\\x7e]", "");

        request.addHeader("cache-control", "no-cache");
        request.addHeader("User-Agent", USER_AGENT);
        request.addHeader("provider-code", context.getString(R.string.provider_code));
        // The instance is created and then dropped, and the language is read afterwards through
        // the static getLanguage call.
        new GlobalParametersManager(context);
        // The header value is the toString form of the current language object.
        request.addHeader("Accept-Language", GlobalParametersManager.getLanguage().toString());
        // Authorization is sent only for a non-null, non-empty key, so anonymous calls can pass
        // null or "".
        if (authKey != null && !TextUtils.isEmpty(authKey))
            request.addHeader("Authorization", authKey);
        return request;
    }

    /**
     * Receives the result of the LoginActivity started with request code 101 from login().
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent returnedIntent) {
        // Only RESULT_OK with code 101 opens the home screen. Any other result, including a
        // cancelled login, just closes the splash below.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 101: {
                    startActivity(new Intent(Splash.this, SelectServicesActivity.class));
                    overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
                    break;
                }
            }
        }
        // Runs on every result, so this activity never stays on the back stack after the login
        // screen returns.
        finish();
    }

    /**
     * Reads the build-time option strings and colors into the static fields. Every comparison
     * lowercases the resource first, so "YES" and "yes" both count.
     */
    public static void loadOptions(Context context) {

        // Clearing first lets a repeat call replace the list rather than append to it.
        appTypes.clear();
        // The options string is split on underscores. For example, "Flight_Hotel_flight" gives
        // [flight, hotel, flight] and results in [FLIGHT, HOTEL], because the contains checks drop
        // the repeat.
        String[] opts = context.getString(R.string.options).toLowerCase().split("_");
        for (int i = 0; i < opts.length; i++) {
            // Tokens that match no case are skipped without error.
            switch (opts[i]) {
                case "flight":
                    if (!appTypes.contains(AppType.FLIGHT))
                        appTypes.add(AppType.FLIGHT);
                    break;
                case "hotel":
                    if (!appTypes.contains(AppType.HOTEL))
                        appTypes.add(AppType.HOTEL);
                    break;
                case "train":
                    if (!appTypes.contains(AppType.TRAIN))
                        appTypes.add(AppType.TRAIN);
                    break;
                case "bus":
                    if (!appTypes.contains(AppType.BUS))
                        appTypes.add(AppType.BUS);
                    break;
                case "travelins":
                    if (!appTypes.contains(AppType.TRAVEL_INSURANCE))
                        appTypes.add(AppType.TRAVEL_INSURANCE);
                    break;
                case "tour":
                    if (!appTypes.contains(AppType.TOUR))
                        appTypes.add(AppType.TOUR);
                    break;
                // "all" adds the seven listed types in this fixed order, and skips any that an
                // earlier token already added.
                case "all":
                    if (!appTypes.contains(AppType.FLIGHT))
                        appTypes.add(AppType.FLIGHT);
                    if (!appTypes.contains(AppType.HOTEL))
                        appTypes.add(AppType.HOTEL);
                    if (!appTypes.contains(AppType.TRAIN))
                        appTypes.add(AppType.TRAIN);
                    if (!appTypes.contains(AppType.BUS))
                        appTypes.add(AppType.BUS);
                    if (!appTypes.contains(AppType.TRAVEL_INSURANCE))
                        appTypes.add(AppType.TRAVEL_INSURANCE);
                    if (!appTypes.contains(AppType.TOUR))
                        appTypes.add(AppType.TOUR);
                    if (!appTypes.contains(AppType.CUSTOM_TAB))
                        appTypes.add(AppType.CUSTOM_TAB);
                    break;
                case "custom_tab":
                    if (!appTypes.contains(AppType.CUSTOM_TAB))
                        appTypes.add(AppType.CUSTOM_TAB);
                    break;
            }
            if (appTypes.size() == AppType.values().length - 1)
                break;
        }

        String option = context.getString(R.string.options_flight).toLowerCase();
        // "in" gives IN, "out" gives OUT, and any other value, including an empty string, gives
        // ALL. The hotel option below follows the same rule.
        flightType = option.equals("in") ? FlightType.IN : (option.equals("out") ? FlightType.OUT : FlightType.ALL);

        option = context.getString(R.string.options_hotel).toLowerCase();
        hotelType = option.equals("in") ? HotelType.IN : (option.equals("out") ? HotelType.OUT : HotelType.ALL);

        option = context.getString(R.string.login_type).toLowerCase();
        // Unlike the flight and hotel options, the fallback here is AFTER_SEARCH, not the AUTO
        // used by the field initializer.
        loginType = option.equals("on_start") ? LoginType.ON_START : (option.equals("auto") ? LoginType.AUTO : LoginType.AFTER_SEARCH);

        // Each flag is true only for the word "yes" in any letter case. "true" or "1" leaves it
        // false.
        recNotifications = context.getString(R.string.rec_notifications).toLowerCase().equals("yes");
        multiLanguage = context.getString(R.string.multi_language).toLowerCase().equals("yes");
        multiCurrency = context.getString(R.string.multi_currency).toLowerCase().equals("yes");
        multiWays = context.getString(R.string.multi_ways).toLowerCase().equals("yes");

        guestUserName = context.getString(R.string.user_name_guest);
        guestPassword = context.getString(R.string.user_pass_guest);

        coAddress = context.getString(R.string.co_address);
        coTel = context.getString(R.string.co_tel);
        coTelSecondary = context.getString(R.string.co_tel1);
        coEmail = context.getString(R.string.co_email);
        coWebsite = context.getString(R.string.co_website);

        pilapilaUrl1 = context.getString(R.string.pilapila_url_1);
        pilapilaUrl2 = context.getString(R.string.pilapila_url_2);

        facebookUrl = context.getString(R.string.facebook);
        telegramUrl = context.getString(R.string.telegram);
        instagramUrl = context.getString(R.string.instagram);
        twitterUrl = context.getString(R.string.twitter);
        whatsappUrl = context.getString(R.string.whatsapp);
        youtubeUrl = context.getString(R.string.youtube);

        // Colors are resolved once into ints. onCreate needs appBackgroundColor right after this
        // method returns.
        themeBackgroundColor = ContextCompat.getColor(context, R.color.themeBackgroundColor);
        themeTextColor = ContextCompat.getColor(context, R.color.themeTextColor);
        buttonsBackgroundColor = ContextCompat.getColor(context, R.color.buttonsBackground);
        buttonsTextColor = ContextCompat.getColor(context, R.color.buttonsTextColor);
        appBackgroundColor = ContextCompat.getColor(context, R.color.appBackground);
        appTextColor = ContextCompat.getColor(context, R.color.appTextColor);
        theme1TextColor = ContextCompat.getColor(context, R.color.theme1TextColor);
        tabIconColor = ContextCompat.getColor(context, R.color.tabIconColor);
    }

    /**
     * Sets up the splash UI, loads the local assets, and then either stops with an error dialog or
     * starts the config check.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_splash);

        loadingIndicator = findViewById(R.id.avi);
        // Must run before the background color is set on the next line. Until it runs, the static
        // color is still 0, which is fully transparent.
        loadOptions(this);
        findViewById(R.id.activity_splash_layout).setBackgroundColor(appBackgroundColor);

        Animation animation = new AlphaAnimation(0.0f, 1.0f);
        animation.setInterpolator(new DecelerateInterpolator()); //to make slowly
        animation.setDuration(4000);

        LinearLayout imageText = findViewById(R.id.activity_splash_image_text);
        ImageView backImage = findViewById(R.id.activity_splash_background);
        // getIdentifier returns 0 when the app has no drawable named "splash". In that case the
        // text layout fades in instead of the image.
        int imgId = getResources().getIdentifier("splash", "drawable", getPackageName());

        // Only one of the two views is shown, and the 4-second fade-in is attached to whichever
        // view is visible.
        if (imgId == 0) {
            backImage.setVisibility(View.GONE);
            imageText.setVisibility(View.VISIBLE);
            imageText.setAnimation(animation);
        } else {
            imageText.setVisibility(View.GONE);
            backImage.setVisibility(View.VISIBLE);
            backImage.setImageResource(imgId);
            backImage.setAnimation(animation);
        }

        TextView version = findViewById(R.id.activity_splash_version);
        // The version label uses the theme background color as its text color.
        version.setTextColor(themeBackgroundColor);
        version.setText(String.format(Locale.ENGLISH, "v%s (%d)", "9.0.8", 5500));

        // Load local data and handle errors
        Pair<Boolean, String> result = loadLocalData();

        // A failed asset load stops startup. The dialog shows the exception message, and its OK
        // button closes the activity, so no network call is made.
        if (!result.first) {
            MessageDialog messageDialog =
                    new MessageDialog(this, String.format(Locale.ENGLISH, "%s: %s", getString(R.string.error_app), result.second));
            messageDialog.setTitle(getString(R.string.error));
            messageDialog.getOkButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            messageDialog.show(this);
        } else
            showConnectionError(false);

    }

    /**
     * With false, it goes straight to checkVersion. With true, it asks the user whether to retry:
     * Yes runs checkVersion again and No closes the activity.
     */
    private void showConnectionError(boolean isError) {

        if (isError) {
            // Show no internet connection error
            YesNoDialog yesNoDialog = new YesNoDialog(this);
            yesNoDialog.setTitle(getString(R.string.error));
            yesNoDialog.setMessage(getString(R.string.message_no_internet));
            yesNoDialog.show(this);
            // Listeners are attached after show(). They take effect on the user's first tap
            // because the dialog stays open until a button is pressed.
            yesNoDialog.getAcceptButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    yesNoDialog.dismiss();
                    checkVersion();
                }
            });
            yesNoDialog.getDismissButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    yesNoDialog.dismiss();
                    finish();
                }
            });
        } else
            checkVersion();
    }

    /**
     * Starts the remote config request with this activity as both context and callback. The chain
     * continues in onConfigLoaded.
     */
    private void checkVersion() {
        loadingIndicator.setVisibility(View.VISIBLE);
        new ConfigLoader(this, this).load();
    }

    /**
     * Chooses saved or guest credentials, then logs in. It can call itself again after clearing
     * stale user settings, so each retry reads the database fresh.
     */
    private void login() {
        // Reset on every attempt, so only a successful saved-credential login sets it back to
        // true.
        firstLaunch = false;
        String user;
        String pass;

        try {
            String savedCredentials = new CityDatabase(this).getSavedCredentials();
            // Saved credentials are "user,pass", and the password may hold commas. A null value or
            // a string with no comma throws, for example "u" fails on index 1. The catch then falls
            // back to the guest account and marks credentials as missing.
            String[] credentialParts = savedCredentials.split(",", 2);
            // Reset on each attempt, so a retry after deleteUserSettings can switch from saved
            // credentials to the guest account.
            credentialsMissing = false;
            user = credentialParts[0];
            pass = credentialParts[1];
        } catch (Exception ignored) {
            credentialsMissing = true;
            user = Splash.guestUserName;
            pass = Splash.guestPassword;
        }

        // With login on start and no saved user, a guest login runs in the background while
        // LoginActivity opens at once. Its callbacks are empty, so the guest result never changes
        // the screen, and onActivityResult decides what comes next.
        if (Splash.loginType == Splash.LoginType.ON_START && credentialsMissing) {
            // Log in as guest and ask the user to sign in
            new LoginManager(this, true, new LoginManager.LoginCallback() {
                @Override
                public void onRequestStarted() {
                }

                @Override
                public void onLoginResult(LoginManager.DownloadStatusType status, int code) {
                }

                @Override
                public void onCodeValidated(LoginManager.DownloadStatusType status, int code, String message, int value) {
                }

                @Override
                public void onRegisterResult(LoginManager.DownloadStatusType status, int code) {
                }

                @Override
                public void onCodeRequested(LoginManager.DownloadStatusType status, int code, String message, int value) {
                }

                @Override
                public void onNewPasswordResult(LoginManager.DownloadStatusType status, int code) {
                }
            }).login(user, pass, credentialsMissing);
            // Request code 101 is the value onActivityResult checks before it opens the home
            // screen.
            startActivityForResult(new Intent(this, LoginActivity.class), 101);
            overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
        } else
            new LoginManager(this, true, new LoginManager.LoginCallback() {
                @Override
                public void onRequestStarted() {
                }

                @Override
                public void onLoginResult(LoginManager.DownloadStatusType status, int code) {
                    if (status != LoginManager.DownloadStatusType.SUCCESS) {
                        loadingIndicator.setVisibility(View.GONE);
                        // Only RESULT_NOT_EXPECTED and TOKEN_EXPIRED lead to re-login. A guest is
                        // sent to the login screen, while a user with saved
                        // credentials has settings deleted and login() runs again. Every other
                        // failure shows the connection dialog, whose Yes repeats the config check.
                        if (status == LoginManager.DownloadStatusType.RESULT_NOT_EXPECTED ||
                                status == LoginManager.DownloadStatusType.TOKEN_EXPIRED) {
                            if (credentialsMissing) {
                                Intent loginActivity = new Intent(Splash.this, LoginActivity.class);
                                startActivityForResult(loginActivity, 101);
                                overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
                            } else {
                                // Delete old user settings
                                new CityDatabase(Splash.this).deleteUserSettings();
                                login();
                            }
                        } else
                            showConnectionError(true);
                    } else {
                        // Only a user with saved credentials gets firstLaunch back, and a guest
                        // keeps the false set at the top of login().
                        if (!credentialsMissing)
                            Splash.firstLaunch = true;

                        // Go to home page
                        Intent homeActivity = new Intent(Splash.this, SelectServicesActivity.class);
                        Splash.this.startActivity(homeActivity);
                        Splash.this.overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);

                        //------------- Set global parameters -------------
                        SharedPreferences sharedPref = getApplicationContext().getSharedPreferences(GlobalParametersManager.PREFS_NAME, Context.MODE_PRIVATE);
                        // The editor has no values put into it. It is applied only when the
                        // currency or language branch runs.
                        SharedPreferences.Editor editor = sharedPref.edit();

                        //Set Currency
                        JSONObject objCurrency = new JSONObject();
                        try {
                            objCurrency.put("currency", GlobalParametersManager.getCurrency().code);
                            // An empty userRole is sent as "USER". Any exception while building
                            // the JSON is ignored, which leaves a partly filled object.
                            objCurrency.put("role", Splash.userRole.isEmpty() ? "USER" : Splash.userRole);
                        } catch (Exception ignored) {
                        }

                        //Save selected currency
                        if (Splash.multiCurrency) {
                            // The currency is sent to the server only when the app supports more
                            // than one currency. The language task below follows the same rule
                            // with multiLanguage.
                            new GlobalParametersManager.SetCurrencyTask(objCurrency.toString(), getApplicationContext()).execute();
                            editor.apply();
                        }

                        //Set Language
                        JSONObject objLang = new JSONObject();
                        try {
                            // The language payload has the form {"lang": code}, where code is the
                            // current language's code field.
                            objLang.put("lang", GlobalParametersManager.getLanguage().code);
                        } catch (Exception ignored) {
                        }
                        //Save selected language
                        if (Splash.multiLanguage) {
                            new GlobalParametersManager.SetLanguageTask(objLang.toString(), getApplicationContext()).execute();
                            editor.apply();
                        }
                        //------------- End Set global parameters -------------

                        Splash.this.finish();
                    }
                }

                @Override
                public void onCodeValidated(LoginManager.DownloadStatusType status, int code, String message, int value) {
                }

                @Override
                public void onRegisterResult(LoginManager.DownloadStatusType status, int code) {
                }

                @Override
                public void onCodeRequested(LoginManager.DownloadStatusType status, int code, String message, int value) {
                }

                @Override
                public void onNewPasswordResult(LoginManager.DownloadStatusType status, int code) {
                }
            }).login(user, pass, credentialsMissing);
    }

    /**
     * Chooses among three paths. A forced update never reaches login, a suggested update lets the
     * user either update and quit or continue to login, and with neither flag login runs at once.
     */
    @Override
    public void onConfigLoaded(Boolean forceUpdate, Boolean suggestUpdate, String updateUrl) {
        // forceUpdate is checked first, so when both flags are true only the forced dialog
        // appears.
        if (forceUpdate) {
            loadingIndicator.setVisibility(View.GONE);
            // Show force update dialog
            final MessageDialog messageDialog =
                    new MessageDialog(this, getString(R.string.update), getString(R.string.message_force_update));
            messageDialog.show(this);
            messageDialog.getOkButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    messageDialog.dismiss();
                    // The URL is opened only if it is non-empty, but finish() runs either way, so
                    // a forced update with no URL still closes the app.
                    if (updateUrl != null && !updateUrl.isEmpty())
                        ContactIntentUtils.openUrl(Splash.this, updateUrl);
                    finish();
                }
            });
        } else if (suggestUpdate) {
            // Unlike the forced case, declining here keeps the app going, because the No button
            // below runs login().
            final YesNoDialog yesNoDialog = new YesNoDialog(this);
            yesNoDialog.setTitle(getString(R.string.update));
            yesNoDialog.setMessage(getString(R.string.message_suggestUpdate));
            yesNoDialog.show(this);
            yesNoDialog.getAcceptButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    yesNoDialog.dismiss();
                    if (updateUrl != null && !updateUrl.isEmpty())
                        ContactIntentUtils.openUrl(Splash.this, updateUrl);
                    finish();
                }
            });
            yesNoDialog.getDismissButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Declining the suggested update takes the same path as having no update at
                    // all.
                    yesNoDialog.dismiss();
                    login();
                }
            });
        } else
            login();
    }

    /**
     * Parses the bundled JSON assets into the static lookup tables in a fixed order. Each table
     * gets a new map before its asset is read. The first failing asset returns false with the
     * exception message and skips all later assets, so those tables keep their earlier values, or
     * null on the first run.
     */
    private Pair<Boolean, String> loadLocalData() {
        String result;

        // Load aircraft names (IATA/ICAO → Name)
        aircraftNames = new HashMap<>();
        // Each asset has its own try block, so the error message comes from the asset that failed.
        try {
            result = AssetUtils.readAsset(this, "aircrafts.json");
            JSONArray jsonArray = new JSONArray(result);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject json_data = jsonArray.getJSONObject(i);
                String iata = json_data.getString("iata");
                String icao = json_data.getString("icao");
                aircraftNames.put(iata, json_data.getString("name"));
                // The ICAO code is added as a second key for the same name only when it is
                // non-empty, not "n/a", and different from the IATA code. An entry with iata "738"
                // and icao "B738" adds both keys, while icao "738" adds nothing more.
                if (!icao.isEmpty() && !icao.equals("n/a") && !icao.equals(iata))
                    aircraftNames.put(icao, json_data.getString("name"));
            }
        } catch (Exception e) {
            // getMessage may be null for some exceptions, and onCreate then formats it into the
            // text "null".
            return Pair.create(false, e.getMessage());
        }

        // Load foreign airline names (IATA → Name)
        foreignAirlineNames = new HashMap<>();
        try {
            result = AssetUtils.readAsset(this, "foreign_airlines.json");
            JSONArray jsonArray = new JSONArray(result);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject json_data = jsonArray.getJSONObject(i);
                foreignAirlineNames.put(json_data.getString("iata"), json_data.getString("name"));
            }
        } catch (Exception e) {
            return Pair.create(false, e.getMessage());
        }

        // Load train stations
        trainStations = new LinkedHashMap<>();
        // Stations are keyed by "Code" in file order. A repeated code replaces the earlier station
        // but keeps its first position in the LinkedHashMap.
        try {
            result = AssetUtils.readAsset(this, "train_stations.json");
            JSONArray jsonArray = new JSONArray(result);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject json_data = jsonArray.getJSONObject(i);
                City city = new City();
                city.setId(json_data.getString("Code"));
                city.setTitle(json_data.getString("Name"));
                // Map stations by code
                trainStations.put(city.getId(), city);
            }
        } catch (Exception e) {
            return Pair.create(false, e.getMessage());
        }

        // Load train companies
        trainCompanyNames = new HashMap<>();
        try {
            result = AssetUtils.readAsset(this, "train_companies.json");
            JSONArray jsonArray = new JSONArray(result);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject json_data = jsonArray.getJSONObject(i);
                // Only the first key the iterator yields is used. An entry {"12":"X"} maps "12" to
                // "X", other keys in the same object are ignored, and an empty object throws,
                // which fails the whole load.
                String key = json_data.keys().next();
                // Set train company names
                trainCompanyNames.put(key, json_data.getString(key));
            }
        } catch (Exception e) {
            return Pair.create(false, e.getMessage());
        }

        // The LinkedHashMap keeps the file order, so code-to-title pairs come back in the order
        // the asset lists them.
        insuranceCountryTitles = new LinkedHashMap<>();
        try {
            result = AssetUtils.readAsset(this, "travel_insurance_countries.json");
            JSONArray jsonArray = new JSONArray(result);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject json_data = jsonArray.getJSONObject(i);
                insuranceCountryTitles.put(json_data.getString("code"), json_data.getString("title"));
            }
        } catch (Exception e) {
            return Pair.create(false, e.getMessage());
        }

        // The two lists run in parallel, and index i in each comes from the same asset entry.
        nationalityCodes = new ArrayList<>();
        nationalityCountries = new ArrayList<>();
        // Country names by lowercase code
        nationalityNamesByCode = new HashMap<>();
        try {
            result = AssetUtils.readAsset(this, "nationalities.json");
            JSONArray jsonArray = new JSONArray(result);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject json_data = jsonArray.getJSONObject(i);
                nationalityCodes.add(json_data.getString("code"));
                nationalityCountries.add(json_data.getString("country"));
                // Keys are lowercased for lookup, so "DE" is stored under "de", while
                // nationalityCodes keeps the original case.
                nationalityNamesByCode.put(json_data.getString("code").toLowerCase(), json_data.getString("country"));
            }
        } catch (Exception e) {
            return Pair.create(false, e.getMessage());
        }

        // Load facilities
        facilityNames = new HashMap<>();
        try {
            result = AssetUtils.readAsset(this, "facilities.json");
            // The facility and meal type assets are flat objects, and each key maps to its string
            // value.
            JSONObject json_data = new JSONObject(result);
            Iterator<String> keys = json_data.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                facilityNames.put(key, json_data.getString(key));
            }
        } catch (Exception e) {
            return Pair.create(false, e.getMessage());
        }

        // Load meal type
        mealTypeNames = new HashMap<>();
        try {
            result = AssetUtils.readAsset(this, "mealtype.json");
            JSONObject json_data = new JSONObject(result);
            Iterator<String> keys = json_data.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                mealTypeNames.put(key, json_data.getString(key));
            }
        } catch (Exception e) {
            return Pair.create(false, e.getMessage());
        }

        // Load popular facilities
        popularFacilities = new ArrayList<>();
        try {
            result = AssetUtils.readAsset(this, "popularfacilities.json");
            // This asset has two levels: each top-level key becomes a titled group list, and each
            // inner key becomes a group id with a name and icon taken from its object.
            JSONObject json_popularFacilities = new JSONObject(result);
            Iterator<String> keys = json_popularFacilities.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // Create super object
                PopularFacilitiesObject superPopularFacilitiesObject = new PopularFacilitiesObject();
                superPopularFacilitiesObject.setTitle(key);
                JSONObject json_popularFacilities_Object = json_popularFacilities.getJSONObject(key);
                // Create collection of groups
                ArrayList<PopularFacilitiesGroupObject> popularFacilitiesGroupArray = new ArrayList<>();
                Iterator<String> keys1 = json_popularFacilities_Object.keys();
                while (keys1.hasNext()) {
                    String key1 = keys1.next();
                    JSONObject json_popularFacilitiesGroup_object = json_popularFacilities_Object.getJSONObject(key1);
                    // Create group
                    PopularFacilitiesGroupObject popularFacilitiesGroup = new PopularFacilitiesGroupObject();
                    // The inner key is the group id. A missing name or icon throws, and that stops
                    // the whole load.
                    popularFacilitiesGroup.setId(key1);
                    popularFacilitiesGroup.setName(json_popularFacilitiesGroup_object.getString("name"));
                    popularFacilitiesGroup.setIcon(json_popularFacilitiesGroup_object.getString("icon"));
                    popularFacilitiesGroupArray.add(popularFacilitiesGroup);
                }
                // Set collections to super
                superPopularFacilitiesObject.setArrayList(popularFacilitiesGroupArray);
                // Add to global
                popularFacilities.add(superPopularFacilitiesObject);
            }
        } catch (Exception e) {
            return Pair.create(false, e.getMessage());
        }

        // Flight cities by IATA code (their title names the string resource shown), foreign
        // airports by IATA code and airline names by airline code
        flightCities = new LinkedHashMap<>();
        // These four maps are created before the try block, so a failure partway through leaves
        // them partly filled.
        localCityResNames = new HashMap<>();
        airports = new HashMap<>();
        airlineNames = new HashMap<>();
        try {
            JSONObject json_flight = new JSONObject(AssetUtils.readAsset(this, "flight_data.json"));
            JSONArray jsonArray = json_flight.getJSONArray("cities");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject json_data = jsonArray.getJSONObject(i);
                City city = new City();
                city.setId(json_data.getString("id"));
                city.setIataCode(json_data.getString("iata"));
                city.setTitle(json_data.getString("title"));
                city.setName(json_data.getString("name"));
                city.setCountryCode(json_data.getString("country"));
                flightCities.put(city.getIataCode(), city);
                localCityResNames.put(city.getIataCode(), city.getTitle());
            }
            // flightCitiesByCode is the same map object as flightCities, not a copy, so any later
            // change to one shows in the other.
            flightCitiesByCode = flightCities;
            // localAirlines points to the airlineNames map while it is still empty. It sees the
            // airlines added further down because both names refer to one map.
            localAirlines = airlineNames;
            jsonArray = json_flight.getJSONArray("airports");
            for (int i = 0; i < jsonArray.length(); i++) {
                // Only the city is set on each airport object, and the key is the airport's iata
                // value. A repeated code keeps the last entry.
                FlightAirportObject airport = new FlightAirportObject();
                airport.setCity(jsonArray.getJSONObject(i).getString("city"));
                airports.put(jsonArray.getJSONObject(i).getString("iata"), airport);
            }
            jsonArray = json_flight.getJSONArray("airlines");
            // Each airline entry maps its iata code to its name, and a repeated code overwrites
            // the earlier name.
            for (int i = 0; i < jsonArray.length(); i++)
                airlineNames.put(jsonArray.getJSONObject(i).getString("iata"), jsonArray.getJSONObject(i).getString("name"));
        } catch (Exception e) {
            return Pair.create(false, e.getMessage());
        }

        // The empty message only goes with success, and onCreate reads it only when the first
        // value is false.
        return Pair.create(true, "");
    }

}
