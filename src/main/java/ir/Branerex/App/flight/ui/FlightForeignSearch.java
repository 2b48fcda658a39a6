/*
 * Lets the user choose a city for the direction given in the launching intent, and returns it
 * together with that direction. onCreate loads the saved history into allCities and
 * displayedCities. displayedCities is the list handed to CityAdapter, so every change below
 * mutates it in place and then calls notifyDataSetChanged. Text typed into the SearchView goes
 * through search, which cancels a running SearchTask and then either restores the history or
 * starts a server lookup whose onPostExecute refills displayedCities. A tap on a row saves the
 * city to the database if its IATA code is not already in the history, sets RESULT_OK and
 * finishes.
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
import ir.Branerex.App.adapter.CityAdapter;
import ir.Branerex.App.database.CityDatabase;
import ir.Branerex.App.flight.object.City;
import ir.Branerex.App.flight.server.CitySearchTask;
import ir.Branerex.App.ui.Splash;
import ir.Branerex.App.ui.ViewUtils;
import ir.Branerex.App.ui.component.MyTextTextView;
import ir.Branerex.App.ui.dialog.MessageDialog;
import ir.Branerex.App.ui.dialog.YesNoDialog;
import ir.Branerex.App.ui.global.BaseActivity;

import java.util.ArrayList;

/**
 * Lets the user pick a source or destination city. The saved history is listed first. A typed
 * query replaces it with server results. The picked city goes back to the caller along with the
 * direction it was requested for.
 */
public class FlightForeignSearch extends BaseActivity {
    /**
     * Callback fed by ItemTouchListener with the touched row view and its adapter position.
     */
    public interface ItemClickListener {
        public void onItemClick(View view, int position);
        public void onItemLongClick(View view, int position);
    }

    // Turns taps and long presses on RecyclerView rows into ItemClickListener calls.
    public static class ItemTouchListener implements RecyclerView.OnItemTouchListener {
        private ItemClickListener listener;
        private GestureDetector gestureDetector;

