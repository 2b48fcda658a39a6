/*
 * Searches trains for one query and lets the user pick one leg or two. onCreate posts searchInfo's
 * JSON through SearchTask, whose answer fills departResults and returnResults once. showResults
 * then copies the current leg's trains that pass filterInfo into shownResults, the list the
 * adapter holds by reference. selectedDepart is the only switch between legs: null means the
 * depart list and set means the return list; onTrainSelected, onBackPressed and showTitle all read
 * it. The filter dialog replaces filterInfo and reruns showResults, so filtering never discards
 * fetched trains.
 */
package ir.Branerex.App.train.ui;

import android.content.Context;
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
import ir.Branerex.App.train.object.TrainFilterInfo;
import ir.Branerex.App.train.object.TrainSearchInfo;
import ir.Branerex.App.train.object.TrainSearchResult;
import ir.Branerex.App.train.object.TrainSearchResultTwoWay;
import ir.Branerex.App.ui.Splash;
import ir.Branerex.App.ui.dialog.TrainFilterDialog;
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
 * The trains found for a TrainSearchInfo ("searchInfo" extra). One way, a tap on a train opens
 * TrainPassengersList. For a round trip the first tap picks the depart train and the list then
 * shows the return trains; a tap there opens TrainPassengersList with both legs.
 */
public class TrainsList extends BaseActivity {

