/*
 * Acts as the home screen that routes the user to one travel service. onCreate hides toolbar
 * controls for partner-style builds and captures the current language. On a first launch with
 * several services it also opens the language picker and then the currency picker. onResume
 * rebuilds the screen when the stored language differs from the captured one, then routes. With
 * one service it opens that service and finishes; with several it opens the flight screen once or
 * shows HomeFragment. openService maps a Splash.AppType to its activity, except a custom tab,
 * which asks for confirmation before launching a browser view.
 */
package ir.Branerex.App.ui.main;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ir.Branerex.App.R;
import ir.Branerex.App.bus.ui.BusMainActivity;
import ir.Branerex.App.flight.ui.FlightMainActivity;
import ir.Branerex.App.hotel.ui.HotelMainActivity;
import ir.Branerex.App.tour.ui.TourMainActivity;
import ir.Branerex.App.train.ui.TrainMainActivity;
import ir.Branerex.App.travel_insurance.ui.TravelInsuranceMainActivity;
import ir.Branerex.App.ui.GlobalParametersManager;
import ir.Branerex.App.ui.Splash;
import ir.Branerex.App.ui.global.MainActivity;
import ir.Branerex.App.ui.popup.CurrencyDialog;
import ir.Branerex.App.ui.popup.LanguageDialog;
import ir.Branerex.App.ui.dialog.YesNoDialog;

public class SelectServicesActivity extends MainActivity implements MenuAdapter.MenuItemListener {
    /**
     * Created in onCreate and used there for the first-launch flag; the static pickers build their
     * own managers.
     */
    GlobalParametersManager parametersManager;
    // The language this screen was built in, and whether the flight screen was opened directly.
    GlobalParametersManager.AppLanguageType language;
    boolean flightOpened;

    /**
     * Returns at once unless more than one currency is offered. A pick is stored and saved, and
     * the calling activity is then recreated. The silent flag reaches showDialog negated.
     */
    public static void showCurrencyPicker(final Activity activity, boolean silent) {
        CurrencyDialog currencyDialog = new CurrencyDialog(activity);
        if (!currencyDialog.hasMultipleCurrencies()) return;

        currencyDialog.showDialog(!silent);
        currencyDialog.setListener(new CurrencyDialog.CurrencySelectListener() {
            @Override
            public void onCurrencySelected(GlobalParametersManager.AppCurrencyType appCurrencyType) {
                GlobalParametersManager pm = new GlobalParametersManager(activity);
                boolean change = false;
                if (GlobalParametersManager.getCurrency() != appCurrencyType) {
                    change = true;
                }

                pm.setCurrencyType(appCurrencyType);
                pm.save();
                activity.recreate();
            }
        });
    }

    /**
     * Works like showCurrencyPicker, with the same early return when only one language exists. A
     * pick stores the language, may also reset the currency, is saved, and the activity is
     * recreated. applyLanguage runs only when the language really changed or the picker was opened
     * silently.
     */
    public static void showLanguagePicker(final Activity activity, final boolean silent) {
        LanguageDialog languageDialog = new LanguageDialog(activity);
        if (!languageDialog.hasMultipleLanguages()) return;

        languageDialog.showDialog(!silent);
        languageDialog.setListener(new LanguageDialog.LanguageSelectedListener() {
            @Override
            public void onLanguageSelected(GlobalParametersManager.AppLanguageType appLanguageType) {
                GlobalParametersManager pm = new GlobalParametersManager(activity);
                boolean change = false;
                // change compares the pick with the static language read before setLanguageType
                // overwrites it.
                if (GlobalParametersManager.getLanguage() != appLanguageType) {
                    change = true;
                }

                pm.setLanguageType(appLanguageType);
                // the currency follows the chosen language
                if (Splash.currencyFollowsLanguage) {
                    // The currency is chosen from the language code: "fa" gives IRR, "ar" gives
                    // IraqiDinar, and any other code gives Dollar. For example, a pick with code
                    // "en" sets Dollar.
                    if (appLanguageType.code.equals("fa")) {
                        pm.setCurrencyType(GlobalParametersManager.AppCurrencyType.IRR);
                    } else if (appLanguageType.code.equals("ar")) {
                        pm.setCurrencyType(GlobalParametersManager.AppCurrencyType.IraqiDinar);
                    } else {
                        pm.setCurrencyType(GlobalParametersManager.AppCurrencyType.Dollar);
                    }
                    pm.save();

                    pm.save();

                    // recreate does not leave the listener, so the save, applyLanguage and the
                    // second recreate below still run in this same call.
                    activity.recreate();
                }

                pm.save();

                // Example: picking the language already active from a dialog that is not silent
                // leaves change false. applyLanguage is then skipped and only the recreate
                // follows.
                if (change || silent) {
                    pm.applyLanguage();
                }
                activity.recreate();
            }
        });
    }

    // A tile of the home menu opens its service.
    @Override
    public void onAppTypeSelected(Splash.AppType appType) {
        openService(appType);
    }