        public ItemTouchListener(Context context, final RecyclerView recyclerView, ItemClickListener listener) {
            this.listener =listener;
            // onSingleTapUp returns true, so gestureDetector.onTouchEvent returns true on the up
            // event of a single tap, and onInterceptTouchEvent uses that as its click signal. Long
            // presses are reported from onLongPress instead.
            gestureDetector =new GestureDetector(context,new GestureDetector.SimpleOnGestureListener() {
                @Override
                public void onLongPress(MotionEvent e) {
                    android.view.View child=recyclerView.findChildViewUnder(e.getX(),e.getY());
                    if(child!=null && listener!=null) {
                        // getChildAdapterPosition can return RecyclerView.NO_POSITION (-1), so
                        // whoever receives the position has to range-check it.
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
            // Every touch event passes through here and is fed to the detector. A click is
            // reported only when a row is under the touch and the detector reports a single tap.
            // Returning false never claims the gesture, so scrolling and the row views still get
            // their events.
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
    TextView emptyView;
    CityAdapter cityAdapter;
    SearchView searchView;
    /**
     * The last SearchTask started, kept so cancelSearch can stop it before a newer query runs.
     */
    SearchTask searchTask;

    /**
     * History rows read from CityDatabase in onCreate. They are used to restore the list and to
     * test whether a picked city is already saved. The list is emptied only when the user clears
     * the history.
     */
    ArrayList<City> allCities;
    /**
     * Rows currently shown, passed to CityAdapter. It is filled from allCities or from search
     * results.
     */
    ArrayList<City> displayedCities;

    /**
     * Read from the typeExtraKey extra. "source" selects the source title and any other value
     * selects the destination title; the value is returned unchanged with the picked city.
     */
    private String direction;

    public static String typeExtraKey ="type";

    /**
     * True from a SearchTask's onPreExecute until its onPostExecute. cancelSearch cancels the task
     * only while this is set.
     */
    boolean searching;

    public FlightForeignSearch() {
        allCities =new ArrayList<City>();
        displayedCities =new ArrayList<City>();
        searching = false;
    }

    @Override
    public void onBackPressed() {
        // A back press reports RESULT_CANCELED, so the caller gets no city extras, and then the
        // slide-out animation plays.
        setResult(RESULT_CANCELED);
        finish();
        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_flight_search);
        // The caller must put a string under typeExtraKey, because the title choice below calls
        // equals on it.
        direction=getIntent().getStringExtra(typeExtraKey);

        Toolbar toolbar =(Toolbar) findViewById(R.id.activity_flight_search_toolbar);
        setSupportActionBar(toolbar);

        TextView toolbarTitle=(MyTextTextView) findViewById(R.id.activity_flight_search_toolbar_title);
        toolbarTitle.setText(getString((direction.equals("source")?R.string.source:R.string.destination)));

        findViewById(R.id.activity_flight_search_toolbar_parent).setBackgroundColor(Splash.themeBackgroundColor);
        toolbarTitle.setTextColor(Splash.themeTextColor);

        CoordinatorLayout mainLayout=(CoordinatorLayout) findViewById(R.id.activity_flight_search_layout);

        emptyView=(MyTextTextView) findViewById(R.id.activity_search_flight_text);

        RippleView backButton=(RippleView) findViewById(R.id.activity_flight_search_toolbar_back);
        backButton.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                onBackPressed();
            }
        });

        int color=Splash.themeTextColor;
        ImageView icon=(ImageView) toolbar.findViewById(R.id.activity_flight_search_toolbar_back_icon);
        icon.setImageDrawable(ViewUtils.tintDrawable(icon.getDrawable(), color));

        ImageView deleteIcon=(ImageView) toolbar.findViewById(R.id.activity_flight_search_toolbar_delete_icon);
        deleteIcon.setImageDrawable(ViewUtils.tintDrawable(deleteIcon.getDrawable(), color));

        RippleView deleteButton=(RippleView) findViewById(R.id.activity_flight_search_toolbar_delete);
        deleteButton.setVisibility(android.view.View.VISIBLE);
        // Clearing the history asks for confirmation first. Listeners for the dialog's accept and
        // dismiss buttons are attached after show.
        deleteButton.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                final YesNoDialog yesNoDialog=new YesNoDialog(FlightForeignSearch.this);
                yesNoDialog.setTitle(getString(R.string.clear_history));
                yesNoDialog.setMessage(getString(R.string.message_are_you_sure));
                yesNoDialog.show(FlightForeignSearch.this);

                yesNoDialog.getAcceptButton().setOnClickListener(new android.view.View.OnClickListener() {
                    @Override
                    public void onClick(android.view.View v) {
                        yesNoDialog.dismiss();

                        try {
                            CityDatabase cityDatabase =new CityDatabase(FlightForeignSearch.this);
                            // The stored history is cleared first, then both in-memory lists, so
                            // the screen matches the database. If the database call throws, the
                            // lists stay untouched and an error dialog is shown instead.
                            cityDatabase.clearCities(true);

                            displayedCities.clear();
                            allCities.clear();
                            cityAdapter.notifyDataSetChanged();
                        } catch(Exception ex) {
                            final MessageDialog messageDialog=new MessageDialog(FlightForeignSearch.this,getString(R.string.message_history_clear_error));
                            messageDialog.show(FlightForeignSearch.this);
                            messageDialog.getOkButton().setOnClickListener(new android.view.View.OnClickListener() {
                                @Override
                                public void onClick(android.view.View v) {
                                    messageDialog.dismiss();
                                }
                            });
                        }
                    }
                });
                yesNoDialog.getDismissButton().setOnClickListener(new android.view.View.OnClickListener() {
                    @Override
                    public void onClick(android.view.View v) {
                        yesNoDialog.dismiss();
                    }
                });
            }
        });

        // Any exception while reading the history is swallowed. Both lists then stay empty and the
        // screen opens with no rows.
        try {
            CityDatabase cityDatabase =new CityDatabase(this);
            ArrayList<City> cities=cityDatabase.getCities(true);

            for(final City city:cities) {
                displayedCities.add(city);
                allCities.add(city);
            }
        } catch(Exception ex) {}

        recyclerView =(RecyclerView) findViewById(R.id.activity_flight_search_content_recycler);
        cityAdapter =new CityAdapter(this,true,displayedCities);

        LinearLayoutManager mLayoutManager=new LinearLayoutManager(getApplicationContext());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(cityAdapter);

