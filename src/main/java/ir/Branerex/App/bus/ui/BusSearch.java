/*
 * Lets the user pick a bus source or destination city and returns it to the caller as an activity
 * result. The list starts with the saved city history from CityDatabase, held in allCities and
 * copied into displayedCities, which is the list the CityAdapter draws. Every change to what is
 * shown rewrites displayedCities and then calls notifyDataSetChanged. Typing in the SearchView
 * runs a CitySearchTask whose results replace the shown list, while short or closed queries bring
 * back the history. Tapping a row saves the city to history if it is new there and finishes with
 * RESULT_OK, while back finishes with RESULT_CANCELED.
 */
package ir.Branerex.App.bus.ui;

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
import ir.Branerex.App.localhotel.adapter.CityAdapter;
import ir.Branerex.App.flight.object.City;
import ir.Branerex.App.ui.Splash;
import ir.Branerex.App.ui.ViewUtils;
import ir.Branerex.App.ui.dialog.MessageDialog;
import ir.Branerex.App.ui.dialog.YesNoDialog;
import ir.Branerex.App.ui.global.BaseActivity;

import java.util.ArrayList;

public class BusSearch extends BaseActivity {

    /**
     * This is the intent extra that names which end of the trip is being chosen; onCreate calls
     * equals on its value, so callers must supply it.
     */
    public static   String EXTRA_TYPE = "type";
    /**
     * Holds the task for the latest query, so clearResults can cancel it while searching is true.
     */
    CitySearchTask searchTask;


    /**
     * Holds the history loaded in onCreate. Tapped rows are checked against it by id before being
     * added to the database history.
     */
    ArrayList<City> allCities = new ArrayList<>();
    ArrayList<City> displayedCities = new ArrayList<>();
    TextView loadingView;
    RecyclerView recyclerView;
    CityAdapter adapter;

    /**
     * Set to true in the task's onPreExecute and back to false in its onPostExecute.
     */
    boolean searching = false;
    public  String type;
    SearchView searchView;

    private void search(String term) {
        clearResults();
        // Only terms of two or more characters go to the server, lowercased, and a single
        // character shows the history again. For example, "a" shows every saved city, while "ab"
        // starts a search for "ab".
        if (!term.equals("") && term.length() > 1) {
            searchTask = new CitySearchTask(term.toLowerCase());
            searchTask.execute();
        } else {
            showAllCities();
        }
    }


