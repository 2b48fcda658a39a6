/*
 * Shows tour search results in a RecyclerView. onCreate reads the search criteria from the intent,
 * creates a default filter, sets the toolbar title and date range, and starts the first search.
 * search merges the criteria JSON with the filter array into one request and runs a SearchTask,
 * which clears the list before the call and fills it afterwards. results is the list the adapter
 * reads. It changes only in onPreExecute and onPostExecute on the main thread, and each change is
 * followed by notifyDataSetChanged. A 401 reply restarts the app at Splash in a cleared task.
 */
package ir.Branerex.App.tour.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.andexert.library.RippleView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import ir.Branerex.App.R;
import ir.Branerex.App.tour.object.TourFilterInfo;
import ir.Branerex.App.tour.object.TourResult;
import ir.Branerex.App.tour.object.TourSearchInfo;
import ir.Branerex.App.ui.Splash;
import ir.Branerex.App.ui.component.date.MBDateTool;
import ir.Branerex.App.ui.dialog.rangedatepicker.RangeDateAdapter;
import ir.Branerex.App.ui.global.BaseActivity;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * The tours found for a TourSearchInfo ("searchInfo" extra): the search goes to tour_url
 * "Tour/Search" with the filters of TourFilterInfo, and the filter dialog sends it again.
 */
public class TourList extends BaseActivity {

