/*
 * Lets the user pick a train source or destination city and hands the choice back to the calling
 * activity. Saved cities are loaded from the local city database into allCities and copied into
 * displayedCities, which is the list the adapter draws. Typing two or more characters starts a
 * remote search task whose results replace displayedCities. A one-character query or closing the
 * search box restores the saved list. Tapping a row stores the city if its id is not already
 * saved, then finishes with RESULT_OK; back finishes with RESULT_CANCELED.
 */
package ir.Branerex.App.train.ui;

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
import ir.Branerex.App.flight.object.City;
import ir.Branerex.App.localhotel.adapter.CityAdapter;
import ir.Branerex.App.flight.server.CitySearchTask;
import ir.Branerex.App.database.CityDatabase;
import ir.Branerex.App.ui.Splash;
import ir.Branerex.App.ui.ViewUtils;
import ir.Branerex.App.ui.global.BaseActivity;
import ir.Branerex.App.ui.dialog.MessageDialog;
import ir.Branerex.App.ui.dialog.YesNoDialog;

import java.util.ArrayList;

public class TrainSearch extends BaseActivity
{
    /**
     * Intent extra naming which end is being chosen: exactly "source" selects the source title,
     * and any other value is treated as destination. The value is returned unchanged with the
     * result.
     */
    public static String typeExtraKey = "type";
    public String searchType;
    /**
     * Cities read from the database at creation. They are restored whenever search is cleared, and
     * they are the list a tapped city's id is checked against before saving.
     */
    ArrayList<City> allCities = new ArrayList<>();
    /**
     * The same list instance is given to the adapter, so it is only ever changed in place with
     * clear/add followed by adapter.refresh(). Assigning a new list here would leave the adapter
     * drawing the old one.
     */
    ArrayList<City> displayedCities = new ArrayList<>();
    CityAdapter adapter;
    RecyclerView recyclerView;
    SearchView searchView;
    SearchTask searchTask;
    /**
     * True from a task's onPreExecute until its onPostExecute. resetResults relies on it to cancel
     * only a task that is still running.
     */
    boolean searching = false;
    TextView loadingView;

    @Override
    public void onBackPressed()
    {
        // RESULT_CANCELED tells the caller that no city was chosen, so it should keep its current
        // selection.
        setResult(RESULT_CANCELED);
        finish();
        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_train_search);

        // The caller must supply this extra, because the title setup below calls equals on it.
        searchType = getIntent().getStringExtra(typeExtraKey);

        ///setup the toolbar  
        //********************************************************************************** 
        Toolbar toolbar = (Toolbar) findViewById(R.id.activity_train_search_toolbar);
        setSupportActionBar(toolbar);

        ///setup activity title 
        //********************************************************************************** 
        TextView activityTitle = (TextView) findViewById(R.id.activity_train_search_toolbar_title);
        activityTitle.setText(getString(searchType.equals("source") ? R.string.source : R.string.destination));

        ///setup theme 
        //********************************************************************************** 
        findViewById(R.id.activity_train_search_toolbar_parent).setBackgroundColor(Splash.themeBackgroundColor);
        activityTitle.setTextColor(Splash.themeTextColor);

        ///setup layout 
        //********************************************************************************** 
        CoordinatorLayout layout = (CoordinatorLayout) findViewById(R.id.activity_train_search_layout);

