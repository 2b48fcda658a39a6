/*
 * Hosts the tour search screen. It colors and titles the toolbar from Splash values, swaps the
 * title and main logo for a back-logo background when templateSix is set, and places a
 * TourSearchFragment in the content container on first creation only.
 */
package ir.Branerex.App.tour.ui;

import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ir.Branerex.App.R;
import ir.Branerex.App.ui.Splash;
import ir.Branerex.App.ui.global.MainActivity;

public class TourMainActivity extends MainActivity {

    /**
     * Result extra keys that TourLocalSearch writes and TourSearchFragment reads back.
     */
    static String EXTRA_TARGET_TYPE = "cityTargetType";
    public static String EXTRA_SELECTED_CITY = "selectedCity";
    Bundle fragmentArgs;

    TourSearchFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView title = (TextView) findViewById(R.id.activity_main_toolbar_title);
        title.setTextColor(Splash.appTextColor);
        title.setText(getString(R.string.tour));
        if (Splash.templateSix) {
            LinearLayout menu = (LinearLayout) findViewById(R.id.parent_activity_main_toolbar_menu);
            title.setVisibility(View.INVISIBLE);
            ImageView mainLogo = (ImageView) findViewById(R.id.main_logo);
            mainLogo.setVisibility(View.GONE);


            LinearLayout backLogo = (LinearLayout) findViewById(R.id.back_logo);
            backLogo.setBackground(this.getResources().getDrawable(R.drawable.back_logo, this.getTheme()));

        }

        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.activity_main_layout);
        coordinatorLayout.setBackgroundColor(Splash.appBackgroundColor);

        // A recreated activity keeps the fragment the system restored.
        if (savedInstanceState == null) {
            // replace removes whatever fragment already sits in the container before adding the
            // new one.
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

            fragment = new TourSearchFragment();
            fragment.setArguments(fragmentArgs);

            ft.replace(R.id.activity_main_content_fragment, fragment);
            ft.commit();
        }
    }
}