    /**
     * onCreate dereferences this right away, so the activity must be started with the "searchInfo"
     * extra.
     */
    TourSearchInfo searchInfo;
    TourFilterInfo filterInfo;
    /**
     * Shared with ToursAdapter, which binds rows from it by position; SearchTask clears it and
     * refills it.
     */
    ArrayList<TourResult> results = new ArrayList<>();
    ToursAdapter adapter;
    TextView loadingView;
    /**
     * A single date tool used for the toolbar range and for every bound row.
     */
    MBDateTool dateTool = new MBDateTool();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tour_list);
        Toolbar toolbar = (Toolbar) findViewById(R.id.activity_tour_list_toolbar);
        setSupportActionBar(toolbar);
        toolbar.setBackgroundColor(Splash.themeBackgroundColor);

        searchInfo = (TourSearchInfo) getIntent().getSerializableExtra("searchInfo");
        // Starts from TourFilterInfo's defaults; the filter dialog later edits this same object.
        filterInfo = new TourFilterInfo(this);

        TextView title = (TextView) findViewById(R.id.activity_tour_list_toolbar_title);
        title.setTextColor(Splash.themeTextColor);
        title.setText(searchInfo.getSourceName() + " - " + searchInfo.getDestinationName());
        TextView date = (TextView) findViewById(R.id.activity_tour_list_toolbar_date);
        date.setTextColor(Splash.themeTextColor);
        date.setText(searchInfo.getDateRangeString(dateTool));

        loadingView = (TextView) findViewById(R.id.activity_tour_list_loading);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.activity_tour_list_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new ToursAdapter();
        recyclerView.setAdapter(adapter);

        RippleView filterButton = (RippleView) findViewById(R.id.activity_tour_list_filter);
        filterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new dialog on each tap, built on the current filterInfo, so it opens with the
                // last choices.
                final TourFilterDialog dialog = new TourFilterDialog(TourList.this, filterInfo);
                dialog.show();
                dialog.getAcceptButton().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                        // This is the same object the dialog was built on, so the reference does
                        // not change; the search then sends the edited values.
                        filterInfo = dialog.getFilterInfo();
                        search();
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

        search();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Set after finishing so the closing screen slides out to the right.
        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
    }

    /**
     * Sends the search with the current filters; the shown tours are replaced by the answer.
     */
    void search() {
        try {
            // A fresh JSONObject is parsed from the criteria each time, so filters from an earlier
            // search never build up; put replaces any "filters" key.
            JSONObject request = new JSONObject(searchInfo.getJsonString());
            request.put("filters", filterInfo.getJsonArray());
            new SearchTask(request.toString()).execute();
        } catch (Exception e) {
            // Reached when the criteria string is not valid JSON or the filters cannot be added;
            // no task then runs.
            loadingView.setText(getString(R.string.message_error_in_received_data_try_again));
        }
    }

    /**
     * The result is the HTTP code and body, or null when no answer came.
     */
    private class SearchTask extends AsyncTask<Void, Void, Object[]> {

        private String requestJson;

        SearchTask(String requestJson) {
            this.requestJson = requestJson;
        }

        @Override
        protected void onPreExecute() {
            // Clearing before the call removes the previous search's rows at once, and
            // onPostExecute then adds to an empty list.
            results.clear();
            adapter.notifyDataSetChanged();
            loadingView.setVisibility(View.VISIBLE);
            loadingView.setText(getString(R.string.searching));
        }

        @Override
        protected Object[] doInBackground(Void... params) {
            // Uses OkHttp's default timeouts.
            OkHttpClient client = new OkHttpClient();
            RequestBody body = RequestBody.create(MediaType.parse("application/json"), requestJson);
            Request.Builder builder = new Request.Builder();
            builder.url(getString(R.string.tour_url, "Tour/Search"));
            builder.post(body);
            // The token is read from Splash.authToken when the call is made.
            Splash.addRequestHeaders(TourList.this, Splash.authToken, builder);
            try {
                Response response = client.newCall(builder.build()).execute();
                // The body is read here on the worker thread because string() performs I/O and
                // consumes the body.
                return new Object[]{response.code(), response.body().string()};
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(Object[] answer) {
            // Checked before the try: a 401 sends the user back to Splash in a new task and leaves
            // the list empty.
            if (answer != null && (Integer) answer[0] == 401) {
                Intent intent = new Intent(TourList.this, Splash.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                return;
            }
            try {
                // A null answer throws here and shows the retry message; any status other than 200
                // goes to the same catch.
                if ((Integer) answer[0] != 200)
                    throw new IllegalStateException("HTTP " + answer[0]);
                // A reply that is not a JSON array of tours throws into the catch; a body of
                // "null" gives a null list, which fails at addAll and also lands there.
                List<TourResult> tours = new Gson().fromJson((String) answer[1], new TypeToken<List<TourResult>>() {}.getType());
                results.addAll(tours);
                adapter.notifyDataSetChanged();
                // The no-record text is always set, but it stays visible only when the answer was
                // an empty array.
                loadingView.setVisibility(results.isEmpty() ? View.VISIBLE : View.GONE);
                loadingView.setText(getString(R.string.no_record_found));
            } catch (Exception e) {
                loadingView.setText(getString(R.string.message_error_in_received_data_try_again));
            }
        }
    }

    class ToursAdapter extends RecyclerView.Adapter<ToursAdapter.ViewHolder> {

        /**
         * Groups digits in threes with no fraction, so 1250000 becomes 1,250,000; the separator
         * follows the default locale.
         */
        private DecimalFormat priceFormat = new DecimalFormat("#,###");

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_tour, parent, false));
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            TourResult tour = results.get(position);
            // Any calendar type other than PERSIAN falls back to Gregorian.
            MBDateTool.EDateCalendar calendar = searchInfo.getCalendarType() == RangeDateAdapter.CalendarType.PERSIAN
                    ? MBDateTool.EDateCalendar.PERSIAN : MBDateTool.EDateCalendar.GREGORIAN;
            holder.title.setText(tour.getTitle());
            holder.hotel.setText(getString(R.string.tour_hotel, tour.getHotel(), tour.getStars()));
            // Start and end timestamps are formatted the same way, and the night count is the
            // third argument of tour_dates.
            holder.dates.setText(getString(R.string.tour_dates,
                    dateTool.fromTimestamp(tour.getStartDate(), calendar, true).getFullDate(dateTool, false, false, false),
                    dateTool.fromTimestamp(tour.getEndDate(), calendar, true).getFullDate(dateTool, false, false, false),
                    tour.getNights()));
            holder.price.setText(getString(R.string.tour_price, priceFormat.format(tour.getPrice())));
            // GONE rather than INVISIBLE, so a recycled row from an offer tour neither keeps its
            // label nor reserves its space.
            holder.offer.setVisibility(tour.isOffer() ? View.VISIBLE : View.GONE);
        }

        @Override
        public int getItemCount() {
            return results.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            TextView title, hotel, dates, price, offer;

            ViewHolder(View view) {
                super(view);
                title = (TextView) view.findViewById(R.id.item_tour_title);
                hotel = (TextView) view.findViewById(R.id.item_tour_hotel);
                dates = (TextView) view.findViewById(R.id.item_tour_dates);
                price = (TextView) view.findViewById(R.id.item_tour_price);
                offer = (TextView) view.findViewById(R.id.item_tour_offer);
            }
        }
    }
}
