/*
 * Activity for choosing a destination city: it opens with the history cities stored in
 * CityDatabase, runs a SearchTask as the user types, and returns the tapped city to its caller
 * through setResult before finishing. displayedCities is the list the adapter shows, and every
 * update changes that same list in place and then notifies the adapter. historyCities is a
 * separate copy used to restore the list and to avoid saving a city twice. The searching flag is
 * set in the task's onPreExecute and cleared in onPostExecute, and resetResults reads it to decide
 * whether a running task must be cancelled.
 */
package ir.Branerex.App.localhotel.ui;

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
import ir.Branerex.App.flight.server.CitySearchTask;
import ir.Branerex.App.flight.object.City;
import ir.Branerex.App.hotel.ui.HotelMainActivity;
import ir.Branerex.App.localhotel.adapter.CityAdapter;
import ir.Branerex.App.ui.Splash;
import ir.Branerex.App.ui.ViewUtils;
import ir.Branerex.App.ui.component.MyTextTextView;
import ir.Branerex.App.ui.dialog.MessageDialog;
import ir.Branerex.App.ui.dialog.YesNoDialog;
import ir.Branerex.App.ui.global.BaseActivity;

import java.util.ArrayList;

public class HotelLocalSearch extends BaseActivity {

    /**
     * Intent extra key under which the caller passes a type string; it is read into searchType and
     * sent back unchanged with the chosen city.
     */
    public static String extraType="type";
    TextView statusText;
    public String searchType;
    /**
     * History as loaded from the database; the search results never change it, so it can refill
     * displayedCities after a search is closed.
     */
    ArrayList<City> historyCities= new ArrayList<>();
    /**
     * The list handed to the CityAdapter; replacing this object instead of mutating it would leave
     * the adapter showing a stale list.
     */
    ArrayList<City> displayedCities= new ArrayList<>();
    CityAdapter adapter;
    RecyclerView resultsList;
    SearchView searchView;
    SearchTask searchTask;
    /**
     * True only while a SearchTask is between onPreExecute and onPostExecute, so a finished task
     * is never cancelled.
     */
    boolean searching=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hotel_local_search);
        this.searchType=this.getIntent().getStringExtra(HotelLocalSearch.extraType);

        final Toolbar toolbar = (Toolbar) findViewById(R.id.activity_hotel_local_search_toolbar);
        setSupportActionBar(toolbar);
        MyTextTextView title=(MyTextTextView)findViewById(R.id.activity_hotel_local_search_toolbar_title);
        title.setText(R.string.destination);

        findViewById(R.id.activity_hotel_local_search_toolbar_parent).setBackgroundColor(Splash.themeBackgroundColor);
        title.setTextColor(Splash.themeTextColor);

        CoordinatorLayout layout=(CoordinatorLayout)findViewById(R.id.activity_hotel_local_search_layout);
        statusText=(MyTextTextView)findViewById(R.id.activity_search_hotel_local_text);

        RippleView rippleBack=(RippleView)findViewById(R.id.activity_hotel_local_search_toolbar_back);
        rippleBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {onBackPressed();}
        });
        ImageView img = (ImageView) toolbar.findViewById(R.id.activity_hotel_local_search_toolbar_back_icon);
        img.setImageDrawable(ViewUtils.tintDrawable(img.getDrawable(), Splash.themeTextColor));
        img = (ImageView) toolbar.findViewById(R.id.activity_hotel_local_search_toolbar_delete_icon);
        img.setImageDrawable(ViewUtils.tintDrawable(img.getDrawable(), Splash.themeTextColor));

        final RippleView rippleDelete=(RippleView)findViewById(R.id.activity_hotel_local_search_toolbar_delete);
        rippleDelete.setVisibility(View.VISIBLE);
        rippleDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final YesNoDialog dialog=new YesNoDialog(HotelLocalSearch.this);
                dialog.setTitle(HotelLocalSearch.this.getString(R.string.clear_history));
                dialog.setMessage(HotelLocalSearch.this.getString(R.string.message_are_you_sure));
                dialog.show(HotelLocalSearch.this);
                // The database history is cleared first and the in-memory lists only afterwards,
                // so if clearHistory throws, the screen still matches the stored history and an
                // error message is shown instead.
                dialog.getAcceptButton().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                        try {
                            CityDatabase userDatabase=new CityDatabase(HotelLocalSearch.this);
                            userDatabase.clearHistory(true);
                            displayedCities.clear();
                            historyCities.clear();
                            adapter.notifyDataSetChanged();
                        }
                        catch (Exception ex) {
                            final MessageDialog msgDialog=new MessageDialog(HotelLocalSearch.this,HotelLocalSearch.this.getString(R.string.message_history_clear_error));
                            msgDialog.show(HotelLocalSearch.this);
                            msgDialog.getOkButton().setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    msgDialog.dismiss();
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

        statusText=(TextView)findViewById(R.id.activity_hotel_local_search_loading);

        // Any failure while loading history is swallowed, and the screen opens with an empty list
        // that search can still fill.
        try {
            CityDatabase userDatabase = new CityDatabase(this);

            for(City city:userDatabase.getHistoryCities()) {
                this.displayedCities.add(city);
                this.historyCities.add(city);
            }
        }
        catch (Exception ex) {}

        this.resultsList=(RecyclerView) findViewById(R.id.activity_hotel_local_search_content_recycler);
        this.adapter = new CityAdapter(this, displayedCities);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
        this.resultsList.setLayoutManager(mLayoutManager);
        this.resultsList.setItemAnimator(new DefaultItemAnimator());
        this.resultsList.setAdapter(adapter);
        this.resultsList.addOnItemTouchListener(new HotelLocalSearch.RecyclerItemClickListener(this, resultsList, new HotelLocalSearch.ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // getChildAdapterPosition can return RecyclerView.NO_POSITION (-1) while items
                // change, so out-of-range positions are ignored rather than indexing the list.
                if(position<0 || position>=HotelLocalSearch.this.displayedCities.size())
                    return;
                City city = HotelLocalSearch.this.displayedCities.get(position);
                boolean cityExist = false;

                // Matching is by id against the history loaded at startup, so a city already in
                // history is not written again even if it came from a search result.
                for (int i = 0; i < HotelLocalSearch.this.historyCities.size(); ++i) {
                    if (city.getId().equals(HotelLocalSearch.this.historyCities.get(i).getId())) {
                        cityExist = true;
                        break;
                    }
                }

                if (!cityExist) {
                    CityDatabase userDatabase = new CityDatabase(HotelLocalSearch.this);
                    userDatabase.addHistoryCity(city);
                }

                // The result carries both the echoed searchType and the City itself, so the caller
                // can tell which field the selection is for.
                Intent intent = new Intent();
                intent.putExtra(HotelMainActivity.CITY_TARGET_TYPE_KEY, HotelLocalSearch.this.searchType);
                intent.putExtra(HotelMainActivity.SELECTED_CITY_KEY, city);
                HotelLocalSearch.this.setResult(RESULT_OK, intent);
                HotelLocalSearch.this.finish();
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        }));

        this.searchView =(SearchView) toolbar.findViewById(R.id.activity_hotel_local_search_toolbar_search);
        ViewUtils.setupSearchView(this.searchView, this);
        this.searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String s) {
                // An empty normalized query leaves the list unchanged; returning false keeps the
                // SearchView's default handling.
                s = ViewUtils.normalizeQuery(s);
                if (s.length() < 1)
                    return false;
                HotelLocalSearch.this.performSearch(s);
                return false;
            }

            @Override
            public boolean onQueryTextSubmit(String s) { return false; }
        });

        this.searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                HotelLocalSearch.this.resetResults();
                HotelLocalSearch.this.showAllCities();
                return false;
            }
        });
        this.searchView.setOnSearchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Expanding the search view re-runs the current query text, which with an empty
                // query just shows the history.
                HotelLocalSearch.this.performSearch(HotelLocalSearch.this.searchView.getQuery().toString());
            }
        });
    }

    /**
     * Resets first so a running task is cancelled before a new one starts. Queries of length 0 or
     * 1 show the history instead of searching: "a" shows history, while "Ab" starts a task with
     * "ab".
     */
    private void performSearch(String query) {
        this.resetResults();
        if (query.equals("") || query.length() <= 1) {
            this.showAllCities();
            return;
        }

        this.searchTask=new SearchTask(query.toLowerCase()) ;
        this.searchTask.execute();
    }
    /**
     * Rebuilds displayedCities from historyCities, copying the elements instead of sharing the
     * list, so later clears of displayedCities leave the history intact.
     */
    private void showAllCities() {
        this.displayedCities.clear();
        for(City city:this.historyCities)
            this.displayedCities.add(city);
        this.adapter.notifyDataSetChanged();
    }
    /**
     * Hides the status text and shows the list again; the list is emptied here but the adapter is
     * notified only by whatever fills it next.
     */
    private void resetResults() {
        this.displayedCities.clear();
        if(this.searchTask!=null && searching)
            this.searchTask.cancel(true);
        this.statusText.setVisibility(View.GONE);
        this.resultsList.setVisibility(View.VISIBLE);
    }

    /**
     * Callback used by RecyclerItemClickListener to report taps and long presses with the touched
     * child view and its adapter position.
     */
    public static interface ItemClickListener {

        void onItemClick(View view, int position);
        void onItemLongClick(View view, int position);
    }

    /**
     * Turns raw RecyclerView touch events into item clicks through a GestureDetector.
     * onSingleTapUp returns true, so the detector reports true only on the up event of a single
     * tap, and that is when onItemClick fires. Long presses go straight from onLongPress to
     * onItemLongClick.
     */
    public static class RecyclerItemClickListener implements RecyclerView.OnItemTouchListener {

        private GestureDetector gestureDetector;
        private ItemClickListener clickListener;

        public RecyclerItemClickListener(Context context, final RecyclerView recyclerView, final ItemClickListener listener) {
            this.clickListener = listener;
            this.gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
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
        public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {

            View childView = rv.findChildViewUnder(e.getX(), e.getY());

            // Because of short-circuit evaluation, the gesture detector only sees events that land
            // on a child while a listener is set, so touches on empty space never produce a tap.
            if (childView != null && clickListener != null && gestureDetector.onTouchEvent(e)) {
                clickListener.onItemClick(childView, rv.getChildAdapterPosition(childView));
            }

            // Returning false never claims the gesture, so scrolling and the child views' own
            // touch handling still work.
            return false;
        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {}

        @Override
        public void onTouchEvent(RecyclerView rv, MotionEvent e) {}

    }
    @Override
    public void onBackPressed() {
        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
        this.setResult(RESULT_CANCELED);
        this.finish();
    }
    /**
     * Search task bound to this activity; its pre/post hooks switch between the status text and
     * the results list, and the hooks' order drives the searching flag.
     */
    private class SearchTask extends CitySearchTask {

        /**
         * The query passed in has already been lowercased by performSearch.
         */
        public SearchTask(String query) { super(HotelLocalSearch.this, query, 1); }

        @Override
        protected void onPostExecute(ArrayList<City> result) {
            HotelLocalSearch.this.searching=false;
            // A null result is treated as a failed request and an empty one as no match; in both
            // cases the list stays hidden and the status text set in onPreExecute is replaced by
            // the message.
            if(result==null) {
                HotelLocalSearch.this.statusText.setText(HotelLocalSearch.this.getString(R.string.message_error_in_received_data_try_again));
                return;
            }

            if(result.size()==0) {
                HotelLocalSearch.this.statusText.setText(HotelLocalSearch.this.getString(R.string.no_record_found));
                return;
            }

            HotelLocalSearch.this.statusText.setVisibility(View.GONE);
            HotelLocalSearch.this.resultsList.setVisibility(View.VISIBLE);
            // Clears again so results replace whatever the list held, even if nothing else cleared
            // it since the search began.
            HotelLocalSearch.this.displayedCities.clear();
            for(City city:result) {
                HotelLocalSearch.this.displayedCities.add(city);
            }
            HotelLocalSearch.this.adapter.notifyDataSetChanged();
        }

        @Override
        protected void onPreExecute() {
            // Hides the list and shows a searching message until onPostExecute runs.
            HotelLocalSearch.this.searching=true;
            HotelLocalSearch.this.resultsList.setVisibility(View.GONE);
            HotelLocalSearch.this.statusText.setVisibility(View.VISIBLE);
            HotelLocalSearch.this.statusText.setText(HotelLocalSearch.this.getString(R.string.searching));
        }
    }
}
