/*
 * Hosts the domestic train search screen inside the shared main layout. onCreate themes the
 * toolbar title and background, switches to a logo-free toolbar when Splash.templateSix is set,
 * and passes an optional Offer's JSON parameter to a new TrainSearchFragment placed in the content
 * container.
 */
package ir.Branerex.App.train.ui;

import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import ir.Branerex.App.R;
import ir.Branerex.App.ui.Splash;
import ir.Branerex.App.ui.global.MainActivity;
import ir.Branerex.App.ui.main.Offer;

public class TrainMainActivity extends MainActivity {

    public static String selectedCityKey = "selectedCity";
    static String cityTargetTypeKey = "cityTargetType";
    Offer offer = null;
    Bundle fragmentArgs;
    TrainSearchFragment trainFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        TextView title = (TextView) findViewById(R.id.activity_main_toolbar_title);
        title.setTextColor(Splash.appTextColor);
        title.setVisibility(View.VISIBLE);
        title.setText(getString(R.string.domestic_train));
        if (Splash.templateSix) {
            LinearLayout toolbarMenu = (LinearLayout) findViewById(R.id.parent_activity_main_toolbar_menu);

            // INVISIBLE keeps the title's space in the toolbar, while GONE removes the main logo
            // from the layout entirely.
            title.setVisibility(View.INVISIBLE);
            findViewById(R.id.main_logo).setVisibility(View.GONE);
            findViewById(R.id.back_logo).setBackground(getResources().getDrawable(R.drawable.back_logo, getTheme()));

        }
        offer = (Offer) getIntent().getSerializableExtra("offer");
        // Without an offer fragmentArgs stays null and the fragment is created with no arguments.
        if (offer != null) {
            fragmentArgs = new Bundle();
            fragmentArgs.putString("jsonParam", offer.getJsonParam());
        }
        // coordinatorLayout is the field inherited from MainActivity.
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.activity_main_layout);
        coordinatorLayout.setBackgroundColor(Splash.appBackgroundColor);
        // A recreated activity keeps the fragment that its saved state brings back.
        if (savedInstanceState != null)
            return;
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        trainFragment = new TrainSearchFragment();
        trainFragment.setArguments(fragmentArgs);
        ft.replace(R.id.activity_main_content_fragment, trainFragment);
        ft.commit();
    }

}
