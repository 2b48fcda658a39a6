/*
 * Builds the home screen by choosing one of several layouts from the Splash template flags, then
 * wiring the toolbar, drawer and notifications icons and a menu of the enabled service types.
 * templateOne and templateFive also call fetchHomeData. Its HomeDataCallback parses the server
 * response into static Splash lists on a background thread and posts UiUpdateRunnable, which calls
 * setupSections on the UI thread to fill the banner and destination rows. templateSix instead
 * calls setupSections at once on lists already held in Splash, and shows magazines rather than
 * destinations. Menu taps are passed on to the host activity.
 */
package ir.Branerex.App.ui.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import ir.Branerex.App.R;
import ir.Branerex.App.login.LoginActivity;
import ir.Branerex.App.notification.NotificationsListActivity;
import ir.Branerex.App.ui.Splash;
import ir.Branerex.App.ui.global.MainActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each MenuAdapter created here gets this fragment as its MenuItemListener, so service taps come
 * back through onAppTypeSelected.
 */
public class HomeFragment extends Fragment implements MenuAdapter.MenuItemListener {

    /**
     * Assigned only in the provider-specific templateTwo path and in templateSix; it stays null in every
     * other layout.
     */
    private TextView tripTitlePersianName ;
    @Override
    public void onAttach(Context context) {
        // The context must be a FragmentActivity; any other context type throws ClassCastException
        // here, before super.onAttach runs.
        android.support.v4.app.FragmentActivity hostActivity = (android.support.v4.app.FragmentActivity) context;
        super.onAttach(context);
    }

