/*
 * Runs a flight search for the route, dates and passengers carried in by the launching intent, and
 * lists the answers as rows the user can reorder and narrow. loadSearchResults posts the body from
 * getSearchJson through Retrofit. addResults and toResult turn each returned flight into one row
 * per seat class. sortResults then orders allResults, and applyFilters copies the passing rows
 * into displayedResults, which the adapter draws. The sort dialog, the filter dialog and the
 * nearby-day strip all feed back into this chain, and a tap on a day rewrites the depart timestamp
 * in searchInfo and reruns the whole search.
 */
package ir.Branerex.App.flight.ui;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.andexert.library.RippleView;
import com.wang.avi.AVLoadingIndicatorView;

import ir.Branerex.App.R;
import ir.Branerex.App.adapter.FlightResultAdapter;
import ir.Branerex.App.adapter.ForeignBaggagesAdapter;
import ir.Branerex.App.flight.object.FlightFilterInfo;
import ir.Branerex.App.flight.object.FlightForeignBaggagesObject;
import ir.Branerex.App.flight.object.FlightList;
import ir.Branerex.App.flight.object.FlightListClass;
import ir.Branerex.App.flight.object.FlightSearchInfo;
import ir.Branerex.App.flight.object.FlightSearchResult;
import ir.Branerex.App.flight.object.FlightSearchResultTwoWay;
import ir.Branerex.App.flight.object.MinPriceInfo;
import ir.Branerex.App.flight.server.FetchBaggagesTask;
import ir.Branerex.App.flight.server.FlightApi;
import ir.Branerex.App.flight.server.MinPriceTask;
import ir.Branerex.App.tour.object.TourList;
import ir.Branerex.App.ui.Splash;
import ir.Branerex.App.ui.ViewUtils;
import ir.Branerex.App.ui.component.date.MBDate;
import ir.Branerex.App.ui.component.date.MBDateTool;
import ir.Branerex.App.ui.dialog.LoadingDialog;
import ir.Branerex.App.ui.dialog.MessageDialog;
import ir.Branerex.App.ui.dialog.rangedatepicker.RangeDateAdapter;
import ir.Branerex.App.ui.global.BaseActivity;

import java.io.IOException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Shows the flights found for the FlightSearchInfo of the "searchInfo" extra, with sort, airline
 * filter and, for a one-way search, the cheapest price of the days around the chosen one. An
 * international search also offers the baggage allowances and the fare rules. allResults holds
 * the whole answer in sort order; displayedResults, the adapter's own list, the filtered part.
 */
public class FlightsList extends BaseActivity {

    /**
     * Orders that sortResults can apply; DEPART_ASC is the starting value, so a new answer is
     * listed by departure until the sort dialog picks another.
     */
    public enum SortType {
        PRICE_ASC, PRICE_DESC, DEPART_ASC
    }

    /**
     * Read from the intent once in onCreate and changed only by a tap on the nearby-day strip,
     * which moves its depart timestamp; every request body is built from its current state.
     */
    FlightSearchInfo searchInfo;
    /**
     * Kept across re-sorts but reset at the start of every search, so airline choices made for one
     * day do not carry over to another.
     */
    FlightFilterInfo filterInfo = new FlightFilterInfo();
    SortType sortType = SortType.DEPART_ASC;
    /**
     * Shared by the toolbar date text and the conversion of a tapped day into a timestamp.
     */
    MBDateTool dateTool = new MBDateTool();

    ArrayList<FlightSearchResultTwoWay> allResults = new ArrayList<>();
    /**
     * The adapter is built over this very list object, so it is cleared and refilled in place and
     * never reassigned, always followed by notifyDataSetChanged.
     */
    ArrayList<FlightSearchResultTwoWay> displayedResults = new ArrayList<>();
    FlightResultAdapter adapter;

