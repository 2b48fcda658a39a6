/*
 * Lets the user pick a tour source or destination city. The list starts with recently chosen
 * cities from CityDatabase and switches to remote search results as the user types. dbArrayList
 * keeps the history snapshot, while cityArrayList holds what CityAdapter shows, so each change
 * refills cityArrayList and then calls refresh. Query changes go through performSearch, which
 * cancels a running SearchTask before it either restores history or starts a new task. A tapped
 * city is added to history when its id is new, then returned to the caller together with the type
 * extra the screen was opened with.
 */
package ir.Branerex.App.tour.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.andexert.library.RippleView;

import ir.Branerex.App.R;
import ir.Branerex.App.database.CityDatabase;
import ir.Branerex.App.localhotel.adapter.CityAdapter;
import ir.Branerex.App.flight.server.CitySearchTask;
import ir.Branerex.App.flight.object.City;
import ir.Branerex.App.ui.Splash;
import ir.Branerex.App.ui.ViewUtils;
import ir.Branerex.App.ui.component.MyTextTextView;
import ir.Branerex.App.ui.dialog.MessageDialog;
import ir.Branerex.App.ui.dialog.YesNoDialog;
import ir.Branerex.App.ui.global.BaseActivity;

import java.util.ArrayList;

public class TourLocalSearch extends BaseActivity {

    /**
     * Intent extra key. onCreate compares its value with "source" to choose the toolbar title, and
     * the same value is sent back in the result so the caller knows which field to fill.
     */
    public static String KEY_TYPE = "type";

    TextView mSearchProgressView;

    /**
     * Rows shown by tourSearchAdapter. The code never reassigns this list; it only clears and
     * refills it before each adapter refresh.
     */
    ArrayList<City> cityArrayList = new ArrayList<>();
    /**
     * History snapshot loaded once in onCreate. It restores the list for short queries and decides
     * whether a tapped city must be stored.
     */
    ArrayList<City> dbArrayList = new ArrayList<>();

    CoordinatorLayout coordinatorLayout;


    RecyclerView recyclerView;
    CityAdapter tourSearchAdapter;

    SearchView searchView;

    /**
     * Most recent search task. cancelSearch cancels it only while mIsSearching is true.
     */
    SearchTask mSearchThread;

    public String mType;

    MyTextTextView title;
    MyTextTextView text;


    /**
     * Set true in SearchTask.onPreExecute and false in onPostExecute.
     */
    boolean mIsSearching = false;

    /**
     * Clears the list and stops any running task, then picks a path by length: "" or "a" restores
     * history, while "Ab" starts a task with "ab", because the query is lowercased first.
     */
    private void performSearch(String query) {
        cancelSearch();

        if (query.equals("") || query.length() <= 1) {
            resetResults();
        } else {
            mSearchThread = new SearchTask(query.toLowerCase());
            mSearchThread.execute();
        }
    }

    /**
     * Copies every history city into the displayed list and refreshes the adapter. This also
     * refreshes after cancelSearch cleared the list.
     */
    private void resetResults() {
        cityArrayList.clear();
        for (City city : dbArrayList) {
            cityArrayList.add(city);
        }
        tourSearchAdapter.refresh();

    }

    /**
     * Empties the displayed list without refreshing the adapter and hides the search message.
     * Callers follow with resetResults or a new search, which refresh it.
     */
    private void cancelSearch() {
        cityArrayList.clear();
        if (mSearchThread != null && mIsSearching) {
            mSearchThread.cancel(true);
        }
        // Shows the list again in case a previous task hid it in onPreExecute.
        recyclerView.setVisibility(View.VISIBLE);
        mSearchProgressView.setVisibility(View.GONE);
    }

    @Override
    public void onBackPressed() {
        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
        // RESULT_CANCELED makes TourSearchFragment.onActivityResult ignore this return.
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tour_search);

        mType = getIntent().getStringExtra(KEY_TYPE);

        Toolbar toolbar = (Toolbar) findViewById(R.id.activity_tour_search_toolbar);
        setSupportActionBar(toolbar);

