/*
 * Opens the domestic bus search screen. It sets the toolbar title and colors, changes the header
 * for the templateSix layout and places a BusSearchFragment in the main content area. When the
 * launching intent carries an Offer, its JSON parameter is passed to the fragment as the jsonParam
 * argument.
 */
package ir.Branerex.App.bus.ui;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ir.Branerex.App.R;
import ir.Branerex.App.ui.Splash;
import ir.Branerex.App.ui.global.MainActivity;
import ir.Branerex.App.ui.main.Offer;

public class BusMainActivity extends MainActivity
{
	Offer offer = null;
	Bundle extras;


	BusSearchFragment busFragment;
	public static String SELECTED_CITY_KEY = "selectedCity";
	static String CITY_TARGET_TYPE_KEY = "cityTargetType";

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		TextView title = findViewById(R.id.activity_main_toolbar_title);
		title.setTextColor(Splash.appTextColor);
		title.setVisibility(View.VISIBLE);
		title.setText(getString(R.string.domestic_bus));
		// When Splash.templateSix is set, the title is hidden, the main logo is removed and back_logo
		// gets its drawable background.
		if (Splash.templateSix)
		{
			ViewGroup toolbar = findViewById(R.id.parent_activity_main_toolbar_menu);
			title.setVisibility(View.INVISIBLE);
			ImageView mainLogo = findViewById(R.id.main_logo);
			mainLogo.setVisibility(View.GONE);
			LinearLayout backLogo = findViewById(R.id.back_logo);

			Drawable d = getResources().getDrawable(R.drawable.back_logo, getTheme());
			backLogo.setBackground(d);
		}

		offer = (Offer) getIntent().getSerializableExtra("offer");
		// Without an offer, extras stays null and the fragment is created with no arguments.
		if (offer != null)
		{
			extras = new Bundle();
			extras.putString("jsonParam", offer.getJsonParam());
		}
		// coordinatorLayout is inherited from MainActivity; its background takes the app color.
		coordinatorLayout = (CoordinatorLayout) findViewById(R.id.activity_main_layout);
		coordinatorLayout.setBackgroundColor(Splash.appBackgroundColor);
		// A recreated activity keeps the fragment that its saved state brings back.
		if (savedInstanceState != null)
			return;
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

		busFragment = new BusSearchFragment();
		busFragment.setArguments(extras);
		// replace removes any fragment already in the content container before adding this one.
		transaction.replace(R.id.activity_main_content_fragment, busFragment);
		transaction.commit();
	}
}