    RecyclerView recyclerView;
    View contentLayout;
    View loadingLayout;
    TextView loadingText;
    AVLoadingIndicatorView loadingIndicator;
    LinearLayout minPricesLayout;
    TextView dateText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_flight_list);

        // The "searchInfo" extra is required.
        searchInfo = (FlightSearchInfo) getIntent().getSerializableExtra("searchInfo");

        Toolbar toolbar = (Toolbar) findViewById(R.id.activity_flight_list_toolbar);
        setSupportActionBar(toolbar);
        // Toolbar, icon and title take their colours from the static theme values on Splash.
        findViewById(R.id.activity_flight_list_toolbar_parent).setBackgroundColor(Splash.themeBackgroundColor);
        ImageView backIcon = (ImageView) toolbar.findViewById(R.id.activity_flight_list_toolbar_back_icon);
        backIcon.setImageDrawable(ViewUtils.tintDrawable(backIcon.getDrawable(), Splash.themeTextColor));
        RippleView backButton = (RippleView) toolbar.findViewById(R.id.activity_flight_list_toolbar_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Going back through onBackPressed makes the toolbar button play the same
                // slide-out animation as the system back key.
                onBackPressed();
            }
        });

        TextView title = (TextView) findViewById(R.id.activity_flight_list_toolbar_title);
        title.setTextColor(Splash.themeTextColor);
        title.setText(String.format(Locale.ENGLISH, "%s - %s",
                searchInfo.getSourceCity().getName(), searchInfo.getDestinationCity().getName()));
        dateText = (TextView) findViewById(R.id.activity_flight_list_toolbar_date);
        dateText.setTextColor(Splash.themeTextColor);
        TextView passengers = (TextView) findViewById(R.id.activity_flight_list_toolbar_passenger);
        passengers.setTextColor(Splash.themeTextColor);
        // Counts every traveller, e.g. 2 adults, 1 child and 1 infant give "4" before the person
        // string; Locale.ENGLISH keeps the digits Latin whatever the device locale.
        passengers.setText(String.format(Locale.ENGLISH, "%d %s",
                searchInfo.getnAdults() + searchInfo.getnChilds() + searchInfo.getnInfants(), getString(R.string.person)));

        contentLayout = findViewById(R.id.activity_flight_list_content_layout);
        contentLayout.setBackgroundColor(Splash.buttonsBackgroundColor);
        loadingLayout = findViewById(R.id.activity_flight_list_loading_layout);
        loadingText = (TextView) findViewById(R.id.activity_flight_list_loading_text);
        loadingIndicator = (AVLoadingIndicatorView) findViewById(R.id.activity_flight_list_loading_progress);
        minPricesLayout = (LinearLayout) findViewById(R.id.activity_flight_list_min_prices);

        recyclerView = (RecyclerView) findViewById(R.id.activity_flight_list_content_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // The adapter gets displayedResults, not allResults, so only filtered rows are ever drawn.
        adapter = new FlightResultAdapter(this, displayedResults, searchInfo);
        recyclerView.setAdapter(adapter);

        findViewById(R.id.activity_flight_list_content_sort).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSortDialog();
            }
        });
        findViewById(R.id.activity_flight_list_content_filter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The filter dialog starts from the current filterInfo.
                final FlightFilterDialog filterDialog = new FlightFilterDialog(FlightsList.this, filterInfo);
                filterDialog.show();
                filterDialog.getAcceptButton().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        filterDialog.dismiss();
                        // applyTo runs before applyFilters so the new criteria are the ones used;
                        // no re-sort is needed because allResults is already in sort order.
                        filterDialog.applyTo(filterInfo);
                        applyFilters();
                    }
                });
                filterDialog.getDismissButton().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The dismiss path never calls applyTo or applyFilters, so the list stays
                        // as it was.
                        filterDialog.dismiss();
                    }
                });
            }
        });

        // Baggage allowances and fare rules are given for international flights only.
        View baggageButton = findViewById(R.id.activity_flight_list_content_baggage);
        View rulesButton = findViewById(R.id.activity_flight_list_content_rules);
        baggageButton.setVisibility(searchInfo.isForeign() ? View.VISIBLE : View.GONE);
        rulesButton.setVisibility(searchInfo.isForeign() ? View.VISIBLE : View.GONE);
        baggageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap sends a new request built from the current search, including a depart
                // date changed on the strip.
                new BaggagesTask(getSearchJson()).execute();
            }
        });
        rulesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(FlightsList.this, FlightForeignRules.class);
                // The rules screen receives the same request body under the "data" extra.
                intent.putExtra("data", getSearchJson());
                startActivity(intent);
                overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
            }
        });

        // The first search starts only here, after the adapter and every view it writes to exist.
        loadSearchResults();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Plays the reverse of the slide used when screens in this flow are opened.
        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
    }

    /**
     * The search request: route by IATA code, dates as timestamps (return 0 for one way),
     * passenger counts, class code and scope.
     */
    String getSearchJson() {
        JSONObject body = new JSONObject();
        try {
            body.put("source", searchInfo.getSourceCity().getIataCode());
            body.put("destination", searchInfo.getDestinationCity().getIataCode());
            body.put("date", searchInfo.getDepartDateTimeStamp());
            body.put("return_date", searchInfo.isTwoWay() ? searchInfo.getReturnDateTimeStamp() : 0);
            body.put("adults", searchInfo.getnAdults());
            body.put("childs", searchInfo.getnChilds());
            body.put("infants", searchInfo.getnInfants());
            body.put("class", searchInfo.getFlightClass().getCode());
            body.put("scope", searchInfo.isForeign() ? "international" : "local");
        } catch (JSONException ignored) {
        }
        // On a JSONException the returned body holds only the fields put before it.
        return body.toString();
    }

    /**
     * Searches the flights of the depart date in searchInfo and shows them once they arrive.
     */
    void loadSearchResults() {
        // The date label is updated first, so a day picked on the strip shows at once while the
        // search runs.
        dateText.setText(searchInfo.getDateRange(dateTool));
        // The loading panel is shown and the list hidden, and both result lists are emptied before
        // the call, so no row of the previous search stays visible while waiting.
        loadingLayout.setVisibility(View.VISIBLE);
        loadingIndicator.setVisibility(View.VISIBLE);
        loadingText.setText(getString(R.string.searching));
        recyclerView.setVisibility(View.GONE);
        contentLayout.setVisibility(View.GONE);
        allResults.clear();
        displayedResults.clear();
        adapter.notifyDataSetChanged();
        // The filter is cleared for every new search, since the airlines on offer are rebuilt from
        // the new answer.
        filterInfo.reset();

        // The cheapest prices of the nearby days are offered for one-way searches only, where
        // picking another day cannot pass the return date.
        if (!searchInfo.isTwoWay())
            new MinPricesTask().execute();

        // A new client is built for each search, with 60 second connect and read timeouts.
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.connectTimeout(60, TimeUnit.SECONDS);
        builder.readTimeout(60, TimeUnit.SECONDS);
        builder.addInterceptor(new Interceptor() {
            @Override
            public okhttp3.Response intercept(Interceptor.Chain chain) throws IOException {
                // Splash.authToken is read when each request is made, so the call carries the
                // token current at that moment.
                Request.Builder requestBuilder = chain.request().newBuilder();
                Splash.addRequestHeaders(FlightsList.this, Splash.authToken, requestBuilder);
                return chain.proceed(requestBuilder.build());
            }
        });
        // The base URL comes from a string resource formatted with an empty argument.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(getString(R.string.base_url, ""))
                .addConverterFactory(GsonConverterFactory.create())
                .client(builder.build())
                .build();
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), getSearchJson());
        retrofit.create(FlightApi.class).searchFlights(body).enqueue(new Callback<List<FlightList>>() {
            @Override
            public void onResponse(Call<List<FlightList>> call, Response<List<FlightList>> response) {
                // The spinner is hidden for every outcome; loadingText then carries the message if
                // no list is shown.
                loadingIndicator.setVisibility(View.GONE);
                if (response.code() == 200) {
                    // One returned flight can yield several rows, or none for a round trip without
                    // a matching return class.
                    for (FlightList flight : response.body())
                        addResults(flight);
                    // allAirlines is static and shared with the filter side; it is cleared and
                    // refilled from the unfiltered answer, so airlines of an earlier search drop
                    // out and every airline of this one is offered, not just the shown ones.
                    FlightFilterInfo.allAirlines.clear();
                    for (FlightSearchResultTwoWay result : allResults)
                        FlightFilterInfo.allAirlines.add(result.getDepartResult().getAirlineCode());
                    contentLayout.setVisibility(View.VISIBLE);
                    // On an empty answer the content bar is still shown, but the loading panel
                    // stays up with the no-flight message instead of the list.
                    if (allResults.size() == 0) {
                        loadingText.setText(getString(R.string.message_no_flight_found));
                    } else {
                        loadingLayout.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);
                        // Rows appear only after this call, because sortResults fills
                        // displayedResults through applyFilters.
                        sortResults();
                    }
                } else if (response.code() == 401) {
                    // An expired session restarts the app in a fresh task.
                    Intent intent = new Intent(FlightsList.this, Splash.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                } else {
                    // Any other status keeps the list hidden and shows the retry message.
                    loadingText.setText(getString(R.string.message_error_in_received_data_try_again));
                }
            }

            @Override
            public void onFailure(Call<List<FlightList>> call, Throwable t) {
                // A network failure or unreadable body ends the same way as a bad status.
                loadingIndicator.setVisibility(View.GONE);
                loadingText.setText(getString(R.string.message_error_in_received_data_try_again));
            }
        });
    }

    /**
     * One row per class of the flight. A round trip pairs each class with the same class of the
     * return flight and drops the flight when there is none.
     */
    private void addResults(FlightList flight) {
        // Each class of the depart flight is tried as one row; with classes Y and C it can give up
        // to two rows.
        for (FlightListClass flightClass : flight.getClasses()) {
            FlightSearchResult depart = toResult(flight, flightClass, true);
            depart.setAgencyCode(flight.getAgencyCode());
            depart.setOwn(flight.getIsOwn());
            // For a one-way search back stays null and the row holds the depart leg alone.
            FlightSearchResult back = null;
            if (searchInfo.isTwoWay()) {
                if (flight.getReturnFlight() == null)
                    continue;
                // There is no break, so if several return classes share the class value, the last
                // one wins. Example: depart Y and C against return Y gives a single Y/Y row, and C
                // is dropped.
                for (FlightListClass returnClass : flight.getReturnFlight().getClasses())
                    if (returnClass.getClasss().equals(flightClass.getClasss()))
                        back = toResult(flight.getReturnFlight(), returnClass, false);
                if (back == null)
                    continue;
            }
            allResults.add(new FlightSearchResultTwoWay(depart, back));
        }
    }

    /**
     * Builds one leg from the flight-level fields and one class's fares and seats; depart chooses
     * which way the searched city names are placed.
     */
    private FlightSearchResult toResult(TourList flight, FlightListClass flightClass, boolean depart) {
        FlightSearchResult result = new FlightSearchResult();
        result.setSource(flight.getSource());
        result.setDestination(flight.getDestination());
        // City names come from searchInfo, not the flight, and are swapped for the return leg so
        // it reads destination to source.
        result.setSourceName(depart ? searchInfo.getSourceCity().getName() : searchInfo.getDestinationCity().getName());
        result.setDestinationName(depart ? searchInfo.getDestinationCity().getName() : searchInfo.getSourceCity().getName());
        result.setFlightNum(flight.getFlightNum());
        result.setAirlineCode(flight.getAirline());
        result.setDeparts(flight.getDeparts());
        result.setArrives(flight.getArrives());
        result.setFlightDate((long) flight.getFlightDate());
        result.setProviderType(FlightSearchResult.EProviderType.asEnumValue(flight.getProviderType()));
        result.setHasConnection(flight.getHasConnection());
        result.setConnection(flight.getConnections());
        result.setFlightClass(flightClass.getClasss());
        result.setFee(flightClass.getFee());
        result.setChildFee(flightClass.getChildFee());
        result.setInfantFee(flightClass.getInfantFee());
        result.setRemain(flightClass.getRemain());
        result.setStatus(flightClass.getStatus());
        // A flight without extras gets an empty flight id rather than null.
        result.setFlightId(flight.getExtras() == null ? "" : flight.getExtras().getFlightInDateId());
        return result;
    }

    /**
     * Sorts allResults in place with the chosen order, full flights last, then refilters.
     */
    void sortResults() {
        // Collections.sort is stable, so rows that compare equal, e.g. the same fee, keep their
        // earlier relative order.
        Collections.sort(allResults, new Comparator<FlightSearchResultTwoWay>() {
            @Override
            public int compare(FlightSearchResultTwoWay x, FlightSearchResultTwoWay y) {
                FlightSearchResult a = x.getDepartResult();
                FlightSearchResult b = y.getDepartResult();
                // Only the depart leg decides. If exactly one of the two has no seats left, it
                // goes after the other whatever the sort type: a with 0 seats and b with 3 gives
                // 1, so a follows b even when it is cheaper.
                if ((a.getRemain() == 0) != (b.getRemain() == 0))
                    return a.getRemain() == 0 ? 1 : -1;
                switch (sortType) {
                    case PRICE_ASC:
                        return Double.compare(a.getFee(), b.getFee());
                    case PRICE_DESC:
                        return Double.compare(b.getFee(), a.getFee());
                    default:
                        // DEPART_ASC and any other value fall here and compare what
                        // getDeparts(false) returns through its own compareTo.
                        return a.getDeparts(false).compareTo(b.getDeparts(false));
                }
            }
        });
        applyFilters();
    }

    void applyFilters() {
        // Rebuilt from scratch out of allResults, so the shown rows keep the sort order; only the
        // depart leg is tested against the filter.
        displayedResults.clear();
        for (FlightSearchResultTwoWay result : allResults)
            if (filterInfo.include(result.getDepartResult()))
                displayedResults.add(result);
        adapter.notifyDataSetChanged();
    }

    private void showSortDialog() {
        final Dialog sortDialog = new Dialog(this, R.style.TransparentDialog);
        sortDialog.setContentView(R.layout.dialog_flight_list_sort);
        sortDialog.show();
        TextView header = (TextView) sortDialog.findViewById(R.id.dialog_flightlist_sort_header);
        header.setBackgroundColor(Splash.themeBackgroundColor);
        header.setTextColor(Splash.themeTextColor);
        // ids and types are parallel arrays: the view at index i selects the type at index i, so
        // both must keep the same order.
        int[] ids = {R.id.dialog_flightlist_sort_price_min_to_max, R.id.dialog_flightlist_sort_price_max_to_min, R.id.dialog_flightlist_sort_departs};
        final SortType[] types = {SortType.PRICE_ASC, SortType.PRICE_DESC, SortType.DEPART_ASC};
        for (int i = 0; i < ids.length; i++) {
            // A final copy per iteration lets each click listener capture its own sort type.
            final SortType type = types[i];
            sortDialog.findViewById(ids[i]).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sortDialog.dismiss();
                    // sortType is set before sortResults because the comparator reads the field
                    // while sorting.
                    sortType = type;
                    sortResults();
                }
            });
        }
    }

    /**
     * Fills the strip of nearby days with their cheapest price; a tap searches that day.
     */
    private class MinPricesTask extends MinPriceTask {
        MinPricesTask() {
            // Sends the same body as the main search, so the strip covers days near the current
            // route and depart date.
            super(FlightsList.this, Splash.authToken, getSearchJson());
        }

        @Override
        protected void onPostExecute(ArrayList<MinPriceInfo> prices) {
            // Old day views are removed first, so each search shows only its own strip.
            minPricesLayout.removeAllViews();
            // A failed request leaves the strip empty.
            if (prices == null)
                return;
            // Each day is labelled in the calendar the search was made in.
            boolean persian = searchInfo.getCalendarType() == RangeDateAdapter.CalendarType.PERSIAN;
            // US symbols give comma grouping and Latin digits, e.g. a price string of "1250000" is
            // shown as "1,250,000".
            DecimalFormat format = new DecimalFormat("#,###,###", DecimalFormatSymbols.getInstance(Locale.US));
            for (final MinPriceInfo price : prices) {
                TextView day = (TextView) LayoutInflater.from(FlightsList.this)
                        .inflate(R.layout.activity_flight_list_min_price_content, minPricesLayout, false);
                String priceText;
                try {
                    // A price that is null or not numeric makes parseDouble throw; it is caught
                    // and the day shows "- - -" but stays tappable.
                    priceText = format.format(Double.parseDouble(price.getPrice()));
                } catch (Exception e) {
                    priceText = "- - -";
                }
                // Each day's label is two lines: the date, then the formatted price.
                day.setText(String.format(Locale.ENGLISH, "%s\n%s", persian ? price.getPersianDate() : price.getGregorianDate(), priceText));
                day.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The Gregorian date is always used here, whatever calendar the label
                        // shows; it must split on "-" into three integers, or the tap throws.
                        String[] parts = price.getGregorianDate().split("-");
                        MBDate date = new MBDate(MBDateTool.EDateCalendar.GREGORIAN, Integer.parseInt(parts[0]),
                                Integer.parseInt(parts[1]), Integer.parseInt(parts[2]), 6, 0, 0);
                        // searchInfo is changed in place, so the new date drives the next search
                        // body, the toolbar date and a fresh strip when loadSearchResults runs.
                        searchInfo.setDepartDateTimeStamp(dateTool.toTimestamp(date));
                        loadSearchResults();
                    }
                });
                minPricesLayout.addView(day);
            }
        }
    }

    /**
     * Shows the baggage allowance of each flight of the search, or no_record_found.
     */
    private class BaggagesTask extends FetchBaggagesTask {
        /**
         * Created in onPreExecute and dismissed in onPostExecute.
         */
        LoadingDialog progressDialog;

        BaggagesTask(String body) {
            super(FlightsList.this, body, Splash.authToken);
        }

        @Override
        protected void onPreExecute() {
            progressDialog = new LoadingDialog(FlightsList.this);
            progressDialog.show(FlightsList.this);
        }

        @Override
        protected void onPostExecute(ArrayList<FlightForeignBaggagesObject> baggages) {
            // The loading dialog is closed first, so the message or list dialog does not open
            // beneath it.
            progressDialog.dismiss();
            // An empty answer shows only a message with an OK button and builds no list dialog.
            if (baggages.size() == 0) {
                final MessageDialog messageDialog = new MessageDialog(FlightsList.this, getString(R.string.no_record_found));
                messageDialog.show(FlightsList.this);
                messageDialog.getOkButton().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        messageDialog.dismiss();
                    }
                });
                return;
            }
            // The whole dialog is filled in before show, which is its last step.
            final Dialog dialog = new Dialog(FlightsList.this, R.style.TransparentDialog);
            dialog.setContentView(R.layout.dialog_flight_baggages);
            TextView header = (TextView) dialog.findViewById(R.id.dialog_flight_baggages_header);
            header.setBackgroundColor(Splash.themeBackgroundColor);
            header.setTextColor(Splash.themeTextColor);
            RecyclerView list = (RecyclerView) dialog.findViewById(R.id.dialog_flight_baggages_recycler);
            list.setLayoutManager(new LinearLayoutManager(FlightsList.this));
            // Each entry of the answer becomes one row of the baggage list.
            list.setAdapter(new ForeignBaggagesAdapter(baggages));
            dialog.findViewById(R.id.dialog_flight_baggages_dismiss).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }
}
