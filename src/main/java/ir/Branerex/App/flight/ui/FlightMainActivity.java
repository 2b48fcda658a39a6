/*
 * Shows the flight search screen in one of several layouts chosen by static flags in Splash: one
 * fragment in the content container, or a ViewPager of fragments under a SmartTabLayout bar.
 * onCreate picks the mode and, for the multi-service bar, builds and sorts the tab name list
 * tabTypes. It then calls setupViewPager, which creates the page fragments and loads them into a
 * TabFragmentAdapter. An Offer in the launching intent becomes the args Bundle that every fragment
 * created here receives. The single-fragment modes skip creating fragments when the activity is
 * recreated, while the tabbed modes rebuild the pager each time.
 */
package ir.Branerex.App.flight.ui;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ogaclejapan.smarttablayout.SmartTabLayout;

import ir.Branerex.App.R;
import ir.Branerex.App.localhotel.ui.HotelLocalFragment;
import ir.Branerex.App.bus.ui.BusSearchFragment;
import ir.Branerex.App.train.ui.TrainSearchFragment;
import ir.Branerex.App.travel_insurance.ui.TravelInsuranceFragment;
import ir.Branerex.App.tour.ui.TourSearchFragment;
import ir.Branerex.App.ui.Splash;
import ir.Branerex.App.ui.global.MainActivity;
import ir.Branerex.App.ui.main.Offer;

import java.util.ArrayList;
import java.util.List;

public class FlightMainActivity extends MainActivity {
    /**
     * Intent extra keys shared with FlightSearch, which returns the picked City and the type it
     * was opened with under these names.
     */
    public static String selectedCityKey = "selectedCity" ;
    public static String cityTargetTypeKey = "cityTargetType" ;

    /**
     * Flight page fragments. In the single-fragment and two-tab modes the Alt fields replace the
     * plain ones when Splash.templateSix is set. Only the fragments the chosen mode needs are
     * created, so the others stay null.
     */
    FlightFragment domesticFragment;
    FlightSearchFragment domesticFragmentAlt;
    FlightForeignFragment internationalFragment;
    ForeignFlightFragment internationalFragmentAlt;

    /**
     * Service fragments, created only by the templateThree branch of setupViewPager and only for
     * names present in tabTypes.
     */
    HotelLocalFragment hotelFragment;
    BusSearchFragment busFragment;
    TrainSearchFragment trainFragment;
    TravelInsuranceFragment travelInsuranceFragment;
    TourSearchFragment tourFragment;
    /**
     * Arguments given to every fragment this activity creates. It stays null when the intent has
     * no offer, so fragments then get no arguments.
     */
    Bundle args;


    /**
     * Tab names for the multi-service bar in display order. The tab provider reads entry i to
     * label page i, so this order must match the order in which setupViewPager adds pages.
     */
    ArrayList<String> tabTypes = new ArrayList<>();
    Offer offer = null;
@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    // The offer extra is optional, and only its JSON parameter is passed on to the fragments.
    offer = (Offer) getIntent().getSerializableExtra("offer");
        if (offer != null) {
            args = new Bundle();
            args.putString("jsonParam", offer.getJsonParam());
        }

        TextView toolbarTitle = (TextView) findViewById(R.id.activity_main_toolbar_title);
        toolbarTitle.setTextColor(Splash.appTextColor);
        if (Splash.templateSix) {
            toolbarTitle.setVisibility(View.INVISIBLE);
            findViewById(R.id.main_logo).setVisibility(View.GONE);
            findViewById(R.id.back_logo).setBackground(getResources().getDrawable(R.drawable.back_logo, getTheme()));
        }