        recyclerView.addOnItemTouchListener(new ItemTouchListener(this, recyclerView, new ItemClickListener() {
            @Override
            public void onItemClick(android.view.View view, int position) {
                // Drops out-of-range positions, such as NO_POSITION (-1) from
                // getChildAdapterPosition.
                if(position<0 || position>=displayedCities.size())
                    return;

                final City selectedCity=displayedCities.get(position);

                boolean isContained=false;

                // A city counts as already saved when any history row has the same IATA code. That
                // way a server result matching a history row is not stored twice.
                for (int cityIndex=0; cityIndex<allCities.size(); cityIndex++) {
                    City city = allCities.get(cityIndex);
                    if (selectedCity.getIataCode().equals(city.getIataCode())) {
                        isContained = true;
                        break;
                    }
                }

                // Remember the picked city in the history if it is not there yet
                if(!isContained) {
                    CityDatabase cityDatabase = new CityDatabase(FlightForeignSearch.this);
                    cityDatabase.addCity(selectedCity, true);
                }

                // The direction goes back with the City, so the result says which side the pick
                // was for.
                Intent data=new Intent();
                data.putExtra(FlightMainActivity.cityTargetTypeKey,direction);
                data.putExtra(FlightMainActivity.selectedCityKey,selectedCity);
                setResult(RESULT_OK,data);
                finish();

            }

            @Override
            public void onItemLongClick(android.view.View view, int position) {

            }
        }));

        searchView=(SearchView) toolbar.findViewById(R.id.activity_search_flight_toolbar_search);
        ViewUtils.setupSearchView(searchView, this);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            // Runs on every text change. The submit handler below does nothing.
            @Override
            public boolean onQueryTextChange(String query) {
                String q= ViewUtils.normalizeQuery(query);
                // A non-empty normalized query reaches search, which itself needs more than one
                // character before it queries the server. For example, "t" restores the history
                // while "te" starts a SearchTask. An empty query skips search, so the list keeps
                // what it last showed.
                if(q.length()>=1)
                    search(q);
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
                // Closing the search view drops a running lookup and puts the full history back.
                cancelSearch();
                showAllCities();

                return false;
            }
        });
        searchView.setOnSearchClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View view) {
                // Opening the search view runs the current query through search. An empty or
                // one-character query just restores the history.
                search(searchView.getQuery().toString());
            }
        });
    }

    /**
     * Always calls cancelSearch first, which stops an earlier lookup and clears displayedCities;
     * the branch below then refills the list. The query is lowercased before the task gets it.
     */
    private void search(String query) {
        cancelSearch();

        if(query.equals("") || query.length()<=1)
            showAllCities();
        else {
            searchTask = new SearchTask(query.toLowerCase());
            searchTask.execute();
        }
    }

    /**
     * Copies the history into displayedCities instead of assigning a new list, because the adapter
     * was given this list object.
     */
    private void showAllCities() {
        displayedCities.clear();

        for(final City city:allCities) {
            displayedCities.add(city);
        }
        cityAdapter.notifyDataSetChanged();
    }
    /**
     * Clears displayedCities without notifying the adapter. Every caller follows with
     * showAllCities or a new SearchTask, which either refresh the list or hide it. It also undoes
     * onPreExecute by showing the list and hiding emptyView.
     */
    private void cancelSearch() {
        displayedCities.clear();

        if(searchTask!=null && searching)
            searchTask.cancel(true);

        emptyView.setVisibility(android.view.View.GONE);
        recyclerView.setVisibility(android.view.View.VISIBLE);
    }

    /**
     * Shows a status text in emptyView while running and swaps in the results when they arrive.
     */
    private class SearchTask extends CitySearchTask {
        public SearchTask(String query) {
            super(FlightForeignSearch.this, query, 1);
        }

        @Override
        protected void onPreExecute() {
            searching = true;

            // The list is hidden and emptyView shows the searching text until results come back.
            recyclerView.setVisibility(android.view.View.GONE);
            emptyView.setVisibility(android.view.View.VISIBLE);
            emptyView.setText(getString(R.string.searching));
        }
        @Override
        protected void onPostExecute(ArrayList<City> result) {
            searching = false;
            // A null result means the data could not be read, and an empty one means nothing
            // matched. In both cases the list stays hidden and empty, since search already cleared
            // it, and only the message changes.
            if(result==null) {
                emptyView.setText(getString(R.string.message_error_in_received_data_try_again));
            } else if(result.size()==0) {
                emptyView.setText(getString(R.string.no_record_found));
            } else {
                emptyView.setVisibility(android.view.View.GONE);
                recyclerView.setVisibility(android.view.View.VISIBLE);

                displayedCities.clear();

                for(final City city:result) {
                    displayedCities.add(city);
                }
                cityAdapter.notifyDataSetChanged();
            }
        }
    }
}
