/*
 * Presents a caller-supplied list of passengers and lets the user narrow it by typing. onCreate
 * copies the serialized list under passengersListExtra into allPassengers and displayedPassengers.
 * displayedPassengers is the list given to PassengerListAdapter, so filtering rebuilds it in place
 * and calls notifyDataSetChanged. A tap returns the adapter's item at that position under the
 * "selectedPassenger" extra with RESULT_OK, while back finishes without setting a result. Opening
 * the search view hides the title, and closing it restores both the title and the full list.
 */
package ir.Branerex.App.flight.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.andexert.library.RippleView;

import ir.Branerex.App.R;
import ir.Branerex.App.common.adapter.PassengerListAdapter;
import ir.Branerex.App.flight.object.PassengerInfo;
import ir.Branerex.App.ui.Splash;
import ir.Branerex.App.ui.ViewUtils;
import ir.Branerex.App.ui.component.MyTextTextView;
import ir.Branerex.App.ui.global.BaseActivity;

import java.util.ArrayList;

/**
 * Shows the passengers passed in by the caller, filters them by the typed query and returns the
 * one tapped.
 */
public class FlightLatestPassengers extends BaseActivity {
    /**
     * Callback fed by PassengerTouchListener with the touched row view and its adapter position.
     */
    public interface PassengerClickListener {
        public void onItemClick(View view, int position);
        public void onItemLongClick(View view, int position);
    }
    // Turns taps and long presses on RecyclerView rows into PassengerClickListener calls.
    public static class PassengerTouchListener implements RecyclerView.OnItemTouchListener {
        private PassengerClickListener listener;
        private GestureDetector gestureDetector;

        public PassengerTouchListener(Context context, final RecyclerView recyclerView, PassengerClickListener listener) {
            this.listener =listener;
            // onSingleTapUp returning true makes the detector report true on the up event of a
            // single tap, which onInterceptTouchEvent treats as the click. Long presses come from
            // onLongPress.
            gestureDetector =new GestureDetector(context,new GestureDetector.SimpleOnGestureListener() {
                @Override
                public void onLongPress(MotionEvent e) {
                    android.view.View child=recyclerView.findChildViewUnder(e.getX(),e.getY());
                    if(child!=null && listener!=null) {
                        listener.onItemLongClick(child, recyclerView.getChildAdapterPosition(child));

                    }
                }


                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    return true;
                }
            });
        }


        @Override
        public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
            // A click fires only when a row is under the touch and the detector reports a single
            // tap. Returning false leaves the event with the RecyclerView, so scrolling still
            // works.
            android.view.View child=rv.findChildViewUnder(e.getX(),e.getY());
            if(child!=null && listener!=null && gestureDetector.onTouchEvent(e)) {
                listener.onItemClick(child, rv.getChildAdapterPosition(child));
            }

