/*
 * Builds the hotel search screen in one of two layouts, chosen by the static Splash.hotelType.
 * With HotelType.ALL it fills a ViewPager with a domestic page and an international page and links
 * a SmartTabLayout to it. For any other type it puts a single domestic or international fragment
 * into the content container. Colours and visibility come from static Splash values, and the
 * domestic fragment's class depends on Splash.templateSix. HotelPagerAdapter keeps the pages and
 * their titles in two parallel lists that addFragment appends to together.
 */
package ir.Branerex.App.hotel.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ogaclejapan.smarttablayout.SmartTabLayout;

import ir.Branerex.App.R;
import ir.Branerex.App.localhotel.ui.HotelLocalFragment;
import ir.Branerex.App.localhotel.ui.HotelLocalSearchFragment;
import ir.Branerex.App.ui.Splash;
import ir.Branerex.App.ui.global.MainActivity;

import java.util.ArrayList;
import java.util.List;

public class HotelMainActivity extends MainActivity {

	public static String SELECTED_CITY_KEY = "selectedCity";
	public static String CITY_TARGET_TYPE_KEY = "cityTargetType";

	/**
	 * Only the fragments created in the active branch of onCreate are non-null. For example, with
	 * templateSix on, localHotelFragment is never created and stays null.
	 */
	HotelLocalFragment localHotelFragment;
	HotelLocalSearchFragment localHotelSearchFragment;
	HotelSearchFragment internationalFragment;
	/**
	 * Passed to setArguments on every fragment created here, but nothing in this class assigns it,
	 * so those arguments are null.
	 */
	Bundle fragmentArgs = null;