    /**
     * Service tiles map to their main activities. CUSTOM_TAB leaves intent null, so only its
     * dialog appears and no transition is applied.
     */
    public void openService(Splash.AppType appType) {
        Intent intent = null;
        switch (appType) {
            case FLIGHT:
                intent = new Intent(this, FlightMainActivity.class);
                break;
            case HOTEL:
                intent = new Intent(this, HotelMainActivity.class);
                break;
            case TRAIN:
                intent = new Intent(this, TrainMainActivity.class);
                break;
            case BUS:
                intent = new Intent(this, BusMainActivity.class);
                break;
            case TOUR:
                intent = new Intent(this, TourMainActivity.class);
                break;
            case TRAVEL_INSURANCE:
                intent = new Intent(this, TravelInsuranceMainActivity.class);
                break;

            case CUSTOM_TAB:

                final YesNoDialog yesNoDialog = new YesNoDialog(this);
                yesNoDialog.setTitle(getString(R.string.note));
                yesNoDialog.setMessage(getString(R.string.message_alert_to_check_international_driving_license));
                yesNoDialog.show(this);

                // Accepting closes the dialog, opens the fixed address with ACTION_VIEW in
                // whatever app handles it, and finishes this activity.
                yesNoDialog.getAcceptButton().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        yesNoDialog.dismiss();

                        Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                        browserIntent.setData(Uri.parse("https://idp.taci.ir"));
                        startActivity(browserIntent);
                        finish();
                    }
                });

                // Declining only closes the dialog; this activity stays open and nothing is
                // launched.
                yesNoDialog.getDismissButton().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        yesNoDialog.dismiss();

                    }
                });

                break;
        }
        if (intent != null) {
            startActivity(intent);
            // The transition override comes right after startActivity, so it applies to this
            // launch. It is skipped when nothing was started.
            overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        TextView title = (TextView) findViewById(R.id.activity_main_toolbar_title);
        // The title is INVISIBLE for every build type, so it keeps its space in the toolbar while
        // hidden.
        title.setVisibility(View.INVISIBLE);

        // Partner, agency, reseller, affiliate and embedded builds drop the toolbar menu, the back
        // control and the main logo. GONE is used, which, unlike INVISIBLE, also frees their
        // space.
        if (Splash.isPartnerApp || Splash.isAgencyApp || Splash.isResellerApp || Splash.isAffiliateApp || Splash.isEmbeddedApp) {
            LinearLayout linearLayout = (LinearLayout) findViewById(R.id.parent_activity_main_toolbar_menu);
            LinearLayout back = (LinearLayout) findViewById(R.id.back_logo);
            back.setVisibility(View.GONE);
            linearLayout.setVisibility(View.GONE);
            title.setVisibility(View.INVISIBLE);

            ImageView imageView = (ImageView) findViewById(R.id.main_logo);
            imageView.setVisibility(View.GONE);
        }

        parametersManager = new GlobalParametersManager(SelectServicesActivity.this);
        language = GlobalParametersManager.getLanguage();
        // A recreated screen opened the flight screen before it was recreated.
        flightOpened = savedInstanceState != null;

        // The pickers appear only with more than one service and only on the first launch. The
        // flag is cleared and saved before the dialogs open.
        if (Splash.appTypes.size() > 1) {
            if (parametersManager.isFirstLaunch()) {
                parametersManager.setFirstLaunch(false);
                parametersManager.save();
                // The language picker gets silent true, so any pick there calls applyLanguage. The
                // currency picker gets silent false. Both are opened in the same call, one after
                // the other.
                showLanguagePicker(SelectServicesActivity.this, true);
                showCurrencyPicker(SelectServicesActivity.this, false);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        new GlobalParametersManager(SelectServicesActivity.this);
        // The static language is compared with the one captured in onCreate, and a mismatch
        // triggers recreate. That call does not return from onResume, so the routing below still
        // runs in this pass.
        if (language != GlobalParametersManager.getLanguage()) {
            recreate();
        }

        // With exactly one service this screen is skipped: that service is opened and the activity
        // finished, for a custom tab once its dialog is accepted. With no services, nothing is
        // opened.
        if (Splash.appTypes.size() == 1) {
            switch (Splash.appTypes.get(0)) {
                case FLIGHT:
                    openService(Splash.AppType.FLIGHT);
                    break;
                case HOTEL:
                    openService(Splash.AppType.HOTEL);
                    break;
                case TRAIN:
                    openService(Splash.AppType.TRAIN);
                    break;
                case BUS:
                    openService(Splash.AppType.BUS);
                    break;
                case TOUR:
                    openService(Splash.AppType.TOUR);
                    break;
                case TRAVEL_INSURANCE:
                    openService(Splash.AppType.TRAVEL_INSURANCE);
                    break;

                case CUSTOM_TAB:
                    openService(Splash.AppType.CUSTOM_TAB);
                    // return rather than break skips the finish below, keeping this activity alive
                    // behind the confirmation dialog; its accept button finishes it instead.
                    return;
            }
            // A value with no case above also reaches this line and closes the screen without
            // opening a service.
            finish();
        } else if (Splash.appTypes.size() > 1) {
            // openFlightDirectly starts the flight screen once, without finishing this one, so
            // going back returns here. Otherwise, and when back here, a new HomeFragment is handed
            // to a transaction for the content container.
            if (Splash.openFlightDirectly && !flightOpened){
                // flightOpened is set before the launch, and it already starts true after a
                // restore in onCreate. The direct flight launch therefore happens only on the
                // first resume of a fresh activity.
                flightOpened = true;
                startActivity(new Intent(SelectServicesActivity.this, FlightMainActivity.class));
                overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);

            }else {
                // Each pass through this branch puts a new HomeFragment in the container, so every
                // resume rebuilds the home content instead of reusing the previous fragment.
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.activity_main_content_fragment, new HomeFragment());
                transaction.commit();
            }
        }
    }

}