        TextView toolbarTitle = ((TextView) findViewById(R.id.activity_tour_search_toolbar_title));
        toolbarTitle.setText(getString(mType.equals("source") ? R.string.source : R.string.destination));
        findViewById(R.id.activity_tour_search_toolbar_parent).setBackgroundColor(Splash.themeBackgroundColor);
        toolbarTitle.setTextColor(Splash.themeTextColor);

        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.activity_tour_search_layout);
        mSearchProgressView = (MyTextTextView) findViewById(R.id.activity_search_tour_text);


        /**
         * Toolbar Back button click
         */
        RippleView toolbarBack = (RippleView) findViewById(R.id.activity_tour_search_toolbar_back);
        toolbarBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        title = (MyTextTextView) toolbar.findViewById(R.id.activity_tour_search_toolbar_title);
        text = (MyTextTextView) findViewById(R.id.activity_search_tour_text);

        int tintColor = Splash.themeTextColor;
        ImageView ivBackIcon = (ImageView) toolbar.findViewById(R.id.activity_tour_search_toolbar_back_icon);
        ivBackIcon.setImageDrawable(ViewUtils.tintDrawable(ivBackIcon.getDrawable(), tintColor));

        ImageView ivDeleteIcon = (ImageView) toolbar.findViewById(R.id.activity_tour_search_toolbar_delete_icon);
        ivDeleteIcon.setImageDrawable(ViewUtils.tintDrawable(ivDeleteIcon.getDrawable(), tintColor));

        // Clear-history button. It asks for confirmation, then clears the database and both lists;
        // if the database call throws, an error dialog appears instead.
        RelativeLayout toolbarDelete = (RippleView) findViewById(R.id.activity_tour_search_toolbar_delete);
        toolbarDelete.setVisibility(View.VISIBLE);
        toolbarDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                final YesNoDialog dialog = new YesNoDialog(TourLocalSearch.this);
                dialog.setTitle(TourLocalSearch.this.getString(R.string.clear_history));
                dialog.setMessage(TourLocalSearch.this.getString(R.string.message_are_you_sure));
                dialog.show(TourLocalSearch.this);

                dialog.getAcceptButton().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                        try {
                            CityDatabase searchDatabase = new CityDatabase(TourLocalSearch.this);
                            searchDatabase.clearHistory();

                            // These lists are cleared only after clearHistory returns, so a
                            // failure leaves the shown history untouched.
                            cityArrayList.clear();
                            dbArrayList.clear();
                            tourSearchAdapter.refresh();
                        } catch (Exception e) {
                            final MessageDialog errorDialog = new MessageDialog(TourLocalSearch.this, getString(R.string.message_history_clear_error));
                            errorDialog.show(TourLocalSearch.this);
                            errorDialog.getOkButton().setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    errorDialog.dismiss();
                                }
                            });
                        }
                    }
                });

                dialog.getDismissButton().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });
            }
        });
        // From here on, the loading view is the one SearchTask writes "searching" and its result
        // messages to.
        mSearchProgressView =
                (TextView) findViewById(R.id.activity_tour_search_loading);

        // Fills both lists with the same recent cities. Any exception is swallowed and leaves the
        // screen with an empty list.
        try {
            CityDatabase searchDatabase = new CityDatabase(this);
            ArrayList<City> lastSources = searchDatabase.getRecentCities();
            for (City city : lastSources) {
                cityArrayList.add(city);
                dbArrayList.add(city);
            }

        } catch (Exception e) {

        }
        recyclerView = (RecyclerView) findViewById(R.id.activity_tour_search_content_recycler);


        tourSearchAdapter = new CityAdapter(this, cityArrayList);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(TourLocalSearch.this.getApplicationContext());

        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        recyclerView.setAdapter(tourSearchAdapter);

        recyclerView.addOnItemTouchListener(new RecyclerClickListener(TourLocalSearch.this, recyclerView, new ItemClickListener() {
            @Override
            public void onItemClick(View view, final int position) {

                // getChildAdapterPosition can return RecyclerView.NO_POSITION (-1), and the list
                // may have changed since the tap, so out-of-range positions are ignored.
                if (position < 0 || position >= cityArrayList.size())
                    return;
                City city = cityArrayList.get(position);
                boolean exist = false;

                // Matches by id with TextUtils.equals, which also tolerates null ids. Only the
                // history snapshot from onCreate is checked.
                for (int i = 0; i < dbArrayList.size(); i++) {
                    if (TextUtils.equals(city.getId(), dbArrayList.get(i).getId())) {
                        exist = true;
                        break;
                    }
                }
                // Store cities that are not yet in the history
                if (!exist) {
                    CityDatabase searchDatabase = new CityDatabase(TourLocalSearch.this);
                    searchDatabase.addCity(city);
                }

                // These extras are read in TourSearchFragment.onActivityResult under request code
                // 14.
                Intent returnIntent = new Intent();
                returnIntent.putExtra(TourMainActivity.EXTRA_TARGET_TYPE, mType);
                returnIntent.putExtra(TourMainActivity.EXTRA_SELECTED_CITY, city);
                setResult(RESULT_OK, returnIntent);
                finish();
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }

        }));


        searchView = (SearchView) toolbar.findViewById(R.id.activity_tour_search_toolbar_search);

        ViewUtils.setupSearchView(searchView, this);

        // Returning false keeps SearchView's default handling. Submitting a query adds nothing,
        // because searching already follows each text change.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String query) {
                // Queries of zero or one character restore history in performSearch.
                String q = ViewUtils.normalizeQuery(query);
                performSearch(q);
                return false;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }
        });

        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                // Closing the search view cancels any task and puts the history list back.
                cancelSearch();
                resetResults();

                return false;
            }
        });

        searchView.setOnSearchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the raw query text; performSearch lowercases it and treats one character or
                // fewer as a request for history.
                performSearch(searchView.getQuery().toString());
            }
        });

    }

    /**
     * Search task bound to this screen. Its callbacks swap the list for a progress message and
     * back.
     */
    private class SearchTask extends CitySearchTask {
        public SearchTask(String query) {
            super(TourLocalSearch.this, query, 1);
        }

        @Override
        protected void onPostExecute(ArrayList<City> result) {
            mIsSearching = false;
            // A null result and an empty result both leave the list hidden and only change the
            // message text. Only a non-empty result replaces the rows and shows the list again.
            if (result == null) {
                mSearchProgressView.setText(getString(R.string.message_error_in_received_data_try_again));
            } else if (result.size() == 0) {
                mSearchProgressView.setText(getString(R.string.no_record_found));
            } else {
                mSearchProgressView.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);

                cityArrayList.clear();
                for (City city : result) {
                    cityArrayList.add(city);
                }

                tourSearchAdapter.refresh();

            }
        }

        @Override
        protected void onPreExecute() {
            mIsSearching = true;
            recyclerView.setVisibility(View.GONE);
            mSearchProgressView.setVisibility(View.VISIBLE);
            mSearchProgressView.setText(getString(R.string.searching));
        }
    }


    /**
     * Turns touches on RecyclerView rows into item click and long-click callbacks through a
     * GestureDetector.
     */
    public static class RecyclerClickListener implements RecyclerView.OnItemTouchListener {
        private ItemClickListener listener;

        private GestureDetector gestureDetector;

        public RecyclerClickListener(Context context, final RecyclerView recyclerView, final ItemClickListener listener) {
            this.listener = listener;

            gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    // Returning true here makes gestureDetector.onTouchEvent report true on the
                    // tap-up event, which is what triggers onItemClick below.
                    return true;
                }

                @Override
                public void onLongPress(MotionEvent e) {
                    View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                    if (child != null && listener != null) {
                        listener.onItemLongClick(child, recyclerView.getChildAdapterPosition(child));
                    }
                }
            });
        }

        @Override
        public boolean onInterceptTouchEvent(RecyclerView view, MotionEvent e) {
            View child = view.findChildViewUnder(e.getX(), e.getY());
            // Every event is fed to the detector, but the click fires only on a completed single
            // tap over a row. The position passed may be -1, which is why the listener above
            // checks bounds.
            if (child != null && listener != null && gestureDetector.onTouchEvent(e)) {
                listener.onItemClick(child, view.getChildAdapterPosition(child));
            }

            // Returning false never steals the gesture, so scrolling and the rows' own touch
            // handling keep working.
            return false;
        }

        @Override
        public void onTouchEvent(RecyclerView view, MotionEvent motionEvent) {

        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

        }
    }

    /**
     * Callback for row taps and long presses, with the adapter position of the touched row.
     */
    public interface ItemClickListener {
        public void onItemClick(View view, int position);

        public void onItemLongClick(View view, int position);
    }
}