	/**
	 * Adds exactly two pages in a fixed order: position 0 is domestic and position 1 is
	 * international. The custom tab provider in onCreate names tabs by the same positions, so the
	 * order must stay the same in both places.
	 */
	private void setupViewPager(ViewPager viewPager) {
		// Splash.templateSix decides which domestic fragment type is used. The single-fragment branch
		// of onCreate makes the same choice.
		if (Splash.templateSix) {
			localHotelSearchFragment = new HotelLocalSearchFragment();
			localHotelSearchFragment.setArguments(fragmentArgs);
		} else {
			localHotelFragment = new HotelLocalFragment();
			localHotelFragment.setArguments(fragmentArgs);
		}
		internationalFragment = new HotelSearchFragment();
		internationalFragment.setArguments(fragmentArgs);

		HotelPagerAdapter adapter = new HotelPagerAdapter(
				getSupportFragmentManager());
		adapter.addFragment(
				Splash.templateSix ? localHotelSearchFragment : localHotelFragment,
				"domestic");
		adapter.addFragment(internationalFragment, "international");
		viewPager.setAdapter(adapter);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// This class never calls setContentView, so every view looked up below must come from the
		// layout that MainActivity.onCreate sets up.
		super.onCreate(savedInstanceState);

		TextView titleView = (TextView) findViewById(R.id.activity_main_toolbar_title);
		titleView.setTextColor(Splash.appTextColor);

		// With templateSix the toolbar title and main logo are hidden, and the back_logo drawable is
		// shown in their place.
		if (Splash.templateSix) {
			LinearLayout toolbarMenu = (LinearLayout) findViewById(R.id.parent_activity_main_toolbar_menu);

			titleView.setVisibility(View.INVISIBLE);
			((ImageView) findViewById(R.id.main_logo))
					.setVisibility(View.GONE);

            ((LinearLayout) findViewById(R.id.back_logo)).setBackground(getResources()
                    .getDrawable(R.drawable.back_logo, getTheme()));
		}

		// In tabbed mode the pager replaces the single-fragment container, which is hidden so the
		// two do not overlap.
		if (Splash.hotelType == Splash.HotelType.ALL) {
			titleView.setVisibility(View.INVISIBLE);

			findViewById(R.id.activity_main_content_fragment)
					.setVisibility(View.GONE);
			// Here the shared static MainActivity.coordinatorLayout gets the background colour
			// only when templateTwo is off. The other branch sets it unconditionally.
			if (!Splash.templateTwo){
				MainActivity.coordinatorLayout = (CoordinatorLayout) findViewById(R.id.activity_main_layout);
				MainActivity.coordinatorLayout.setBackgroundColor(Splash.appBackgroundColor);
			}

			ViewPager viewPager = (ViewPager) findViewById(R.id.activity_main_conetent_viewpager);
			setupViewPager(viewPager);

			SmartTabLayout viewPagerTab = (SmartTabLayout) findViewById(R.id.tabs);
			viewPagerTab.setVisibility(View.VISIBLE);
			viewPagerTab.setDefaultTabTextColor(Splash.appTextColor);
			viewPagerTab
					.setSelectedIndicatorColors(Splash.themeBackgroundColor);
			viewPagerTab.setDividerColors(Splash.themeBackgroundColor);
			// With templateSix the tab strip is always white, whatever Splash.appBackgroundColor
			// holds.
			viewPagerTab.setBackgroundColor(Splash.templateSix ? Color.parseColor("#ffffff") : Splash.appBackgroundColor);
			// Each tab is inflated from activity_main_customtab, and its label is chosen by
			// position. Positions other than 0 and 1 keep the layout's own text, which cannot
			// happen while the adapter holds two pages.
			viewPagerTab.setCustomTabView(new SmartTabLayout.TabProvider() {
				
				@Override
				public View createTabView(ViewGroup container, int position, PagerAdapter adapter) {
					View view=LayoutInflater.from(container.getContext())
							.inflate(R.layout.activity_main_customtab,container,false);
					TextView tabTitle=(TextView) view.findViewById(R.id.tab);
					tabTitle.setTextColor(Splash.appTextColor);
					
					switch (position) {
					case 0:
						tabTitle.setText(HotelMainActivity.this.getString(R.string.local_hotel));
						
						break;
					case 1:
						tabTitle.setText(HotelMainActivity.this.getString(R.string.foreign_hotel));
						
						break;

					default:
						break;
					}
					
					return view;
				}
			});
			// SmartTabLayout builds its tabs from the pager's adapter at this call, so the adapter
			// and the custom tab provider must already be set, as they are above.
			viewPagerTab.setViewPager(viewPager);
		} else {
			// Single-type mode: the title names the one hotel type shown, except under
			// templateSix, where the title stays hidden.
			if (Splash.templateSix)
				titleView.setVisibility(View.INVISIBLE);
			else {
				titleView.setVisibility(View.VISIBLE);
				titleView.setText(getString(Splash.hotelType == Splash.HotelType.IN ?
						R.string.local_hotel : R.string.foreign_hotel));
			}
			MainActivity.coordinatorLayout = (CoordinatorLayout) findViewById(R.id.activity_main_layout);
			MainActivity.coordinatorLayout.setBackgroundColor(Splash.appBackgroundColor);

			FragmentManager fragmentManager = getSupportFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager
					.beginTransaction();

			Fragment fragment;
			// The fragment kind follows hotelType (IN means domestic, anything else international)
			// and templateSix, matching setupViewPager.
			if (Splash.hotelType == Splash.HotelType.IN) {
				if (Splash.templateSix) {
					localHotelSearchFragment = new HotelLocalSearchFragment();
					fragment = localHotelSearchFragment;
				}
				else {
					localHotelFragment = new HotelLocalFragment();
					fragment = localHotelFragment;
				}
			} else {
				internationalFragment = new HotelSearchFragment();
				fragment = internationalFragment;
			}

			fragment.setArguments(fragmentArgs);

			// This reference is always the same object as fragment above; the two conditionals
			// make the same choice.
			Fragment fragmentToShow;
			if (Splash.templateSix) {
				fragmentToShow = Splash.hotelType == Splash.HotelType.IN ?
						localHotelSearchFragment : internationalFragment;
			} else {
				fragmentToShow = Splash.hotelType == Splash.HotelType.IN ?
						localHotelFragment : internationalFragment;
			}

			// After a recreation the FragmentManager restores the fragment that was added before,
			// so a new replace is skipped. The instance created above is then configured but never
			// attached.
			if (savedInstanceState == null) {
				fragmentTransaction.replace(R.id.activity_main_content_fragment, fragmentToShow);

				fragmentTransaction.commit();
			}
		}
	}

	/**
	 * getCount is the list size, so a page exists only after addFragment. getPageTitle and getItem
	 * index the two lists directly and throw for any position that was never added.
	 */
	class HotelPagerAdapter extends FragmentPagerAdapter {

		private final List<Fragment> fragments = new ArrayList<>();
		private final List<String> titles = new ArrayList<>();

		public HotelPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			return fragments.size();
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return titles.get(position);
		}

		/**
		 * Fragment and title go in at the same index, which keeps the lists the same length; the
		 * call order sets the page position.
		 */
		public void addFragment(Fragment fragment, String title) {
			fragments.add(fragment);
			titles.add(title);
		}

		@Override
		public Fragment getItem(int position) {
			return fragments.get(position);
		}
	}
}