    /**
     * Inflates one layout chosen by the Splash template flags and fills the service menu. It wires
     * the toolbar and shortcut icons, and for templateOne and templateFive it starts the
     * asynchronous home-data request. The returned view is the one later handed to setupSections,
     * so those layouts must contain the section list ids that setupSections looks up.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view;

        // The flags are tested in the order templateOne, templateTwo, templateFour, templateFive,
        // templateSix, and the first true one wins. If templateTwo and templateSix were both true,
        // fragment_services_selection_new1 would be inflated and handled by the templateTwo branch
        // below. With no flag set, the plain fragment_services_selection layout is used.
        if (Splash.templateOne) {
            view = inflater.inflate(R.layout.fragment_services_selection_new, container, false);
        } else if (Splash.templateTwo) {
            view = inflater.inflate(R.layout.fragment_services_selection_new1, container, false);
        } else if (Splash.templateFour){
            view = inflater.inflate(R.layout.fragment_services_selection_new3, container, false);
        } else if(Splash.templateFive){
            view = inflater.inflate(R.layout.fragment_services_selection_new4, container, false);
        } else if(Splash.templateSix){
            view = inflater.inflate(R.layout.fragment_services_selection_new5, container, false);
        }
        else {
            view = inflater.inflate(R.layout.fragment_services_selection, container, false);
        }
        // The menu lists service types in a fixed order (FLIGHT, HOTEL, TRAIN, BUS, TOUR,
        // TRAVEL_INSURANCE, CUSTOM_TAB), whatever order Splash.appTypes holds them in, and each
        // appears at most once. For example, appTypes holding BUS and FLIGHT gives [FLIGHT, BUS],
        // and an empty appTypes gives an empty menu. Any other AppType value is not added.
        ArrayList<Splash.AppType> typeOfService = new ArrayList<Splash.AppType>();
        if(Splash.appTypes.contains(Splash.AppType.FLIGHT)){
            typeOfService.add(Splash.AppType.FLIGHT);
        }
        if(Splash.appTypes.contains(Splash.AppType.HOTEL)){
            typeOfService.add(Splash.AppType.HOTEL);
        }

        if(Splash.appTypes.contains(Splash.AppType.TRAIN)){
            typeOfService.add(Splash.AppType.TRAIN);
        }

        if(Splash.appTypes.contains(Splash.AppType.BUS)){
            typeOfService.add(Splash.AppType.BUS);
        }

        if(Splash.appTypes.contains(Splash.AppType.TOUR)){
            typeOfService.add(Splash.AppType.TOUR);
        }

        if(Splash.appTypes.contains(Splash.AppType.TRAVEL_INSURANCE)){
            typeOfService.add(Splash.AppType.TRAVEL_INSURANCE);
        }
        if(Splash.appTypes.contains(Splash.AppType.CUSTOM_TAB)){
            typeOfService.add(Splash.AppType.CUSTOM_TAB);
        }

        // Only templateOne falls through to the request at the end of this method. Every other branch
        // returns on its own: templateTwo, templateFour and the plain layout never fetch home data,
        // templateFive fetches inside its branch, and templateSix only reads lists already stored in
        // Splash.
        if (!Splash.templateOne) {
            if(Splash.templateTwo) {
                ViewGroup.MarginLayoutParams menuLayoutParams = (ViewGroup.MarginLayoutParams) ((RecyclerView) view.findViewById(R.id.menu_recycler_view_1)).getLayoutParams();
                AppBarLayout appBarLayout = (AppBarLayout) view.findViewById(R.id.collapsing_toolbar_appbarlayout_1);

                // setSupportActionBar makes this layout's toolbar the activity's action bar, and
                // its title is hidden so only the layout's own views show. The host must be an
                // AppCompatActivity or the cast throws.
                Toolbar toolbar = (Toolbar) view.findViewById(R.id.collapsing_toolbar_1);
                ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
                ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayShowTitleEnabled(false);
                final ImageView mainMenuButton = (ImageView) view.findViewById(R.id.main_menu_1);
                mainMenuButton.setClickable(true);
                // The menu icon opens the navigation drawer through MainActivity.openDrawer, so
                // the host must be a MainActivity at click time.
                mainMenuButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((MainActivity) getActivity()).openDrawer();
                    }
                });

                ImageView tripMessage = (ImageView) view.findViewById(R.id.trip_message);
                tripMessage.setClickable(true);
                // Opens NotificationsListActivity. Calling overridePendingTransition right after
                // startActivity applies the slide-in-from-right animation to that transition.
                tripMessage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getActivity(), NotificationsListActivity.class);
                        startActivity(intent);
                        getActivity().overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
                    }
                });
                // Animated backgrounds are used only when the provider_code string resource equals
                // one specific code. In that path, trip_title_persian_name is also hidden. Any
                // other code gets the static background_trip image in the else branch.
                if(getContext().getString(R.string.provider_code).equals("FLYMALEK")) {
                    AnimationDrawable animation = new AnimationDrawable();
                    tripTitlePersianName = (TextView) view.findViewById(R.id.trip_title_persian_name);
                    tripTitlePersianName.setVisibility(View.GONE);
                    Random rand = new Random();
                    // nextInt(6) returns 0 to 5, picking one of the six cases below with equal
                    // chance.
                    int indexOfDrawable = rand.nextInt(6);
                    // Every case adds all six background images once, each shown for 60000 ms. The
                    // cases differ in which image comes first and in the order after it; for
                    // example, case 3 starts at background_trip3. One full pass lasts 6 × 60 s, or
                    // 6 minutes.
                    switch (indexOfDrawable){
                        case 0 :
                            animation.addFrame(getResources().getDrawable(R.drawable.background_trip), 60000);
                            animation.addFrame(getResources().getDrawable(R.drawable.background_trip1), 60000);
                            animation.addFrame(getResources().getDrawable(R.drawable.background_trip5), 60000);
                            animation.addFrame(getResources().getDrawable(R.drawable.background_trip3), 60000);
                            animation.addFrame(getResources().getDrawable(R.drawable.background_trip2), 60000);
                            animation.addFrame(getResources().getDrawable(R.drawable.background_trip4), 60000);
                            break;
                        case 1 :
                            animation.addFrame(getResources().getDrawable(R.drawable.background_trip1), 60000);
                            animation.addFrame(getResources().getDrawable(R.drawable.background_trip3), 60000);
                            animation.addFrame(getResources().getDrawable(R.drawable.background_trip5), 60000);
                            animation.addFrame(getResources().getDrawable(R.drawable.background_trip4), 60000);
                            animation.addFrame(getResources().getDrawable(R.drawable.background_trip2), 60000);
                            animation.addFrame(getResources().getDrawable(R.drawable.background_trip), 60000);
                            break;
                        case 2 :
                            animation.addFrame(getResources().getDrawable(R.drawable.background_trip2), 60000);
                            animation.addFrame(getResources().getDrawable(R.drawable.background_trip5), 60000);
                            animation.addFrame(getResources().getDrawable(R.drawable.background_trip3), 60000);
                            animation.addFrame(getResources().getDrawable(R.drawable.background_trip4), 60000);
                            animation.addFrame(getResources().getDrawable(R.drawable.background_trip), 60000);
                            animation.addFrame(getResources().getDrawable(R.drawable.background_trip1), 60000);
                            break;
                        case 3 :
                            animation.addFrame(getResources().getDrawable(R.drawable.background_trip3), 60000);
                            animation.addFrame(getResources().getDrawable(R.drawable.background_trip4), 60000);
                            animation.addFrame(getResources().getDrawable(R.drawable.background_trip5), 60000);
                            animation.addFrame(getResources().getDrawable(R.drawable.background_trip), 60000);
                            animation.addFrame(getResources().getDrawable(R.drawable.background_trip1), 60000);
                            animation.addFrame(getResources().getDrawable(R.drawable.background_trip2), 60000);
                            break;
                        case 4 :
                            animation.addFrame(getResources().getDrawable(R.drawable.background_trip4), 60000);
                            animation.addFrame(getResources().getDrawable(R.drawable.background_trip5), 60000);
                            animation.addFrame(getResources().getDrawable(R.drawable.background_trip), 60000);
                            animation.addFrame(getResources().getDrawable(R.drawable.background_trip1), 60000);
                            animation.addFrame(getResources().getDrawable(R.drawable.background_trip2), 60000);
                            animation.addFrame(getResources().getDrawable(R.drawable.background_trip3), 60000);
                            break;
                        case 5 :
                            animation.addFrame(getResources().getDrawable(R.drawable.background_trip5), 60000);
                            animation.addFrame(getResources().getDrawable(R.drawable.background_trip), 60000);
                            animation.addFrame(getResources().getDrawable(R.drawable.background_trip1), 60000);
                            animation.addFrame(getResources().getDrawable(R.drawable.background_trip2), 60000);
                            animation.addFrame(getResources().getDrawable(R.drawable.background_trip3), 60000);
                            animation.addFrame(getResources().getDrawable(R.drawable.background_trip4), 60000);
                            break;

                    }
                    // The animation is not one-shot, so after the sixth frame it returns to the
                    // first and keeps cycling.
                    animation.setOneShot(false);

                    ((ImageView) view.findViewById(R.id.collapsing_toolbar_image_view_1)).setBackgroundDrawable(animation);
                    // The animation is set as the view's background, not its image, and start()
                    // begins the frame cycle at once.
                    animation.start();
                }
                else {
                    ((ImageView) view.findViewById(R.id.collapsing_toolbar_image_view_1)).setImageResource(R.drawable.background_trip);
                }

                RecyclerView recyclerViewC = (RecyclerView) view.findViewById(R.id.menu_recycler_view_1);
                recyclerViewC.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, true));
                // The GridLayoutManager set last is the one in effect: two columns filled row by
                // row. Five service types therefore take three rows, with the last row holding one
                // item.
                recyclerViewC.setLayoutManager(new GridLayoutManager(getActivity(), 2));
                MenuAdapter mAdapter = new MenuAdapter(view.getContext(), typeOfService, false, this);
                recyclerViewC.setAdapter(mAdapter);
                // templateTwo returns here without calling fetchHomeData or setupSections, so its
                // layout shows only the menu.
                return view;
            }
            else if(Splash.templateFour) {
                ViewGroup.MarginLayoutParams menuLayoutParams = (ViewGroup.MarginLayoutParams) ((RecyclerView) view.findViewById(R.id.menu_recycler_view_3)).getLayoutParams();
                AppBarLayout appBarLayout = (AppBarLayout) view.findViewById(R.id.collapsing_toolbar_appbarlayout_3);
                // Toolbar setup matches templateTwo: this layout's toolbar becomes the support
                // action bar with its title hidden, which again needs an AppCompatActivity host.
                Toolbar toolbar = (Toolbar) view.findViewById(R.id.collapsing_toolbar_3);
                ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
                ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayShowTitleEnabled(false);
                final ImageView mainMenuButton = (ImageView) view.findViewById(R.id.main_menu_3);
                mainMenuButton.setClickable(true);
                mainMenuButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((MainActivity) getActivity()).openDrawer();
                    }
                });

                ImageView tripMessage = (ImageView) view.findViewById(R.id.trip_message);
                tripMessage.setClickable(true);
                tripMessage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getActivity(), NotificationsListActivity.class);
                        startActivity(intent);
                        getActivity().overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
                    }
                });
                // The register, notifications and airport rows and the header image are wired only
                // when the provider_code resource equals one specific code. With any other code,
                // none of these rows gets a listener or text here.
                if(getContext().getString(R.string.provider_code).equals("BRANEREX")) {
                    LinearLayout registerView = (LinearLayout) view.findViewById(R.id.fragment_new_theme3_register_view);
                    TextView register_textView = (TextView)view.findViewById(R.id.new_theme3_register);
                    // When Splash.firstLaunch is true, the row shows the user's full name and
                    // is not clickable. Otherwise it shows the login text and opens LoginActivity
                    // on tap.
                    boolean isUserLogin = Splash.firstLaunch;
                    register_textView.setVisibility(View.VISIBLE);
                    if(isUserLogin){
                        registerView.setClickable(false);
                        // The first and last name are joined by one space: "A" and "B" give
                        // "A B". Locale.ENGLISH keeps the formatting independent of the device
                        // locale.
                        register_textView.setText(String.format(Locale.ENGLISH, "%s %s", Splash.userFirstName, Splash.userLastName));
                    }
                    else {
                        register_textView.setText(R.string.login_register);
                        registerView.setClickable(true);
                        registerView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                                Intent intent = new Intent(getActivity(), LoginActivity.class);
                                startActivity(intent);
                                getActivity().overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);

                            }
                        });
                    }

                    // The notifications row opens the same NotificationsListActivity screen as the
                    // trip_message icon above, with the same slide animation.
                    LinearLayout notificationView = (LinearLayout) view.findViewById(R.id.fragment_new_theme3_notifications_view);
                    notificationView.setClickable(true);
                    notificationView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            Intent intent = new Intent(getActivity(), NotificationsListActivity.class);
                            startActivity(intent);
                            getActivity().overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);

                        }
                    });
                    LinearLayout airport = (LinearLayout) view.findViewById(R.id.fragment_new_theme3_airport_informations_view);
                    airport.setClickable(true);
                    // The activity is read once while the view is built and captured for the
                    // toast. A tap on the airport row shows only a fixed short toast.
                    final Activity activity = getActivity();
                    airport.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Toast.makeText(activity, "Coming Soon", Toast.LENGTH_SHORT).show();
                        }
                    });

                    ((ImageView) view.findViewById(R.id.collapsing_toolbar_image_view_3)).setImageResource(R.drawable.background_trip);
                }

                RecyclerView recyclerViewC = (RecyclerView) view.findViewById(R.id.menu_recycler_view_3);
                recyclerViewC.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, true));
                // As in templateTwo, the two-column grid set last is the manager the menu uses.
                recyclerViewC.setLayoutManager(new GridLayoutManager(getActivity(), 2));
                MenuAdapter mAdapter = new MenuAdapter(view.getContext(), typeOfService, false, this);
                recyclerViewC.setAdapter(mAdapter);
                // templateFour also returns without any home-data request, so its sections are
                // never filled.
                return view;
            }
            else if(Splash.templateFive) {
                final RecyclerView mRecyclerView = (RecyclerView) view.findViewById(R.id.menu_recycler_view_4);
                // The params object is fetched once and captured by the listener below, which
                // edits this same object on each app bar state change.
                final ViewGroup.MarginLayoutParams mRecyclerViewLayoutParams = (ViewGroup.MarginLayoutParams) mRecyclerView.getLayoutParams();
                final AppBarLayout appBarLayout = (AppBarLayout) view.findViewById(R.id.collapsing_toolbar_appbarlayout_4);
                appBarLayout.addOnOffsetChangedListener(new AppBarStateChangeListener() {
                    @Override
                    public void onStateChanged(AppBarLayout appBarLayout, State state) {
                        if (state == State.COLLAPSED) {
                            // applyDimension converts -25 dp to pixels using the screen density,
                            // and the int cast drops the fraction. At density 2.0 the top margin
                            // is -50 px; at 2.75 it is -68.75, truncated to -68. The negative
                            // margin moves the menu list up by that amount.
                            final int newMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, -25, getResources().getDisplayMetrics());
                            mRecyclerViewLayoutParams.setMargins(0, newMargin, 0, 0);
                        } else {
                            mRecyclerViewLayoutParams.setMargins(0, 0, 0, 0);
                        }
                        // The params are changed in place. Passing them back through
                        // setLayoutParams makes the list lay out again with the new margin.
                        mRecyclerView.setLayoutParams(mRecyclerViewLayoutParams);
                    }

                });

                final ProgressBar progress = (ProgressBar) view.findViewById(R.id.progresbar1);
                progress.setVisibility(View.VISIBLE);
                // The spinner is shown before the load starts and is hidden only from onSuccess();
                // onError() leaves it visible.
                Picasso.with(getContext()).load(Splash.pilapilaUrl1).into((ImageView) view.findViewById(R.id.pilapila1), new com.squareup.picasso.Callback() {
                    @Override
                    public void onError() {

                    }

                    @Override
                    public void onSuccess() {
                        progress.setVisibility(View.GONE);
                    }
                });
                ((ImageView)view.findViewById(R.id.pilapila1)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Tapping the first image opens a fixed web address through ACTION_VIEW.
                        // startActivity throws ActivityNotFoundException if no installed app can
                        // handle it.
                        final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://partner-agency.example/about-us/"));
                        startActivity(intent);
                    }
                });
                // The second image follows the same spinner rule as the first: progresbar2 is
                // hidden only when Splash.pilapilaUrl2 loads successfully. This image gets no
                // click listener.
                final ProgressBar progress2 = (ProgressBar) view.findViewById(R.id.progresbar2);
                progress2.setVisibility(View.VISIBLE);
                Picasso.with(getContext()).load(Splash.pilapilaUrl2).into((ImageView) view.findViewById(R.id.pilapila2), new com.squareup.picasso.Callback() {
                    @Override
                    public void onError() {

                    }

                    @Override
                    public void onSuccess() {
                        progress2.setVisibility(View.GONE);
                    }
                });
                final ImageView mainMenuButton = (ImageView) view.findViewById(R.id.main_menu_4);
                mainMenuButton.setClickable(true);
                mainMenuButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((MainActivity) getActivity()).openDrawer();
                    }
                });

                // This layout uses its own trip_message_4 id, while the templateOne, templateTwo,
                // templateFour and templateSix paths look up trip_message.
                ImageView tripMessage = (ImageView) view.findViewById(R.id.trip_message_4);
                tripMessage.setClickable(true);
                tripMessage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getActivity(), NotificationsListActivity.class);
                        startActivity(intent);
                        getActivity().overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
                    }
                });

                ((ImageView) view.findViewById(R.id.collapsing_toolbar_image_view_4)).setImageResource(R.drawable.background_trip);
                RecyclerView menuRecyclerView;
                menuRecyclerView = (RecyclerView) view.findViewById(R.id.menu_recycler_view_4);
                MenuAdapter menuAdapter = new MenuAdapter(view.getContext(), typeOfService, false, this);
                // A horizontal, non-reversed LinearLayoutManager shows the service types as one
                // scrolling row, in the fixed order built above.
                LinearLayoutManager menuLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
                menuRecyclerView.setLayoutManager(menuLayoutManager);
                menuRecyclerView.setAdapter(menuAdapter);
                // Starts the request, then falls out of the if-chain to the shared return below.
                // setupSections fills this view later, from HomeDataCallback through
                // UiUpdateRunnable.
                fetchHomeData(view);
            }else if(Splash.templateSix){
                final RecyclerView mRecyclerView = (RecyclerView) view.findViewById(R.id.menu_recycler_view_5);
                final ViewGroup.MarginLayoutParams mRecyclerViewLayoutParams = (ViewGroup.MarginLayoutParams) mRecyclerView.getLayoutParams();
                final AppBarLayout appBarLayout = (AppBarLayout) view.findViewById(R.id.collapsing_toolbar_appbarlayout_5);

                tripTitlePersianName = (TextView) view.findViewById(R.id.trip_title_persian_name_5);
                tripTitlePersianName.setVisibility(View.GONE);
                Toolbar toolbar = (Toolbar) view.findViewById(R.id.collapsing_toolbar_5);
                ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
                ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayShowTitleEnabled(false);
                final ImageView mainMenuButton = (ImageView) view.findViewById(R.id.main_menu_5);
                mainMenuButton.setClickable(true);
                mainMenuButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((MainActivity) getActivity()).openDrawer();
                    }
                });

                ImageView tripMessage = (ImageView) view.findViewById(R.id.trip_message);
                tripMessage.setClickable(true);
                tripMessage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getActivity(), NotificationsListActivity.class);
                        startActivity(intent);
                        getActivity().overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
                    }
                });

                ((ImageView) view.findViewById(R.id.collapsing_toolbar_image_view_5)).setImageResource(R.drawable.background_trip);
                RecyclerView menuRecyclerView;
                menuRecyclerView = (RecyclerView) view.findViewById(R.id.menu_recycler_view_5);
                MenuAdapter menuAdapter = new MenuAdapter(view.getContext(), typeOfService, false, this);
                // Same single horizontal menu row as templateFive.
                LinearLayoutManager menuLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
                menuRecyclerView.setLayoutManager(menuLayoutManager);
                menuRecyclerView.setAdapter(menuAdapter);
                // setupSections runs synchronously here, so the banner and magazine rows are
                // filled before the view is returned.
                setupSections(view);
            }
            else {
                // The plain layout has a single vertical list of service types, with no toolbar,
                // header image or home sections.
                MenuAdapter menuAdapter = new MenuAdapter(view.getContext(), typeOfService, false, this);
                RecyclerView mRecyclerView = (RecyclerView) view.findViewById(R.id.fragment_choose_app_recycler);
                // setHasFixedSize tells the list that its own size does not change with adapter
                // content, so item changes need not resize the list itself.
                mRecyclerView.setHasFixedSize(true);
                LinearLayoutManager mLayoutManager = new LinearLayoutManager(view.getContext());
                // setPadding takes pixels, so the bottom padding is 40 px, not 40 dp; on a density
                // 2.0 screen it looks like 20 dp.
                mRecyclerView.setPadding(0, 0, 0, 40);
                mRecyclerView.setNestedScrollingEnabled(true);

                // The overscroll edge effect is shown only when the content is taller than the
                // list and can actually scroll.
                mRecyclerView.setOverScrollMode(RecyclerView.OVER_SCROLL_IF_CONTENT_SCROLLS);
                mRecyclerView.setLayoutManager(mLayoutManager);
                mRecyclerView.setItemAnimator(new DefaultItemAnimator());
                mRecyclerView.setAdapter(menuAdapter);
            }
            // Shared return for templateFive, templateSix and the plain layout; templateTwo and
            // templateFour have already returned.
            return view;
        } else {

            // templateOne layout: a collapsing app bar over a horizontal service menu. Its home
            // sections are filled after the fetchHomeData call at the end of the method.
            final RecyclerView mRecyclerView = (RecyclerView) view.findViewById(R.id.menu_recycler_view);
            final ViewGroup.MarginLayoutParams mRecyclerViewLayoutParams = (ViewGroup.MarginLayoutParams) mRecyclerView.getLayoutParams();

            AppBarLayout appBarLayout = (AppBarLayout) view.findViewById(R.id.collapsing_toolbar_appbarlayout);


            appBarLayout.addOnOffsetChangedListener(new AppBarStateChangeListener() {
                @Override
                public void onStateChanged(AppBarLayout appBarLayout, State state) {
                    if (state == State.COLLAPSED) {
                        // Same margin rule as the templateFive layout: -25 dp when collapsed, 0 in
                        // every other state.
                        final int newMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, -25, getResources().getDisplayMetrics());
                        mRecyclerViewLayoutParams.setMargins(0, newMargin, 0, 0);
                    } else {
                        mRecyclerViewLayoutParams.setMargins(0, 0, 0, 0);
                    }
                    mRecyclerView.setLayoutParams(mRecyclerViewLayoutParams);
                }
            });
            // The templateOne layout uses the unsuffixed ids (collapsing_toolbar, main_menu,
            // menu_recycler_view) for the same toolbar, drawer and menu setup as the numbered
            // layouts.
            Toolbar toolbar = (Toolbar) view.findViewById(R.id.collapsing_toolbar);
            ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
            ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayShowTitleEnabled(false);
            final ImageView mainMenuButton = (ImageView) view.findViewById(R.id.main_menu);
            mainMenuButton.setClickable(true);
            mainMenuButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((MainActivity) getActivity()).openDrawer();
                }
            });

            ImageView tripMessage = (ImageView) view.findViewById(R.id.trip_message);
            tripMessage.setClickable(true);
            tripMessage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), NotificationsListActivity.class);
                    startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
                }
            });

            ((ImageView) view.findViewById(R.id.collapsing_toolbar_image_view)).setImageResource(R.drawable.background_trip);
            RecyclerView menuRecyclerView;
            menuRecyclerView = (RecyclerView) view.findViewById(R.id.menu_recycler_view);
            MenuAdapter menuAdapter = new MenuAdapter(view.getContext(), typeOfService, false, this);
            LinearLayoutManager menuLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
            menuRecyclerView.setLayoutManager(menuLayoutManager);
            menuRecyclerView.setAdapter(menuAdapter);
        }
        // Only the templateOne path reaches this call. The request runs in the background, and
        // this method returns the view before any data arrives.
        fetchHomeData(view);
        return view;
    }
    /**
     * Builds one Deal per element of the top-level "banners" array, taking image_url and title
     * from the element and link from its nested param object. getString and getJSONObject throw on
     * a missing key, so one incomplete element fails the whole parse rather than being skipped. An
     * empty array gives an empty list.
     */
    ArrayList<Deal> parseBanners(String data) throws JSONException {

        ArrayList<Deal> banners = new ArrayList<>();
        // The full response text is parsed here, and parseOffers and parseMagazines each parse it
        // again, so one response is read three times. Data that is not a JSON object, or that
        // lacks "banners", throws JSONException.
        JSONArray banners_json = (new JSONObject(data)).getJSONArray("banners");
        for (int i = 0; i < banners_json.length(); ++ i) {
            JSONObject banner_obj = banners_json.getJSONObject(i);
            JSONObject banner_obj_param = banner_obj.getJSONObject("param");
            Deal deal = new Deal();
            deal.setImageUrl(banner_obj.getString("image_url"));
            deal.setLink(banner_obj_param.getString("link"));
            deal.setTitle(banner_obj.getString("title"));
            banners.add(deal);
        }
        return banners;
    }
    /**
     * Builds one Offer per element of "offers", reading type, image_url and title as strings and
     * keeping param whole. For example, an element with type "t" and param {"link":"l"} gives an
     * Offer with type t and jsonParam {"link":"l"}.
     */
    ArrayList<Offer> parseOffers(String data) throws JSONException {

        ArrayList<Offer> offers = new ArrayList<>();
        JSONArray offers_json = (new JSONObject(data)).getJSONArray("offers");
        for (int i = 0; i < offers_json.length(); ++ i) {
            JSONObject offer_obj = offers_json.getJSONObject(i);
            Offer offer = new Offer();
            offer.setType(offer_obj.getString("type"));
            offer.setImageUrl(offer_obj.getString("image_url"));
            offer.setTitle(offer_obj.getString("title"));
            // param is stored as its JSON text rather than read into fields, so its keys can
            // differ between offer types. getJSONObject still requires it to be an object.
            offer.setJsonParam(offer_obj.getJSONObject("param").toString());
            offers.add(offer);
        }
        return offers;
    }
    /**
     * Uses the same element shape as parseBanners, read from the "magazines" array into Magazine
     * objects: image_url and title at the top level, link inside param.
     */
    ArrayList<Magazine> parseMagazines(String data) throws JSONException {

        ArrayList<Magazine> magazines = new ArrayList<>();
        JSONArray magzines_json = (new JSONObject(data)).getJSONArray("magazines");
        for (int i = 0; i < magzines_json.length(); ++ i) {
            JSONObject magazine_obj = magzines_json.getJSONObject(i);
            JSONObject magazine_obj_param = magazine_obj.getJSONObject("param");
            Magazine magazine = new Magazine();
            magazine.setImageUrl(magazine_obj.getString("image_url"));
            magazine.setLink(magazine_obj_param.getString("link"));
            magazine.setTitle(magazine_obj.getString("title"));
            magazines.add(magazine);
        }
        return magazines;
    }
    /**
     * Builds a new OkHttpClient on each call and sends an authenticated GET for this provider's
     * home data. HomeDataCallback handles the response off the main thread and keeps this fragment
     * and the given view. The fragment must be attached, since getContext() supplies the resources
     * and the URL.
     */
    void fetchHomeData(View view) {
        final OkHttpClient.Builder httpBuilder = new OkHttpClient.Builder();
        // Connecting may take up to 100 seconds. A read timeout of 0 means OkHttp waits for
        // response data with no time limit.
        httpBuilder.connectTimeout(100L, TimeUnit.SECONDS);
        httpBuilder.readTimeout(0L, TimeUnit.SECONDS);
        final OkHttpClient httpClient = httpBuilder.build();
        // base_v3_url is a format string whose argument is the path
        // "front/<provider_code>/android"; with provider_code "X", the argument is
        // "front/X/android".
        final String api_url = getContext().getResources().getString(R.string.base_v3_url, String.format(Locale.ENGLISH, "front/%s/android", getContext().getResources().getString(R.string.provider_code)));
        final Request.Builder builder = new Request.Builder();
        builder.url(api_url);
        builder.get();
        // Splash.addRequestHeaders adds headers to the builder using the context and
        // Splash.authToken. It must run before build(), because a built OkHttp Request cannot be
        // changed.
        Splash.addRequestHeaders(getContext(), Splash.authToken, builder);
        final Request request = builder.build();
        try {
            // enqueue returns at once, and the callback runs on an OkHttp background thread. An
            // exception thrown while enqueueing is printed, and the screen keeps whatever sections
            // it already has.
            httpClient.newCall(request).enqueue(new HomeDataCallback(HomeFragment.this, view));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Each MenuAdapter built in onCreateView receives this fragment as its listener; the selected
     * type is passed on unchanged to the host activity.
     */
    @Override
    public void onAppTypeSelected(Splash.AppType appType) {
        // The host must implement MenuAdapter.MenuItemListener, or the cast throws. When
        // getActivity() is null, the selection is dropped.
        if (getActivity() != null) //noinspection ConstantConditions
        ((MenuAdapter.MenuItemListener)getActivity()).onAppTypeSelected(appType);
    }
    /**
     * Banners always come from Splash.bannerOffers. templateSix adds magazines, and any other layout
     * adds destinations. Only the lists held in Splash are read, so this can run again whenever
     * they change.
     */
    void setupSections(View view) {
        if (!Splash.templateSix) {
            populateBanners(view, Splash.bannerOffers);
            populateDestinations(view, Splash.offers);
        } else {
            populateBanners(view, Splash.bannerOffers);
            populateMagazines(view, Splash.magazines);
        }
    }
    /**
     * Shows the given offers in dests_recycler_view through an OfferAdapter. It is reached from
     * setupSections for templateOne and templateFive, whose layouts must contain that view id or
     * findViewById returns null.
     */
    private void populateDestinations(View view, List<Offer> items) {
        final RecyclerView dests_recycler_view = (RecyclerView) view.findViewById(R.id.dests_recycler_view);
        final OfferAdapter adapter = new OfferAdapter(getActivity(), items);

        // templateFive shows destinations as a two-column grid; other layouts use a single
        // top-to-bottom list.
        if (Splash.templateFive) {
            dests_recycler_view.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, true));
            // The grid set last is the one in effect: two columns, so seven offers fill four rows,
            // with one item in the last row.
            dests_recycler_view.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        } else {
            dests_recycler_view.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        }

        dests_recycler_view.setAdapter(adapter);
        // With nested scrolling off, the list sends no nested-scroll events to parents such as the
        // collapsing app bar.
        dests_recycler_view.setNestedScrollingEnabled(false);
    }
    /**
     * Shows the deals in a horizontal deals_recycler_view through a DealAdapter. A
     * LinearSnapHelper makes a fling settle with one item centered. Every layout that runs
     * setupSections must contain deals_recycler_view.
     */
    private void populateBanners(View view, final List<Deal> deals) {
        final RecyclerView deals_recycler_view  = (RecyclerView) view.findViewById(R.id.deals_recycler_view);
        final DealAdapter adapter               = new DealAdapter(getActivity(), deals);

        deals_recycler_view.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        // Requests position Integer.MAX_VALUE / 2, which is 1073741823, so the row can start far
        // from both ends when the adapter reports that many items.
        deals_recycler_view.getLayoutManager().scrollToPosition(Integer.MAX_VALUE / 2);
        // LinearSnapHelper.attachToRecyclerView throws IllegalStateException when the RecyclerView
        // already has an OnFlingListener. Clearing it first keeps a repeated setupSections call on
        // the same view from failing on the listener the earlier snap helper left.
        deals_recycler_view.setOnFlingListener(null);
        deals_recycler_view.setNestedScrollingEnabled(false);

        final LinearSnapHelper snapHelper = new LinearSnapHelper();
        snapHelper.attachToRecyclerView(deals_recycler_view);

        // The adapter is attached last, after the layout manager and snap helper are in place. A
        // repeated call replaces the previous adapter with one built from the new list.
        deals_recycler_view.setAdapter(adapter);
    }
    /**
     * Works like populateBanners for templateSix: the magazines go into a horizontal, snapping
     * magazine_recycler_view through a MagazineAdapter.
     */
    private void populateMagazines(View view, final List<Magazine> magazines) {
        final RecyclerView magazine_recycler_view  = (RecyclerView) view.findViewById(R.id.magazine_recycler_view);
        final MagazineAdapter adapter           = new MagazineAdapter(getActivity(), magazines);

        magazine_recycler_view.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));

        // Same midpoint start as the banner row: position 1073741823, which is Integer.MAX_VALUE /
        // 2.
        magazine_recycler_view.getLayoutManager().scrollToPosition(Integer.MAX_VALUE / 2);

        // Clear any fling listener before the snap helper is attached.
        magazine_recycler_view.setOnFlingListener(null);
        magazine_recycler_view.setNestedScrollingEnabled(false);

        final LinearSnapHelper snapHelper = new LinearSnapHelper();
        snapHelper.attachToRecyclerView(magazine_recycler_view);
        magazine_recycler_view.setAdapter(adapter);
    }
}
