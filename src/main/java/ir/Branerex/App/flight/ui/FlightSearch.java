/*
 * Lets the user pick a source or destination city and returns it to the caller as an activity
 * result. On open it loads the saved city history from CityDatabase into cities and shows it.
 * Typing two or more characters runs a CitySearchTask whose results replace the shown list, and
 * closing the search view brings the history back. A tap on a row, detected by
 * RecyclerTouchListener, saves the city to history when its IATA code is new and finishes with
 * RESULT_OK, while back finishes with RESULT_CANCELED. The toolbar delete button clears the stored
 * history after a confirmation dialog.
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
import ir.Branerex.App.database.CityDatabase;
import ir.Branerex.App.flight.object.City;
import ir.Branerex.App.flight.server.FetchCitiesTask;
import ir.Branerex.App.adapter.CityAdapter;
import ir.Branerex.App.ui.Splash;
import ir.Branerex.App.ui.ViewUtils;
import ir.Branerex.App.ui.component.MyTextTextView;
import ir.Branerex.App.ui.dialog.MessageDialog;
import ir.Branerex.App.ui.dialog.YesNoDialog;
import ir.Branerex.App.ui.global.BaseActivity;

import java.util.ArrayList;

public class FlightSearch extends BaseActivity {
    /**
     * The most recent search. clearResults cancels it only while searching is true.
     */
    FlightSearch.CitySearchTask searchTask;
    CityAdapter cityAdapter;
    TextView emptyView;
    /**
     * Intent extra key for the mode. The value "source" selects the source title and any other
     * value the destination title, and the value is sent back unchanged in the result.
     */
    public static String TYPE_KEY = "type" ;
    RecyclerView recyclerView;
    SearchView searchView;
    /**
     * cities holds the stored history. filteredCities is the list given to the adapter and the one
     * taps index into; both are changed in place, followed by an adapter notify.
     */
    ArrayList<City> cities = new ArrayList<>();
    ArrayList<City> filteredCities = new ArrayList<>();
    private String type;

    /**
     * Set by a search task's onPreExecute and cleared in its onPostExecute.
     */
    boolean searching = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_flight_search);

        // The caller must supply TYPE_KEY. Without that extra, type is null and the equals call
        // below throws.
        type = getIntent().getStringExtra(TYPE_KEY);

        Toolbar toolbar = (Toolbar) findViewById(R.id.activity_flight_search_toolbar);
        setSupportActionBar(toolbar);

        TextView toolbarTitle = (TextView) findViewById(R.id.activity_flight_search_toolbar_title);
        toolbarTitle.setText(getString(type.equals("source") ? R.string.source : R.string.destination));
        findViewById(R.id.activity_flight_search_toolbar_parent).setBackgroundColor(Splash.themeBackgroundColor);
        toolbarTitle.setTextColor(Splash.themeTextColor);

        CoordinatorLayout coordinatorLayout = (CoordinatorLayout) findViewById(R.id.activity_flight_search_layout);
        emptyView = (MyTextTextView) findViewById(R.id.activity_search_flight_text);
        RippleView back = (RippleView) findViewById(R.id.activity_flight_search_toolbar_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        int toolbarIconColor = Splash.themeTextColor;
        ImageView backIcon = (ImageView) toolbar.findViewById(R.id.activity_flight_search_toolbar_back_icon);
        backIcon.setImageDrawable(ViewUtils.tintDrawable(backIcon.getDrawable(),toolbarIconColor ));

        ImageView deleteIcon = (ImageView) toolbar.findViewById(R.id.activity_flight_search_toolbar_delete_icon);
        deleteIcon.setImageDrawable(ViewUtils.tintDrawable(deleteIcon.getDrawable(),toolbarIconColor ));

        RippleView delete = (RippleView)findViewById(R.id.activity_flight_search_toolbar_delete);
        delete.setVisibility(View.VISIBLE);
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final YesNoDialog dialog = new YesNoDialog(FlightSearch.this);
                dialog.setTitle(getString(R.string.clear_history));
                dialog.setMessage(getString(R.string.message_are_you_sure));
                dialog.show(FlightSearch.this);
                dialog.getAcceptButton().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // If the database calls throw, the in-memory lists are left as they were
                        // and an error dialog is shown instead.
                        dialog.dismiss();
                        try {
                            CityDatabase db = new CityDatabase(FlightSearch.this);
                            db.clearCities(true);
                            filteredCities.clear();
                            cities.clear();
                            cityAdapter.notifyDataSetChanged();
                        } catch (Exception e) {
                            final MessageDialog errorDialog = new MessageDialog(FlightSearch.this, getString(R.string.message_history_clear_error));
                            errorDialog.show(FlightSearch.this);
                            errorDialog.getOkButton().setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    errorDialog.dismiss();
                                }
                            });
                        }
                    }
                });
                dialog.getDismissButton().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
            }
        });

        // A failure stops the load, and the screen starts with whatever was read before it,
        // possibly nothing.
        try {
            CityDatabase db = new CityDatabase(this);
            for (City c : db.getCities(true)) {
                filteredCities.add(c);
                cities.add(c);
            }
        } catch (Exception e) {
        }

        recyclerView = (RecyclerView) findViewById(R.id.activity_flight_search_content_recycler);
        cityAdapter = new CityAdapter(this, false,filteredCities);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(cityAdapter);
        recyclerView.addOnItemTouchListener(new RecyclerTouchListener(FlightSearch.this, recyclerView, new ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // getChildAdapterPosition returns -1 for a view with no bound position, so the
                // position is checked against the shown list before use.
                if (position >= 0 && position < filteredCities.size()) {
                    City selectedCity = filteredCities.get(position);
                    boolean added = false;
                    // Cities are compared by IATA code against the history, so a city already
                    // saved is not written a second time.
                    for (int i = 0; i < cities.size(); i++) {
                        if (selectedCity.getIataCode().equals(cities.get(i).getIataCode())) {
                            added = true;
                            break;
                        }
                    }
                    if (!added) {
                        new CityDatabase(FlightSearch.this).addCity(selectedCity, true);
                    }

                    // The result carries the mode this screen was opened with and the chosen City,
                    // under the keys FlightMainActivity defines.
                    Intent intent = new Intent();
                    intent.putExtra(FlightMainActivity.cityTargetTypeKey, type);
                    intent.putExtra(FlightMainActivity.selectedCityKey, selectedCity);

                    setResult(RESULT_OK, intent);
                    finish();
                }
            }

            @Override
            public void onItemLongClick(View v, int pos) {
            }
        }));

        searchView = (SearchView) toolbar.findViewById(R.id.activity_search_flight_toolbar_search);

        ViewUtils.setupSearchView(searchView,FlightSearch.this);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String query) {
                // A query that normalizes to empty triggers nothing here, so the list keeps its
                // current contents until the search view closes.
                query = ViewUtils.normalizeQuery(query);
                if (query.length() >= 1)
                    searchCities(query);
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
                clearResults();
                resetCities();
                return false;
            }
        });
        searchView.setOnSearchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Runs the current query when the search icon is opened. This path skips
                // normalizeQuery, and an empty or one-character query just shows the history
                // again.
                searchCities(searchView.getQuery().toString());
            }
        });
    }

    private void searchCities(String searchText) {
        clearResults();
        // Example: "a" has length 1 and shows the history again, while "ab" starts a search task
        // with "ab".
        if (searchText.equals("") || searchText.length() <= 1){
            resetCities();
            return;
        }


        searchTask = new CitySearchTask(searchText.toLowerCase());
        searchTask.execute();
    }

    private void resetCities() {
        filteredCities.clear();
        for (City c : cities)
            filteredCities.add(c);
        cityAdapter.notifyDataSetChanged();
    }

    /**
     * Empties filteredCities without notifying the adapter itself, and stops a running task only
     * while searching is true.
     */
    private void clearResults() {
        filteredCities.clear();
        if (searchTask != null){
            if (searching)
                searchTask.cancel(true);
        }

        // Switches back to the list view, undoing the progress message that onPreExecute shows.
        emptyView.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onBackPressed() {
        // Reports a cancel so the caller gets no city, then plays the slide-out animation.
        setResult(RESULT_CANCELED);
        finish();
        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
    }

    /**
     * Search bound to this activity. It first shows a progress message in emptyView, then shows
     * either the results or a message.
     */
    private class CitySearchTask extends FetchCitiesTask {

        public CitySearchTask(String searchText) {
            super(FlightSearch.this, searchText, 1);
        }

        @Override
        protected void onPostExecute(ArrayList<City> c) {
            searching = false;
            // A null list is shown as an error and an empty one as no match. In both cases the
            // recycler stays hidden from onPreExecute and emptyView shows the text.
            if (c == null) {
                emptyView.setText(getString(R.string.message_error_in_received_data_try_again));
            } else if (c.size() == 0) {
                emptyView.setText(getString(R.string.no_record_found));
            } else {
                emptyView.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
                filteredCities.clear();
                for (City j : c)
                    filteredCities.add(j);
                cityAdapter.notifyDataSetChanged();
            }
        }

        @Override
        protected void onPreExecute() {
            searching = true;
            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            emptyView.setText(getString(R.string.searching));
        }
    }

    public interface ItemClickListener {
        void onItemClick(View view, int position);
        void onItemLongClick(View view, int position);
    }

    /**
     * Turns raw touches on a RecyclerView into item taps and long presses, passing the row view
     * and its adapter position to an ItemClickListener.
     */
    public static class RecyclerTouchListener implements RecyclerView.OnItemTouchListener {

        private GestureDetector gestureDetector;
        private ItemClickListener itemListener;

        public RecyclerTouchListener(Context context, final RecyclerView recyclerView, final ItemClickListener itemListener) {
            this.itemListener = itemListener;
            gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    // Returning true makes the detector report the finger-up of a single tap, and
                    // that result triggers onItemClick in onInterceptTouchEvent.
                    return true;
                }

                @Override
                public void onLongPress(MotionEvent e) {
                    // Finds the row under the press point, so a long press over empty space
                    // reports nothing.
                    View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                    if (child != null && itemListener != null) {
                        itemListener.onItemLongClick(child, recyclerView.getChildAdapterPosition(child));
                    }
                }
            });
        }

        @Override
        public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
            View child = rv.findChildViewUnder(e.getX(), e.getY());
            if (child != null && itemListener != null && gestureDetector.onTouchEvent(e)) {
                itemListener.onItemClick(child, rv.getChildAdapterPosition(child));
            }
            // Returning false never takes the gesture away from the RecyclerView, so scrolling
            // keeps working while taps are still observed.
            return false;
        }

        @Override
        public void onTouchEvent(RecyclerView rv, MotionEvent e) {
        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

        }
    }
}