        ///setup back button 
        //********************************************************************************** 
        RippleView backButton = (RippleView) findViewById(R.id.activity_train_search_toolbar_back);
        backButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                onBackPressed();
            }
        });

        ///setup toolbar icons 
        //********************************************************************************** 
        int color = Splash.themeTextColor;

        ImageView backIcon = (ImageView) toolbar.findViewById(R.id.activity_train_search_toolbar_back_icon);
        backIcon.setImageDrawable(ViewUtils.tintDrawable(backIcon.getDrawable(), color));

        ImageView deleteIcon = (ImageView) toolbar.findViewById(R.id.activity_train_search_toolbar_delete_icon);
        deleteIcon.setImageDrawable(ViewUtils.tintDrawable(deleteIcon.getDrawable(), color));
        final RippleView deleteButton = (RippleView) findViewById(R.id.activity_train_search_toolbar_delete);
        // The delete button is shown so the user can clear the saved city history from this
        // screen.
        deleteButton.setVisibility(View.VISIBLE);
        deleteButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                final YesNoDialog dialog = new YesNoDialog(TrainSearch.this);
                dialog.setTitle(getString(R.string.clear_history));
                dialog.setMessage(getString(R.string.message_are_you_sure));
                dialog.show(TrainSearch.this);
                dialog.getAcceptButton().setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        // The confirm dialog is dismissed before the database work, so if clearing
                        // fails the error dialog appears on its own.
                        dialog.dismiss();
                        try
                        {
                            CityDatabase db = new CityDatabase(TrainSearch.this);
                            // Both in-memory lists are emptied after the database, so the screen
                            // and the restore list match the empty history. If clearHistory
                            // throws, neither list is touched and only the error message appears.
                            db.clearHistory();
                            displayedCities.clear();
                            allCities.clear();
                            adapter.refresh();
                        }
                        catch (Exception e)
                        {
                            final MessageDialog messageDialog = new MessageDialog(TrainSearch.this, TrainSearch.this.getString(R.string.message_history_clear_error));
                            messageDialog.show(TrainSearch.this);
                            messageDialog.getOkButton().setOnClickListener(new View.OnClickListener()
                            {
                                @Override
                                public void onClick(View view)
                                {
                                    messageDialog.dismiss();
                                }
                            });
                        }
                    }
                });
                dialog.getDismissButton().setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        dialog.dismiss();
                    }
                });
            }
        });

        ///setup loading view 
        //********************************************************************************** 
        loadingView = (TextView) findViewById(R.id.activity_train_search_loading);

        ///load saved cities 
        //********************************************************************************** 
        try
        {
            CityDatabase db = new CityDatabase(TrainSearch.this);
            // Any database failure is swallowed, leaving both lists empty, so the screen simply
            // opens with no saved cities.
            for (City city : db.getCities())
            {
                displayedCities.add(city);
                allCities.add(city);
            }
        }
        catch (Exception exc)
        {
        }

        ///setup recycler view 
        //********************************************************************************** 
        recyclerView = (RecyclerView) findViewById(R.id.activity_train_search_content_recycler);
        //set the adapter 
        adapter = new CityAdapter(this, displayedCities);
        //set the layout manager 
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this.getApplicationContext());
        recyclerView.setLayoutManager(linearLayoutManager);
        // setItemAnimator
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
        // Item taps are detected by the touch listener defined at the end of this class, which
        // reports the tapped row's adapter position.
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(this, recyclerView, new ClickListener()
        {
            @Override
            public void onItemClick(View view, int position)
            {
                // The position can be -1 (RecyclerView.NO_POSITION) for a child that is not bound.
                // The list may also have changed since the tap, so out-of-range positions are
                // ignored.
                if (position >= 0 && position < displayedCities.size())
                {
                    City selectedCity = displayedCities.get(position);
                    boolean exists = false;
                    // Duplicate check by id against the saved list. A remote result that is
                    // already saved is not added again, while a new one is stored as history
                    // before returning.
                    for (int i=0; i<allCities.size(); i++)
                    {
                        if (selectedCity.getId().equals(allCities.get(i).getId()))
                        {
                            exists = true;
                            break;
                        }
                    }

                    if (!exists)
                        new CityDatabase(TrainSearch.this).addCity(selectedCity);

                    Intent intent = new Intent();
                    // The target type goes back with the city so the caller knows whether to fill
                    // the source or the destination field.
                    intent.putExtra(TrainMainActivity.cityTargetTypeKey, searchType);
                    intent.putExtra(TrainMainActivity.selectedCityKey, selectedCity);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }

            @Override
            public void onItemLongClick(View view, int position)
            {

            }
        }));

        ///setup search box 
        //********************************************************************************** 
        searchView = (SearchView) toolbar.findViewById(R.id.activity_train_search_toolbar_search);

        ViewUtils.setupSearchView(searchView, this);

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener()
        {
            @Override
            public boolean onQueryTextChange(String query)
            {
                // Only a non-empty normalized query triggers search(). Clearing the text therefore
                // leaves the current list as it is; closing the box restores it instead.
                query = ViewUtils.normalizeQuery(query);
                if (query.length() >= 1)
                    search(query);
                return false;
            }

            @Override
            public boolean onQueryTextSubmit(String newText)
            {
                return false;
            }
        });

        searchView.setOnCloseListener(new SearchView.OnCloseListener()
        {
            @Override
            public boolean onClose()
            {
                // Closing cancels any running task and hides the loading view, then refills the
                // list with the saved cities.
                resetResults();
                showAllCities();
                return false;
            }
        });

        searchView.setOnSearchClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Re-runs the search with the current text. An empty or one-character query just
                // shows the saved cities.
                search(searchView.getQuery().toString());
            }
        });

    }


    /**
     * Searches remotely for queries longer than one character, otherwise shows the saved cities.
     */
    private void search(final String query)
    {
        // Reset comes first so that a previous task is cancelled and its stale rows removed before
        // the new result arrives.
        resetResults();

        // Example: "t" has length 1 and shows the saved cities; "Te" has length 2 and starts a
        // remote search for "te".
        if (query.equals("") || query.length() <= 1)
            showAllCities();
        else
        {
            // Each query gets a new task object, because a task instance runs only once. The field
            // keeps the latest one so it can be cancelled.
            searchTask = new SearchTask(query.toLowerCase());
            searchTask.execute();
        }
    }

    private void showAllCities()
    {
        // Copies element by element so the adapter's list instance stays the same.
        displayedCities.clear();
        for (City city : allCities)
            displayedCities.add(city);
        adapter.refresh();
    }

    /**
     * Clears the shown results and cancels a running search.
     */
    private void resetResults()
    {
        displayedCities.clear();
        // Cancels only while the flag says the task is running. A finished task is left alone, and
        // the field is never cleared.
        if (searchTask != null && searching == true)
            searchTask.cancel(true);
        // Undoes what onPreExecute did: the loading view is hidden and the list is shown again.
        loadingView.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
    }

    private class SearchTask extends CitySearchTask
    {
        public SearchTask(String query)
        {
            super(TrainSearch.this, query, 1);
        }

        @Override
        protected void onPreExecute()
        {
            searching = true;
            // The list is hidden while waiting, so only the "searching" text is visible.
            recyclerView.setVisibility(View.GONE);
            loadingView.setVisibility(View.VISIBLE);
            loadingView.setText(getString(R.string.searching));
        }

        @Override
        protected void onPostExecute(ArrayList<City> cities)
        {
            // The flag is cleared first so a later reset does not try to cancel this finished
            // task.
            searching = false;

            // A null result means the request failed, and an empty list means no match. In both
            // cases the list stays hidden and the loading view shows the message instead.
            if (cities == null)
                loadingView.setText(getString(R.string.message_error_in_received_data_try_again));

            else if (cities.size() == 0)
                loadingView.setText(getString(R.string.no_record_found));

            else
            {
                loadingView.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);

                // A successful search replaces the displayed rows but not allCities, so closing
                // the search returns to the saved history.
                displayedCities.clear();
                for (City city : cities)
                    displayedCities.add(city);
                adapter.refresh();
            }
        }
    }

    public interface ClickListener
    {
        void onItemClick(View view, int position);

        void onItemLongClick(View view, int position);
    }

    /**
     * Turns raw touches on a RecyclerView into item click and long-click callbacks by feeding them
     * through a GestureDetector. It only observes and never takes over the touch stream.
     */
    public static class RecyclerItemClickListener implements RecyclerView.OnItemTouchListener
    {
        private GestureDetector gestureDetector;
        private ClickListener listener;

        public RecyclerItemClickListener(Context context, final RecyclerView recyclerView, final ClickListener listener)
        {
            this.listener = listener;
            gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener()
            {
                @Override
                public boolean onSingleTapUp(MotionEvent e)
                {
                    // Returning true makes the detector report the finger-up event of a single
                    // tap, which is the moment the click is delivered.
                    return true;
                }

                @Override
                public void onLongPress(MotionEvent e)
                {
                    // A long press is matched to the row under the press point. Presses over empty
                    // space are ignored.
                    View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                    if (child != null && listener != null)
                        listener.onItemLongClick(child, recyclerView.getChildAdapterPosition(child));
                }
            });
        }

        @Override
        public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e)
        {
            View child = rv.findChildViewUnder(e.getX(), e.getY());

            // Because of short-circuiting, events over no child and events while listener is null
            // never reach the detector. The click fires only on the event the detector reports as
            // a completed single tap.
            if (child != null && listener != null && gestureDetector.onTouchEvent(e))
            {
                listener.onItemClick(child, rv.getChildAdapterPosition(child));
            }

            // Always false, so the RecyclerView keeps handling scrolling and flings itself.
            return false;
        }

        /**
         * Left empty because this listener never intercepts and keeps no state that a disallow
         * request would affect.
         */
        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept)
        {

        }

        /**
         * Never called with events, since onInterceptTouchEvent always returns false.
         */
        @Override
        public void onTouchEvent(RecyclerView rv, MotionEvent e)
        {

        }
    }

}