        // mergeFlightTab without templateThree: a single FlightForeignFragment in the content
        // container, with no tabs.
        if (Splash.mergeFlightTab && !Splash.templateThree ){
            toolbarTitle.setVisibility(View.VISIBLE);
            toolbarTitle.setText(getString(R.string.flight));
            // A recreated activity keeps the fragment that its saved state brings back.
            if (savedInstanceState != null)
                return;
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();

            // This mode ignores Splash.flightType and always shows the international fragment,
            // using the plain class even when templateSix is set.
            internationalFragment = new FlightForeignFragment();
            internationalFragment.setArguments(args);
            fragmentTransaction.replace(R.id.activity_main_content_fragment,internationalFragment);
            fragmentTransaction.commit();

        }
        else{
            // Since the branch above already handled mergeFlightTab without templateThree, this
            // test amounts to !templateThree here.
            if(!(Splash.templateThree || (Splash.flightType == Splash.FlightType.OUT && Splash.mergeFlightTab))) {
                // ALL puts two pages, domestic then international, in the pager and hides the
                // single content container.
                if(Splash.flightType == Splash.FlightType.ALL) {
                    toolbarTitle.setVisibility(View.INVISIBLE);
                    findViewById(R.id.activity_main_content_fragment).setVisibility(View.GONE);
                    if (!Splash.templateTwo) {
                        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.activity_main_layout);
                        coordinatorLayout.setBackgroundColor(Splash.appBackgroundColor);
                    }

                    ViewPager vp = (ViewPager) findViewById(R.id.activity_main_conetent_viewpager);
                    setupViewPager(vp);

                    SmartTabLayout smartTabLayout = (SmartTabLayout) findViewById(R.id.tabs);
                    smartTabLayout.setVisibility(View.VISIBLE);
                    smartTabLayout.setDefaultTabTextColor(Splash.appTextColor);
                    smartTabLayout.setSelectedIndicatorColors(Splash.themeBackgroundColor);
                    smartTabLayout.setDividerColors(Splash.themeBackgroundColor);
                    // templateSix gives the tab bar a white background instead of the app
                    // background colour.
                    smartTabLayout.setBackgroundColor(Splash.templateSix ? Color.parseColor("#ffffff") :Splash.appBackgroundColor);
                    // Labels are chosen by position, so this assumes the exactly two pages that
                    // setupViewPager adds outside templateThree.
                    SmartTabLayout.TabProvider customTabLayout = new SmartTabLayout.TabProvider() {
                        @Override
                        public View createTabView(ViewGroup container, int position, PagerAdapter adapter) {
                            LayoutInflater inflater = LayoutInflater.from(container.getContext());
                            View tabItem = inflater.inflate(R.layout.activity_main_customtab, container, false);
                            TextView textView = (TextView) tabItem.findViewById(R.id.tab);
                            textView.setTextColor(Splash.appTextColor);
                            switch (position) {
                                case 0:
                                    textView.setTypeface(Typeface.createFromAsset(getBaseContext().getAssets(), "IRANSans.ttf"));
                                    textView.setText(getString(R.string.domestic_flight));
                                    break;

                                case 1:
                                    textView.setTypeface(Typeface.createFromAsset(getBaseContext().getAssets(), "IRANSans.ttf"));
                                    textView.setText(getString(R.string.international_flight));
                                    break;
                            }
                            return tabItem;
                        }
                    };
                    // The provider must be set before setViewPager, because that call is where
                    // SmartTabLayout builds the tab views.
                    smartTabLayout.setCustomTabView(customTabLayout);
                    smartTabLayout.setViewPager(vp);
                }
                else{
                    // IN or OUT: one fragment and no tabs. templateSix switches to the alternate
                    // fragment classes.
                    Typeface titleFont = Typeface.createFromAsset(getBaseContext().getAssets(), "IRANSans.ttf");
                    toolbarTitle.setVisibility(View.VISIBLE);
                    toolbarTitle.setText(getString(Splash.flightType == Splash.FlightType.IN ? R.string.domestic_flight :R.string.international_flight));
                    toolbarTitle.setTypeface(titleFont);
                    // A recreated activity keeps the fragment that its saved state brings back.
                    if (savedInstanceState != null)
                        return;
                    FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                    // Any flightType other than IN, not only OUT, ends up on the international
                    // fragment.
                    if (Splash.flightType == Splash.FlightType.IN) {
                        if (Splash.templateSix) {
                            domesticFragmentAlt = new FlightSearchFragment();
                        } else {
                            domesticFragment = new FlightFragment();
                        }
                    }
                    else {
                        if (Splash.templateSix) {
                            internationalFragmentAlt = new ForeignFlightFragment();
                        } else {
                            internationalFragment = new FlightForeignFragment();
                        }
                    }

                    if (Splash.templateSix) {
                        (Splash.flightType == Splash.FlightType.IN ? domesticFragmentAlt : internationalFragmentAlt).setArguments(args);
                    } else {
                        (Splash.flightType == Splash.FlightType.IN ? domesticFragment : internationalFragment).setArguments(args);
                    }

                    // The same templateSix and IN tests choose the fragment as above, so the
                    // instance committed is the one that just received args.
                    fragmentTransaction.replace(R.id.activity_main_content_fragment,
                            Splash.templateSix ? (Splash.flightType == Splash.FlightType.IN ? domesticFragmentAlt : internationalFragmentAlt) :
                                    (Splash.flightType == Splash.FlightType.IN ? domesticFragment : internationalFragment));
                    fragmentTransaction.commit();}
            }
            else{
                // Multi-service tab bar: the list starts from the names of Splash.appTypes.
                for (int i=0;i< Splash.appTypes.size();i++){
                    tabTypes.add(Splash.appTypes.get(i).name());
                }
                // ALL appends INTERNATIONAL_FLIGHT and drops FLIGHT only when mergeFlightTab is
                // set. OUT always drops FLIGHT. IN keeps the list as given.
                if (Splash.flightType == Splash.FlightType.ALL) {
                    if (Splash.mergeFlightTab)
                        tabTypes.remove("FLIGHT");
                    tabTypes.add("INTERNATIONAL_FLIGHT");
                }
                else if (Splash.flightType == Splash.FlightType.OUT){
                    tabTypes.remove("FLIGHT");
                    tabTypes.add("INTERNATIONAL_FLIGHT");
                }

                // Fixed page order. It matches the order in which setupViewPager adds pages under
                // templateThree, and that match is what keeps tab labels aligned with pages.
                String[] tabsArray = {"FLIGHT","INTERNATIONAL_FLIGHT","HOTEL", "BUS", "TRAIN", "TRAVEL_INSURANCE","TOUR"};

                // Move the enabled tabs to the front, in the fixed order of tabsArray
                for (int i = 0 ,j=0 ; i <tabsArray.length ; i++ ) {
                        // Example: [HOTEL, FLIGHT, INTERNATIONAL_FLIGHT] becomes [FLIGHT, HOTEL,
                        // INTERNATIONAL_FLIGHT] with j=1, then [FLIGHT, INTERNATIONAL_FLIGHT,
                        // HOTEL] with j=2, and HOTEL is then moved onto index 2 where it already
                        // sits. Names missing from tabsArray end up after all known ones. For a
                        // name listed twice, only its first copy is moved.
                        if (tabTypes.contains(tabsArray[i])) {
                            if (j<tabTypes.size()){
                                tabTypes.remove(tabTypes.indexOf(tabsArray[i]));
                                tabTypes.add(j, tabsArray[i]);
                                j++;

                        }


                    }
                }
                // The pager takes over the screen, so the title and the single-fragment container
                // are hidden.
                toolbarTitle.setVisibility(View.INVISIBLE);
                findViewById(R.id.activity_main_content_fragment).setVisibility(View.GONE);
                // The background is recoloured unless both templateTwo and templateFour are set.
                if (!Splash.templateTwo || !Splash.templateFour) {
                    coordinatorLayout = (CoordinatorLayout) findViewById(R.id.activity_main_layout);
                    coordinatorLayout.setBackgroundColor(Splash.appBackgroundColor);
                }

                ViewPager vp = (ViewPager) findViewById(R.id.activity_main_conetent_viewpager);
                setupViewPager(vp);

                SmartTabLayout smartTabLayout = (SmartTabLayout) findViewById(R.id.tabs);
                smartTabLayout.setVisibility(View.VISIBLE);
                smartTabLayout.setDefaultTabTextColor(Splash.appTextColor);
                smartTabLayout.setSelectedIndicatorColors(Splash.themeBackgroundColor);
                smartTabLayout.setDividerColors(Splash.themeBackgroundColor);
                smartTabLayout.setBackgroundColor(Splash.appBackgroundColor);
                // Labels come from tabTypes by position. They match the pages only because
                // tabTypes was sorted above into the order in which setupViewPager adds them.
                SmartTabLayout.TabProvider customTabLayout = new SmartTabLayout.TabProvider() {
                    @Override
                    public View createTabView(ViewGroup container, int position, PagerAdapter adapter) {
                        LayoutInflater inflater = LayoutInflater.from(container.getContext());
                        View tabItem = inflater.inflate(R.layout.activity_main_customtab, container, false);
                        TextView textView = (TextView) tabItem.findViewById(R.id.tab);
                        textView.setTextColor(Splash.appTextColor);
                        // The second colour call wins, so the tab text is drawn in tabIconColor.
                        textView.setTextColor(Splash.tabIconColor);
                        // With mergeFlightTab both flight entries share the plain flight icon;
                        // otherwise INTERNATIONAL_FLIGHT gets its own. Any unmatched name keeps
                        // the layout's default text.
                        if (Splash.mergeFlightTab) {
                            switch (tabTypes.get(position)) {
                                case "FLIGHT":
                                case "INTERNATIONAL_FLIGHT":
                                    textView.setText(getString(R.string.icons_flight));
                                    break;
                                case "BUS":
                                    textView.setText(getString(R.string.icons_bus));
                                    break;
                                case "HOTEL":
                                    textView.setText(getString(R.string.icons_hotel));
                                    break;
                                case "TRAIN":
                                    textView.setText(getString(R.string.icons_train));
                                    break;
                                case "TOUR":
                                    textView.setText(getString(R.string.icons_bus));
                                    break;
                                case "TRAVEL_INSURANCE":
                                    textView.setText(getString(R.string.icons_travelInsurance));
                                    break;
                            }
                        } else {
                            switch (tabTypes.get(position)) {
                                case "FLIGHT":
                                    textView.setText(getString(R.string.icons_flight));
                                    break;
                                case "INTERNATIONAL_FLIGHT":
                                    textView.setText(getString(R.string.icons_foreignFlight));
                                    break;
                                case "BUS":
                                    textView.setText(getString(R.string.icons_bus));
                                    break;
                                case "HOTEL":
                                    textView.setText(getString(R.string.icons_hotel));
                                    break;
                                case "TRAIN":
                                    textView.setText(getString(R.string.icons_train));
                                    break;
                                case "TOUR":
                                    textView.setText(getString(R.string.icons_bus));
                                    break;
                                case "TRAVEL_INSURANCE":
                                    textView.setText(getString(R.string.icons_travelInsurance));
                                    break;
                            }
                        }

                        return tabItem;
                    }
                };
                smartTabLayout.setCustomTabView(customTabLayout);
                smartTabLayout.setViewPager(vp);
            }
        }
    }

    /**
     * Creates the page fragments and attaches an adapter. With templateThree a fragment is made only
     * for each name present in tabTypes. Otherwise it always makes domestic then international,
     * with templateSix choosing the alternate classes.
     */
    private void setupViewPager(ViewPager vp) {
        // Fragments for names absent from tabTypes are not created and stay null. The same
        // contains checks below keep those nulls out of the adapter.
        if(Splash.templateThree) {
            if (tabTypes.contains("FLIGHT")) {
                domesticFragment = new FlightFragment();
                domesticFragment.setArguments(args);
            }
            if (tabTypes.contains("INTERNATIONAL_FLIGHT")) {
            internationalFragment = new FlightForeignFragment();
            internationalFragment.setArguments(args);
            }
            if (tabTypes.contains("HOTEL")) {
            hotelFragment = new HotelLocalFragment();
            hotelFragment.setArguments(args);
            }
            if (tabTypes.contains("BUS")) {
            busFragment = new BusSearchFragment();
            busFragment.setArguments(args);
            }
            if (tabTypes.contains("TRAIN")) {
            trainFragment = new TrainSearchFragment();
            trainFragment.setArguments(args);
            }
            if (tabTypes.contains("TRAVEL_INSURANCE")) {
            travelInsuranceFragment = new TravelInsuranceFragment();
            travelInsuranceFragment.setArguments(args);
            }
            if (tabTypes.contains("TOUR")) {
            tourFragment = new TourSearchFragment();
            tourFragment.setArguments(args);
            }
        }
        else{
            if (Splash.templateSix) {
                domesticFragmentAlt = new FlightSearchFragment();
                domesticFragmentAlt.setArguments(args);
            } else {
                domesticFragment = new FlightFragment();
                domesticFragment.setArguments(args);
            }
            if (Splash.templateSix) {
                internationalFragmentAlt = new ForeignFlightFragment();
                internationalFragmentAlt.setArguments(args);
            } else {
                internationalFragment = new FlightForeignFragment();
                internationalFragment.setArguments(args);
            }
        }
        // Pages are added in the tabsArray order. The titles passed here are not what the tabs
        // display, because both custom tab providers set their own text.
        TabFragmentAdapter adapter = new TabFragmentAdapter(getSupportFragmentManager());
        if(Splash.templateThree) {
            if (tabTypes.contains("FLIGHT")) {
                adapter.addFragment(domesticFragment, "domestic");
            }
            if (tabTypes.contains("INTERNATIONAL_FLIGHT")) {
                adapter.addFragment(internationalFragment, "international");
            }
            if (tabTypes.contains("HOTEL")) {
                adapter.addFragment(hotelFragment, "hotel");
            }
            if (tabTypes.contains("BUS")) {
                adapter.addFragment(busFragment, "bus");
            }
            if (tabTypes.contains("TRAIN")){
                adapter.addFragment(trainFragment, "train");}
            if (tabTypes.contains("TRAVEL_INSURANCE")) {
                adapter.addFragment(travelInsuranceFragment, "travelInsurance");
            }
            if (tabTypes.contains("TOUR")){
                adapter.addFragment(tourFragment, "tour");}
        }

        else {
            if (Splash.templateSix) {
                adapter.addFragment(domesticFragmentAlt, "domestic");
            } else {
                adapter.addFragment(domesticFragment, "domestic");
            }
            // Uses the same templateSix choice as when the fragments were created above.
            adapter.addFragment(Splash.templateSix ? internationalFragmentAlt : internationalFragment , "international");
        }
        // FragmentPagerAdapter calls getItem only for pages whose fragment the FragmentManager
        // does not already hold. After recreation the restored fragments, not the ones just built,
        // may be the ones shown.
        vp.setAdapter(adapter);
    }

    /**
     * Pager adapter backed by two parallel lists. addFragment stores a fragment and its title at
     * the same index, and getCount, getItem and getPageTitle all read by that index.
     */
    class TabFragmentAdapter extends FragmentPagerAdapter {

        private final List<Fragment> fragmentList = new ArrayList<>();
        private final List<String> titleList = new ArrayList<>();

        public TabFragmentAdapter(FragmentManager supportFragmentManager) {
            super(supportFragmentManager);
        }

        @Override
        public int getCount() {
            return fragmentList.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titleList.get(position);
        }

        public void addFragment(Fragment fragment, String title){
            fragmentList.add(fragment);
            titleList.add(title);
        }

        @Override
        public Fragment getItem(int position) {
            return fragmentList.get(position);
        }
    }

}
