/*
 * Hosts TravelInsuranceFragment inside the shared MainActivity layout, with a themed travel
 * insurance title. An optional "offer" extra is turned into fragment arguments holding its
 * jsonParam. The fragment is created and added only on a fresh start.
 */
package ir.Branerex.App.travel_insurance.ui;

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
import ir.Branerex.App.ui.main.Offer;

public class TravelInsuranceMainActivity extends MainActivity {

    public static String selectedCountryKey = "selectedCountry";

    TravelInsuranceFragment contentFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView title = (TextView) findViewById(R.id.activity_main_toolbar_title);
        title.setTextColor(Splash.appTextColor);
        title.setVisibility(View.VISIBLE);
        title.setText(getString(R.string.travel_insurance));
        // With templateSix, the title becomes INVISIBLE (so it keeps its space), the main logo is
        // removed and back_logo gets its drawable background.
        if (Splash.templateSix) {
            LinearLayout menuParent = (LinearLayout) findViewById(R.id.parent_activity_main_toolbar_menu);
            title.setVisibility(View.INVISIBLE);
            ImageView mainLogo = (ImageView) findViewById(R.id.main_logo);
            mainLogo.setVisibility(View.GONE);
            LinearLayout mainBack = (LinearLayout) findViewById(R.id.back_logo);
            mainBack.setBackground(getResources().getDrawable(R.drawable.back_logo,getTheme()));
        }
        Bundle data = null;
        // data stays null unless an offer extra is present, in which case it holds only the
        // offer's "jsonParam" string.
        Offer offer = (Offer) getIntent().getSerializableExtra("offer");
        if (offer != null) {
            data = new Bundle();
            data.putString("jsonParam", offer.getJsonParam());
        }
        // Assigns the inherited coordinatorLayout field before the early return, so restored
        // instances also get the background color.
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.activity_main_layout);
        coordinatorLayout.setBackgroundColor(Splash.appBackgroundColor);
        // A recreated activity keeps the fragment that its saved state brings back.
        if (savedInstanceState != null)
            return;
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        contentFragment = new TravelInsuranceFragment();
        // contentFragment.setArguments receives data even when it is null.
        contentFragment.setArguments(data);
        // replace swaps whatever fragment is in activity_main_content_fragment for the new one.
        transaction.replace(R.id.activity_main_content_fragment, contentFragment);
        transaction.commit();
    }
}