    private void showAllCities() {
        // Copies the cities one by one rather than sharing the list, so later clear() calls on the
        // shown list leave the history intact.
        displayedCities.clear();
        for (City city : allCities)
            displayedCities.add(city);
        adapter.notifyDataSetChanged();
    }
    private void clearResults() {
        displayedCities.clear();
        // Cancels only a task that has started and has not yet posted a result. It then undoes the
        // view swap made by a running search, hiding the loading text and showing the list.
        if (searchTask != null && searching)
            searchTask.cancel(true);
        loadingView.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onBackPressed() {
        // Returns no city, so the caller sees RESULT_CANCELED and no intent data.
        setResult(RESULT_CANCELED);
        finish();
        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
    }

    public interface ItemClickListener {
        void onItemClick(View v, int position);
        void onItemLongClick(View v, int position);
    }

    /**
     * Turns raw RecyclerView touches into item clicks and long presses through a GestureDetector,
     * passing along the touched child and its adapter position.
     */
    public static class RecyclerTouchListener implements RecyclerView.OnItemTouchListener {
        private GestureDetector detector;
        private ItemClickListener listener;

        public RecyclerTouchListener(Context context, final RecyclerView recyclerView, final ItemClickListener listener) {
            this.listener = listener;
            detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    // Returning true makes detector.onTouchEvent report the tap-up, which
                    // onInterceptTouchEvent waits for before firing onItemClick.
                    return true;
                }

                @Override
                public void onLongPress(MotionEvent e) {
                    // Long presses are delivered by the detector itself, which looks up the row
                    // under the press point.
                    View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                    if (child != null && listener != null) {
                        listener.onItemLongClick(child, recyclerView.getChildAdapterPosition(child));
                    }
                }
            });
        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean b) {

        }

        @Override
        public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {

            View child = rv.findChildViewUnder(e.getX(), e.getY());
            // The row is looked up for every event, but the click fires only when the detector
            // recognises a finished single tap.
            if (child != null && listener != null && detector.onTouchEvent(e)) {
                listener.onItemClick(child, rv.getChildAdapterPosition(child));
            }
            // Never intercepts, so scrolling and the rows' own touch handling carry on as normal.
            return false;
        }

        @Override
        public void onTouchEvent(RecyclerView rv, MotionEvent e) {

        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bus_search);

        type = getIntent().getStringExtra(EXTRA_TYPE);

        Toolbar toolbar = findViewById(R.id.activity_bus_search_toolbar);
        setSupportActionBar(toolbar);
        TextView title = findViewById(R.id.activity_bus_search_toolbar_title);

        // Any value other than "source" titles the screen as the destination.
        title.setText(getString(type.equals("source") ? R.string.source : R.string.destination));


        // The toolbar takes the theme background and text colours held in Splash.
        findViewById(R.id.activity_bus_search_toolbar_parent).setBackgroundColor(Splash.themeBackgroundColor);
        title.setTextColor(Splash.themeTextColor);

        CoordinatorLayout layout = findViewById(R.id.activity_bus_search_layout);

        RippleView back = findViewById(R.id.activity_bus_search_toolbar_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        int textColor = Splash.themeTextColor;

        ImageView backIcon = toolbar.findViewById(R.id.activity_bus_search_toolbar_back_icon);
        // Both toolbar icons are tinted to the theme text colour so they match the title.
        backIcon.setImageDrawable(ViewUtils.tintDrawable(backIcon.getDrawable(), textColor));

        ImageView deleteIcon = toolbar.findViewById(R.id.activity_bus_search_toolbar_delete_icon);
        deleteIcon.setImageDrawable(ViewUtils.tintDrawable(deleteIcon.getDrawable(), textColor));

        RippleView delete = findViewById(R.id.activity_bus_search_toolbar_delete);
        delete.setVisibility(View.VISIBLE);
        // Asks for confirmation before wiping the saved city history.
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final YesNoDialog yesNoDialog = new YesNoDialog(BusSearch.this);
                yesNoDialog.setTitle(getString(R.string.clear_history));
                yesNoDialog.setMessage(getString(R.string.message_are_you_sure));
                yesNoDialog.show(BusSearch.this);

                yesNoDialog.getAcceptButton().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        yesNoDialog.dismiss();
                        // The database history is cleared first; if that throws, both lists are
                        // left untouched and an error dialog appears instead. On success, both
                        // lists are emptied so the screen matches the database.
                        try {
                            CityDatabase cityDatabase = new CityDatabase(BusSearch.this);
                            cityDatabase.clearHistory();
                            displayedCities.clear();
                            allCities.clear();
                            adapter.notifyDataSetChanged();
                        } catch (Exception e) {
                            final MessageDialog messageDialog = new MessageDialog(BusSearch.this, getString(R.string.message_history_clear_error));
                            messageDialog.show(BusSearch.this);

                            messageDialog.getOkButton().setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    messageDialog.dismiss();
                                }
                            });
                        }
                    }
                });
                yesNoDialog.getDismissButton().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        yesNoDialog.dismiss();
                    }
                });
            }
        });

        loadingView = findViewById(R.id.activity_bus_search_loading);
        // If the history cannot be read, the screen opens with empty lists rather than failing.
        try {
            CityDatabase cityDatabase = new CityDatabase(this);
            for (City city : cityDatabase.getHistory()) {
                displayedCities.add(city);
                allCities.add(city);
            }

        } catch (Exception e) {

        }

        recyclerView = findViewById(R.id.activity_bus_search_content_recycler);

        // The adapter is built on displayedCities, so any later change to that list must be
        // followed by notifyDataSetChanged.
        adapter = new CityAdapter(this, displayedCities);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);



        recyclerView.addOnItemTouchListener(new RecyclerTouchListener(BusSearch.this, recyclerView, new ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Ignores a tap on a row with no adapter position, reported as -1, or a position
                // beyond the current list.
                if (position < 0 || position >= displayedCities.size())
                    return;

                City city = displayedCities.get(position);

                // Compares by id against the history, so a city that is already saved is not added
                // again.
                boolean inAll = false;
                for (int i = 0; i < allCities.size(); i++)
                    if (city.getId().equals(allCities.get(i).getId())) {
                        inAll = true;
                        break;
                    }

                if (!inAll)
                    new CityDatabase(BusSearch.this).addToHistory(city);
                Intent intent = new Intent();
                // The caller gets back which end of the trip was chosen together with the City,
                // under BusMainActivity's keys.
                intent.putExtra(BusMainActivity.CITY_TARGET_TYPE_KEY, type);
                intent.putExtra(BusMainActivity.SELECTED_CITY_KEY, city);
                setResult(RESULT_OK, intent);
                finish();
            }

            @Override
            public void onItemLongClick(View view, int position) {
            }
        }));

        searchView = toolbar.findViewById(R.id.activity_bus_search_toolbar_search);
        ViewUtils.setupSearchView(searchView, this);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String s) {
                // Queries that normalise to an empty string are ignored, leaving the list as it
                // was.
                String term = ViewUtils.normalizeQuery(s);
                if (term.length() >= 1)
                    search(term);
                return false;
            }

            @Override
            public boolean onQueryTextSubmit(String s) {
                return false;
            }
        });

        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                // Closing the search box cancels any running search and restores the full history.
                clearResults();
                showAllCities();
                return false;
            }
        });

        searchView.setOnSearchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the search box reruns the search for whatever text it already holds; an
                // empty or one-character query shows the history.
                search(searchView.getQuery().toString());
            }
        });

    }

    /**
     * Runs the shared flight city search for this activity and shows its progress and outcome in
     * loadingView and the list.
     */
    private class CitySearchTask extends ir.Branerex.App.flight.server.CitySearchTask {

        public CitySearchTask(String term) {
            super(BusSearch.this, term, 1);
        }

        @Override
        protected void onPostExecute(ArrayList<City> result) {
            // Clears the flag first so clearResults will not try to cancel a finished task.
            searching = false;

            // On a null or empty result, the loading view stays up with an error or no-results
            // message, and the list stays hidden until the next query.
            if (result == null)
                loadingView.setText(getString(R.string.message_error_in_received_data_try_again));
            else if (result.size() == 0)
                loadingView.setText(getString(R.string.no_record_found));
            else {
                loadingView.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
                displayedCities.clear();
                for (City city : result)
                    displayedCities.add(city);
                adapter.notifyDataSetChanged();
            }
        }

        @Override
        protected void onPreExecute() {
            searching = true;
            // Hides the list and shows the searching text until onPostExecute decides what to
            // show.
            recyclerView.setVisibility(View.GONE);
            loadingView.setVisibility(View.VISIBLE);
            loadingView.setText(getString(R.string.searching));
        }
    }
}