            return false;
        }

        @Override
        public void onTouchEvent(RecyclerView rv, MotionEvent e) {

        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

        }
    }

    RecyclerView recyclerView;
    PassengerListAdapter adapter;

    SearchView searchView;
    /**
     * Key under which the caller must pass a serializable ArrayList of PassengerInfo. onCreate
     * iterates over it, so it has to be present.
     */
    public static String passengersListExtra ="passengersList";

    /**
     * allPassengers holds the full list from the intent and is not changed after onCreate.
     * displayedPassengers is the filtered subset that the adapter shows.
     */
    ArrayList<PassengerInfo> allPassengers,
                             displayedPassengers;

    MyTextTextView titleView;

    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_flight_latest_passengers);

        ArrayList<PassengerInfo> passengerInfoList=(ArrayList<PassengerInfo>)getIntent().getSerializableExtra(passengersListExtra);
        allPassengers =new ArrayList<PassengerInfo>();
        displayedPassengers =new ArrayList<PassengerInfo>();

        // Copies the entries instead of reusing the received list, so filtering can clear
        // displayedPassengers without losing allPassengers.
        for(final PassengerInfo passengerInfo:passengerInfoList) {
            allPassengers.add(passengerInfo);
            displayedPassengers.add(passengerInfo);
        }

        Toolbar toolbar =(Toolbar) findViewById(R.id.activity_flight_latest_passengers_toolbar);
        setSupportActionBar(toolbar);

        TextView toolbarTitle=(MyTextTextView) findViewById(R.id.activity_flight_latest_passengers_toolbar_title);
        toolbarTitle.setText(getString(R.string.latest_passenger_info));

        findViewById(R.id.activity_flight_latest_passengers_toolbar_parent).setBackgroundColor(Splash.themeBackgroundColor);
        toolbarTitle.setTextColor(Splash.themeTextColor);

        CoordinatorLayout mainLayout=(CoordinatorLayout) findViewById(R.id.activity_flight_latest_passengers_layout);

        // Looked up with the same id as toolbarTitle. The search view listeners toggle its
        // visibility.
        titleView=(MyTextTextView) toolbar.findViewById(R.id.activity_flight_latest_passengers_toolbar_title);

        RippleView backButton=(RippleView) findViewById(R.id.activity_flight_latest_passengers_toolbar_back);
        backButton.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                onBackPressed();
            }
        });

        int color=Splash.themeTextColor;
        ImageView icon=(ImageView) toolbar.findViewById(R.id.activity_flight_latest_passengers_toolbar_back_icon);
        icon.setImageDrawable(ViewUtils.tintDrawable(icon.getDrawable(), color));

        recyclerView =(RecyclerView) findViewById(R.id.activity_flight_latest_passengers_content_recycler);
        adapter =new PassengerListAdapter(this,displayedPassengers);

        LinearLayoutManager mLayoutManager=new LinearLayoutManager(getApplicationContext());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);

        recyclerView.addOnItemTouchListener(new PassengerTouchListener(this, recyclerView, new PassengerClickListener() {
            @Override
            public void onItemClick(android.view.View view, int position) {
                Intent data=new Intent();
                // The passenger comes from the adapter rather than allPassengers, because after
                // filtering the tapped position refers to the rows on screen.
                data.putExtra("selectedPassenger", adapter.getItem(position));
                setResult(RESULT_OK,data);
                finish();
            }

            @Override
            public void onItemLongClick(android.view.View view, int position) {

            }
        }));

        searchView=(SearchView) toolbar.findViewById(R.id.activity_flight_latest_passengers_toolbar_search);
        ViewUtils.setupSearchView(searchView, this);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String query) {
                // Filters on every text change. The query is normalized first, and a query that is
                // empty after that shows every passenger.
                displayedPassengers.clear();

                query=ViewUtils.normalizeQuery(query);
                if(query.equals("")) {
                    for(final PassengerInfo passengerInfo:allPassengers) {
                        displayedPassengers.add(passengerInfo);
                    }
                } else {
                    // Both the query and the fields are lowercased, so matching is a
                    // case-insensitive substring test. For example, "ab12" matches a document ID
                    // "AB1234".
                    query=query.toLowerCase();
                    for(int i=0; i<allPassengers.size(); i++) {
                        PassengerInfo passengerInfo=allPassengers.get(i);

                        // A passenger is kept when any one of these fields contains the query. A
                        // missing passport number is simply skipped.
                        if(    passengerInfo.getDocId().toLowerCase().contains(query)
                                || (passengerInfo.getPassportNum()!=null && passengerInfo.getPassportNum().toLowerCase().contains(query))
                                || passengerInfo.getFirstNamePersian().toLowerCase().contains(query)
                                || passengerInfo.getLastNamePersian().toLowerCase().contains(query)
                                || passengerInfo.getFirstNameEnglish().toLowerCase().contains(query)
                                || passengerInfo.getLastNameEnglish().toLowerCase().contains(query))
                        {
                            displayedPassengers.add(passengerInfo);
                        }
                    }
                }
                adapter.notifyDataSetChanged();

                return false;
            }

            @Override
            public boolean onQueryTextSubmit(String newText) {
                return false;
            }
        });
        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                // Closing the search view undoes the hidden title and shows every passenger again,
                // whatever the last query was.
                titleView.setVisibility(android.view.View.VISIBLE);
                displayedPassengers.clear();
                for(final PassengerInfo passengerInfo:allPassengers)
                    displayedPassengers.add(passengerInfo);

                adapter.notifyDataSetChanged();

                return false;
            }
        });
        searchView.setOnSearchClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View view) {
                // The title is hidden while the search field is open.
                titleView.setVisibility(android.view.View.GONE);
            }
        });
    }
}