    TrainSearchInfo searchInfo;
    TrainFilterInfo filterInfo;
    /**
     * Filled once by SearchTask and never filtered in place; showResults reads the current leg
     * from these.
     */
    ArrayList<TrainSearchResult> departResults = new ArrayList<>();
    ArrayList<TrainSearchResult> returnResults = new ArrayList<>();
    /**
     * The rows on screen: the trains of the current leg that pass the filter.
     */
    ArrayList<TrainSearchResult> shownResults = new ArrayList<>();
    /**
     * Kept across filter changes, so a new filter applied while on the return leg still filters
     * the return trains.
     */
    TrainSearchResult selectedDepart;
    TrainsAdapter adapter;
    RecyclerView recyclerView;
    TextView loadingView;
    TextView titleView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trains_list);
        Toolbar toolbar = (Toolbar) findViewById(R.id.activity_trains_list_toolbar);
        setSupportActionBar(toolbar);
        toolbar.setBackgroundColor(Splash.themeBackgroundColor);

        searchInfo = (TrainSearchInfo) getIntent().getSerializableExtra("searchInfo");
        filterInfo = new TrainFilterInfo();

        titleView = (TextView) findViewById(R.id.activity_trains_list_toolbar_title);
        titleView.setTextColor(Splash.themeTextColor);
        loadingView = (TextView) findViewById(R.id.activity_trains_list_loading);
        recyclerView = (RecyclerView) findViewById(R.id.activity_trains_list_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter gets shownResults itself, so showResults must clear and refill this same
        // list object rather than assign a new one, or the adapter would keep showing the old
        // rows.
        adapter = new TrainsAdapter(this, shownResults);
        recyclerView.setAdapter(adapter);

        RippleView filterButton = (RippleView) findViewById(R.id.activity_trains_list_filter);
        filterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog starts from the current filterInfo. Only the accept button replaces
                // it and refreshes the rows; the dismiss button keeps the old filter.
                final TrainFilterDialog dialog = new TrainFilterDialog(TrainsList.this, filterInfo);
                dialog.show();
                dialog.getAcceptButton().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                        filterInfo = dialog.getFilterInfo();
                        showResults();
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

        showTitle();
        // The search runs once per onCreate, which is why SearchTask can append to the result
        // lists without clearing them first.
        new SearchTask(searchInfo.getJsonString()).execute();
    }

    @Override
    public void onBackPressed() {
        // On the return leg, back goes to the depart trains again.
        if (selectedDepart != null) {
            // After the reset, showResults shows the depart trains again with the current filter.
            selectedDepart = null;
            showTitle();
            showResults();
            return;
        }
        super.onBackPressed();
        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
    }

    private void showTitle() {
        boolean returnLeg = selectedDepart != null;
        // The two names swap on the return leg: for a search from A to B, the depart leg shows A,
        // the arrow, then B, and the return leg shows B, the arrow, then A.
        titleView.setText((returnLeg ? searchInfo.getmDestinationName() : searchInfo.getmSourceName())
                + " \u2190 " + (returnLeg ? searchInfo.getmSourceName() : searchInfo.getmDestinationName()));
    }

    /**
     * Fills the rows with the current leg's trains that pass the filter.
     */
    void showResults() {
        // Clearing first keeps rows from the other leg or an older filter from staying on screen.
        shownResults.clear();
        for (TrainSearchResult result : selectedDepart == null ? departResults : returnResults) {
            if (filterInfo.include(result))
                shownResults.add(result);
        }
        // loadingView doubles as the empty message: it is visible with the no-train text when
        // nothing passes the filter, and hidden otherwise.
        loadingView.setVisibility(shownResults.isEmpty() ? View.VISIBLE : View.GONE);
        loadingView.setText(getString(R.string.message_no_train_found));
        adapter.notifyDataSetChanged();
    }

    void onTrainSelected(TrainSearchResult result) {
        // On a round trip the first tap only stores the depart train and switches to the return
        // list; nothing is started yet.
        if (searchInfo.isTwoWay() && selectedDepart == null) {
            selectedDepart = result;
            showTitle();
            showResults();
            return;
        }
        // One way, the return leg is null; on a round trip both legs are sent. selectedDepart is
        // not reset here, so coming back from TrainPassengersList shows the return list again.
        TrainSearchResultTwoWay searchResult = selectedDepart == null
                ? new TrainSearchResultTwoWay(result, null)
                : new TrainSearchResultTwoWay(selectedDepart, result);
        Intent intent = new Intent(this, TrainPassengersList.class);
        intent.putExtra("searchInfo", searchInfo);
        intent.putExtra("searchResult", searchResult);
        startActivity(intent);
    }

    /**
     * Posts the search to tour_url "Train/Search". The answer holds "departs" and, for a round
     * trip, "returns". The result is the HTTP code and body, or null when no answer came.
     */
    private class SearchTask extends AsyncTask<Void, Void, Object[]> {

        private String requestJson;

        SearchTask(String requestJson) {
            this.requestJson = requestJson;
        }

        @Override
        protected void onPreExecute() {
            // The loading text stays visible until showResults or the error path changes it.
            loadingView.setVisibility(View.VISIBLE);
            loadingView.setText(getString(R.string.message_search_train_best_deal));
        }

        @Override
        protected Object[] doInBackground(Void... params) {
            OkHttpClient client = new OkHttpClient();
            RequestBody body = RequestBody.create(MediaType.parse("application/json"), requestJson);
            Request.Builder builder = new Request.Builder();
            builder.url(getString(R.string.tour_url, "Train/Search"));
            builder.post(body);
            Splash.addRequestHeaders(TrainsList.this, Splash.authToken, builder);
            try {
                Response response = client.newCall(builder.build()).execute();
                return new Object[]{response.code(), response.body().string()};
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(Object[] answer) {
            // The 401 check is guarded by answer != null. A null answer then fails on answer[0]
            // inside the try below and lands in the catch, which shows the received-data error.
            if (answer != null && (Integer) answer[0] == 401) {
                Intent intent = new Intent(TrainsList.this, Splash.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                return;
            }
            try {
                // Any code other than 200 is turned into an exception so it takes the same error
                // path as unparsable data.
                if ((Integer) answer[0] != 200)
                    throw new IllegalStateException("HTTP " + answer[0]);
                JSONObject object = new JSONObject((String) answer[1]);
                Gson gson = new Gson();
                List<TrainSearchResult> departs = gson.fromJson(object.getJSONArray("departs").toString(),
                        new TypeToken<List<TrainSearchResult>>() {}.getType());
                departResults.addAll(departs);
                // A one-way answer may lack "returns"; returnResults then stays empty.
                if (object.has("returns")) {
                    List<TrainSearchResult> returns = gson.fromJson(object.getJSONArray("returns").toString(),
                            new TypeToken<List<TrainSearchResult>>() {}.getType());
                    returnResults.addAll(returns);
                }
                // Rows are shown only after both lists are filled, so the first display already
                // has the filter applied.
                showResults();
            } catch (Exception e) {
                // loadingView was made visible in onPreExecute, so the error text stays on screen
                // in place of the rows.
                loadingView.setText(getString(R.string.message_error_in_received_data_try_again));
            }
        }
    }

    static class TrainsAdapter extends RecyclerView.Adapter<TrainsAdapter.ViewHolder> {

        /**
         * Held so a row tap can call onTrainSelected and rows can read string resources.
         */
        private TrainsList activity;
        private ArrayList<TrainSearchResult> results;
        /**
         * Groups thousands with the default locale's separator, so a price of 1250000 is shown as
         * 1,250,000 in a locale that uses commas.
         */
        private DecimalFormat priceFormat = new DecimalFormat("#,###");

        TrainsAdapter(TrainsList activity, ArrayList<TrainSearchResult> results) {
            this.activity = activity;
            this.results = results;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_train, parent, false));
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            // final so the click listener can capture it. The listener is set again on every bind,
            // so a recycled row always selects the train it currently shows.
            final TrainSearchResult result = results.get(position);
            Context context = activity;
            holder.company.setText(companyName(context, result.getCompany()) + " - " + result.getTrainNumber());
            holder.times.setText(result.getDepart(true) + " - " + result.getArrive(true));
            holder.wagon.setText(result.getWagonName());
            holder.price.setText(context.getString(R.string.train_price, priceFormat.format(result.getPrice())));
            holder.remain.setText(context.getString(R.string.train_remain, result.getRemain()));
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.onTrainSelected(result);
                }
            });
        }

        @Override
        public int getItemCount() {
            return results.size();
        }

        static class ViewHolder extends RecyclerView.ViewHolder {
            TextView company, times, wagon, price, remain;

            ViewHolder(View view) {
                super(view);
                company = (TextView) view.findViewById(R.id.item_train_company);
                times = (TextView) view.findViewById(R.id.item_train_times);
                wagon = (TextView) view.findViewById(R.id.item_train_wagon);
                price = (TextView) view.findViewById(R.id.item_train_price);
                remain = (TextView) view.findViewById(R.id.item_train_remain);
            }
        }
    }

    /**
     * The company's display name: Splash.trainCompanyNames names its string resource.
     */
    static String companyName(Context context, String key) {
        // Any missing step falls back to the raw key: no name map, a key not in the map, or a name
        // with no matching string resource (getIdentifier returns 0). Only a mapped name that
        // resolves to a real string resource returns that resource's text.
        String resName = Splash.trainCompanyNames == null ? null : Splash.trainCompanyNames.get(key);
        int resId = resName == null ? 0 : context.getResources().getIdentifier(resName, "string", context.getPackageName());
        return resId == 0 ? key : context.getString(resId);
    }
}
