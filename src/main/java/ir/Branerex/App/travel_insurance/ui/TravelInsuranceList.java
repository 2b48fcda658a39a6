/*
 * Searches travel insurance plans for the TravelInsuranceSearchInfo passed as the "searchInfo"
 * extra and lists them by price. onCreate themes the toolbar, binds TravelInsuranceListAdapter to
 * the shared results list, wires a sort dialog and finally calls searchInsurances. That method
 * switches the screen to its loading state and posts the search JSON through Retrofit. On a clean
 * 200 response it converts each item into a TravelInsuranceSearchResult and appends it to results.
 * sortResults then orders results in place by the remembered sortType and refreshes the adapter,
 * so results, the adapter and sortType are the state every step shares.
 */
package ir.Branerex.App.travel_insurance.ui;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.andexert.library.RippleView;
import com.wang.avi.AVLoadingIndicatorView;

import ir.Branerex.App.R;
import ir.Branerex.App.insurance.adapter.TravelInsuranceListAdapter;
import ir.Branerex.App.insurance.api.TravelInsuranceApi;
import ir.Branerex.App.notification.object.EventsManager;
import ir.Branerex.App.travel_insurance.object.TravelInsuranceListItemsCoversObject;
import ir.Branerex.App.travel_insurance.object.TravelInsuranceListItemsObject;
import ir.Branerex.App.travel_insurance.object.TravelInsuranceListObject;
import ir.Branerex.App.travel_insurance.object.TravelInsuranceSearchInfo;
import ir.Branerex.App.travel_insurance.object.TravelInsuranceSearchResult;
import ir.Branerex.App.ui.Splash;
import ir.Branerex.App.ui.ViewUtils;
import ir.Branerex.App.ui.global.BaseActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class TravelInsuranceList extends BaseActivity {

    /**
     * Every view field is assigned in onCreate before searchInsurances runs, and searchInsurances
     * and its callbacks rely on them being set.
     */
    RecyclerView recyclerView;
    LinearLayout contentLayout;
    RippleView sortButton;
    ViewGroup loadingLayout;
    TextView loadingText;
    AVLoadingIndicatorView loadingProgress;

    TravelInsuranceSearchInfo searchInfo;
    /**
     * The adapter is constructed with this instance, so the code clears and refills it in place
     * and never reassigns it.
     */
    ArrayList<TravelInsuranceSearchResult> results = new ArrayList<>();
    TravelInsuranceListAdapter adapter;
    /**
     * Starts at PRICE_ASC. The sort dialog updates it, and every completed search reapplies it.
     */
    SortType sortType = SortType.PRICE_ASC;

    public enum SortType {
        PRICE_ASC,
        PRICE_DESC
    }

    /**
     * Sorts results in place, then notifies the adapter and scrolls to the top. Collections.sort
     * is stable, so plans with equal prices keep the order the server returned them in.
     */
    private void sortResults(final SortType type) {
        switch (type) {
            case PRICE_ASC:
                Collections.sort(results, new Comparator<TravelInsuranceSearchResult>() {
                    @Override
                    public int compare(final TravelInsuranceSearchResult object1, final TravelInsuranceSearchResult object2) {
                        // Ascending, lower price first. For example, prices 120.0 and 80.0 give
                        // a positive result, so the 80.0 plan sorts ahead.
                        return Double.compare(object1.getPrice(), object2.getPrice());
                    }
                });
                break;
            case PRICE_DESC:
                Collections.sort(results, new Comparator<TravelInsuranceSearchResult>() {
                    @Override
                    public int compare(final TravelInsuranceSearchResult object1, final TravelInsuranceSearchResult object2) {
                        // The arguments are swapped for descending order: with prices 120.0 and
                        // 80.0, the 120.0 plan comes first.
                        return Double.compare(object2.getPrice(), object1.getPrice());
                    }
                });
                break;
            // Any other value leaves the order as it is, though the adapter is still refreshed and
            // the list scrolled.
            default:
                break;
        }
        adapter.notifyDataSetChanged();
        // Scrolling to position 0 brings the start of the new order into view after a re-sort.
        recyclerView.smoothScrollToPosition(0);
    }

    /**
     * Resets the screen to its loading state and empties results before sending. The list stays
     * hidden until a response with at least one item arrives.
     */
    public void searchInsurances() {
        loadingLayout.setVisibility(View.VISIBLE);
        loadingText.setVisibility(View.VISIBLE);
        loadingText.setText(getString(R.string.message_search_travel_insurances));
        loadingProgress.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
        contentLayout.setVisibility(View.GONE);
        results.clear();

        // A new client is built on each search, with a 10 second connect timeout and a 60 second
        // read timeout.
        OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
        httpClient.connectTimeout(10, TimeUnit.SECONDS);
        httpClient.readTimeout(60, TimeUnit.SECONDS);
        httpClient.addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Interceptor.Chain chain) throws IOException {
                Request original = chain.request();
                Request.Builder requestBuilder = original.newBuilder();

                // Headers come from Splash.addRequestHeaders, with Splash.authToken read when each
                // request runs rather than when the client is built.
                Splash.addRequestHeaders(TravelInsuranceList.this, Splash.authToken, requestBuilder);

                Request request = requestBuilder.build();

                return chain.proceed(request);
            }
        });

        OkHttpClient client = httpClient.build();
        Retrofit.Builder builder = new Retrofit.Builder();
        builder.baseUrl(getString(R.string.base_url, ""));
        builder.addConverterFactory(GsonConverterFactory.create());
        builder.client(client);

        Retrofit retrofit = builder.build();

        TravelInsuranceApi service = retrofit.create(TravelInsuranceApi.class);
        // The request body is the JSON from searchInfo.getJsonString(), sent with the
        // application/json media type.
        Call<TravelInsuranceListObject> call = service.search(RequestBody.create(MediaType.parse("application/json"), searchInfo.getJsonString()));
        EventsManager.logEvent(this, EventsManager.EventType.TRAVEL_INSURANCE_SEARCH, EventsManager.EventResult.REQUEST);
        // The search is logged with false here and logged again with true once a 200 response
        // arrives.
        EventsManager.logSearch(this, searchInfo, false);
        // Retrofit on Android delivers these callbacks on the main thread, which lets them change
        // views directly.
        call.enqueue(new Callback<TravelInsuranceListObject>() {

            @Override
            public void onFailure(Call<TravelInsuranceListObject> call, Throwable t) {
                EventsManager.logEvent(TravelInsuranceList.this, EventsManager.EventType.TRAVEL_INSURANCE_SEARCH, EventsManager.EventResult.ERROR);
                // On a transport or conversion failure, the loading layout stays visible with only
                // the error message, the recycler stays hidden, and no new request is sent.
                loadingProgress.setVisibility(View.GONE);
                loadingText.setText(getString(R.string.message_error_in_received_data_try_again));
            }

            @Override
            public void onResponse(Call<TravelInsuranceListObject> call, retrofit2.Response<TravelInsuranceListObject> response) {
                // Only status 200 counts as an answer; any other code falls to the error branch
                // below.
                if (response.code() == 200) {
                    EventsManager.logSearch(TravelInsuranceList.this, searchInfo, true);
                    // A 200 body still counts as an error when its success flag is false or its
                    // warning flag is true. For example, success true with warning true shows the
                    // error text.
                    if (!response.body().isHasSuccess() || response.body().isHasWarning()) {
                        EventsManager.logEvent(TravelInsuranceList.this, EventsManager.EventType.TRAVEL_INSURANCE_SEARCH, EventsManager.EventResult.ERROR);
                        loadingProgress.setVisibility(View.GONE);
                        loadingText.setText(getString(R.string.message_error_in_received_data_try_again));
                    } else {
                        EventsManager.logEvent(TravelInsuranceList.this, EventsManager.EventType.TRAVEL_INSURANCE_SEARCH, EventsManager.EventResult.SUCCESS);
                        List<TravelInsuranceListItemsObject> items = response.body().getItems();
                        // With no items, the message replaces the spinner and contentLayout (with
                        // its sort button) becomes visible, while the recycler stays hidden.
                        if (items.size() == 0) {
                            loadingText.setText(getString(R.string.message_no_travel_insurance_found));
                            loadingProgress.setVisibility(View.GONE);
                            contentLayout.setVisibility(View.VISIBLE);
                        } else {
                            loadingLayout.setVisibility(View.GONE);
                            recyclerView.setVisibility(View.VISIBLE);
                            contentLayout.setVisibility(View.VISIBLE);
                            // The destination name is resolved once before the loop and shared by
                            // every result.
                            LinkedHashMap<String, String> insuranceCountryTitles = Splash.insuranceCountryTitles;
                            // countryName is empty when the titles map is null; otherwise it is
                            // the text of the string resource the map names for the destination.
                            String countryName = insuranceCountryTitles == null ? "" : getString(getResources().getIdentifier(insuranceCountryTitles.get(searchInfo.getDestinationId()), "string", getPackageName()));
                            for (TravelInsuranceListItemsObject item : items) {
                                TravelInsuranceSearchResult result = new TravelInsuranceSearchResult();
                                result.setDestinationId(searchInfo.getDestinationId());
                                result.setDestinationName(countryName);
                                result.setCode(item.getCode());
                                result.setTitle(item.getTitle());
                                result.setTitleEnglish(item.getTitleEnglish());
                                result.setCoverLimit(item.getCoverLimit());
                                // Price and discount fields arrive as strings. Double.parseDouble
                                // turns "80.5" into 80.5 and throws NumberFormatException on text
                                // that is not a number.
                                result.setPrice(Double.parseDouble(item.getPrice()));
                                result.setDiscount(Double.parseDouble(item.getDiscount()));
                                result.setDiscountPercentage(Double.parseDouble(item.getDiscountPercentage()));
                                result.setExtras(item.getExtras());
                                // Each response cover is copied into an InsuranceItemCover with
                                // its title, English title and plan cover limit.
                                ArrayList<TravelInsuranceSearchResult.InsuranceItemCover> covers = new ArrayList<>();
                                for (TravelInsuranceListItemsCoversObject coversObject : item.getCovers()) {
                                    TravelInsuranceSearchResult.InsuranceItemCover cover = new TravelInsuranceSearchResult.InsuranceItemCover();
                                    cover.setTitle(coversObject.getCoverTitle());
                                    cover.setTitleEnglish(coversObject.getCoverTitleEnglish());
                                    cover.setPlanCoverLimit(coversObject.getPlanCoverLimit());
                                    covers.add(cover);
                                }
                                result.setCovers(covers);
                                results.add(result);
                            }
                            // Sorting with the stored sortType keeps the order the user last
                            // picked across searches.
                            sortResults(sortType);
                        }
                    }
                } else {
                    // When response.code() is not 200, the error text is shown. When it is 401, the
                    // app also restarts at Splash in a cleared task.
                    loadingProgress.setVisibility(View.GONE);
                    loadingText.setText(getString(R.string.message_error_in_received_data_try_again));
                    if (response.code() == 401) {
                        Intent myIntent = new Intent(TravelInsuranceList.this, Splash.class);
                        myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(myIntent);
                    }
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Replaces the default exit transition after super has finished the activity.
        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_travel_insurance_list);

        Intent intent = getIntent();
        // The toolbar texts, the adapter and the request body all read this extra, so it must be
        // present.
        searchInfo = (TravelInsuranceSearchInfo) intent.getSerializableExtra("searchInfo");

        findViewById(R.id.activity_travel_insurance_list_toolbar_parent).setBackgroundColor(Splash.themeBackgroundColor);
        TextView textView;
        textView = ((TextView) findViewById(R.id.activity_travel_insurance_list_toolbar_title_source));
        textView.setTextColor(Splash.themeTextColor);
        ((TextView) findViewById(R.id.activity_travel_insurance_list_toolbar_title_arrow)).setTextColor(Splash.themeTextColor);
        textView = ((TextView) findViewById(R.id.activity_travel_insurance_list_toolbar_title_dest));
        textView.setTextColor(Splash.themeTextColor);
        textView = ((TextView) findViewById(R.id.activity_travel_insurance_list_toolbar_duration));
        textView.setTextColor(Splash.themeTextColor);
        ((TextView) findViewById(R.id.activity_travel_insurance_list_toolbar_duration_icon)).setTextColor(Splash.themeTextColor);
        textView = ((TextView) findViewById(R.id.activity_travel_insurance_list_toolbar_visa));
        textView.setTextColor(Splash.themeTextColor);
        ((TextView) findViewById(R.id.activity_travel_insurance_list_toolbar_visa_icon)).setTextColor(Splash.themeTextColor);

        // textView was last assigned the visa view, so this sets the visa label. The source label
        // on the next line is always the R.string.iran resource.
        textView.setText(searchInfo.getVisaType().toString(this));
        ((TextView) findViewById(R.id.activity_travel_insurance_list_toolbar_title_source)).setText(getString(R.string.iran));
        // Without the titles map, the destination label keeps its layout text. With the map, the
        // destination id gives a resource name, which getIdentifier turns into a string id.
        if (Splash.insuranceCountryTitles != null) {
            String str = getString(getResources().getIdentifier(Splash.insuranceCountryTitles.get(searchInfo.getDestinationId()), "string", getPackageName()));
            ((TextView) findViewById(R.id.activity_travel_insurance_list_toolbar_title_dest)).setText(str);
        }
        ((TextView) findViewById(R.id.activity_travel_insurance_list_toolbar_duration)).setText(searchInfo.getDurationType().toString(this));

        Toolbar toolbar = (Toolbar) findViewById(R.id.activity_travel_insurance_list_toolbar);
        setSupportActionBar(toolbar);
        CoordinatorLayout rootView = (CoordinatorLayout) findViewById(R.id.activity_travel_insurance_list_layout);
        int toolbarIconColor = Splash.themeTextColor;
        ImageView backIcon = (ImageView) toolbar.findViewById(R.id.activity_travel_insurance_list_toolbar_back_icon);
        backIcon.setImageDrawable(ViewUtils.tintDrawable(backIcon.getDrawable(), toolbarIconColor));
        RippleView back = (RippleView) toolbar.findViewById(R.id.activity_travel_insurance_list_toolbar_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        contentLayout = (LinearLayout) findViewById(R.id.activity_travel_insurance_list_content_layout);
        // The content bar takes the buttons theme colors, while the toolbar uses the theme colors.
        contentLayout.setBackgroundColor(Splash.buttonsBackgroundColor);
        recyclerView = (RecyclerView) findViewById(R.id.activity_travel_insurance_list_content_recycler);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // The adapter shares results and searchInfo with this activity; the notify below runs
        // while results is still empty.
        adapter = new TravelInsuranceListAdapter(this, results, searchInfo);
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        loadingLayout = (ViewGroup) findViewById(R.id.activity_travel_insurance_list_loading_layout);
        loadingText = (TextView) findViewById(R.id.activity_travel_insurance_list_loading_text);
        loadingProgress = (AVLoadingIndicatorView) findViewById(R.id.activity_travel_insurance_list_loading_progress);

        // The sort button lives inside contentLayout, so it stays hidden during loading and errors
        // and appears after a successful search.
        sortButton = (RippleView) contentLayout.findViewById(R.id.activity_travel_insurance_list_content_sort);
        ((TextView) sortButton.findViewById(R.id.activity_travel_insurance_list_content_sort_text)).setTextColor(Splash.buttonsTextColor);
        sortButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A new dialog is built on every tap. It reuses the flight list sort layout, with
                // its header themed.
                final Dialog sortDialog = new Dialog(TravelInsuranceList.this, R.style.TransparentDialog);
                sortDialog.setContentView(R.layout.dialog_flight_list_sort);
                sortDialog.show();
                TextView header = (TextView) sortDialog.findViewById(R.id.dialog_flightlist_sort_header);
                header.setBackgroundColor(Splash.themeBackgroundColor);
                header.setTextColor(Splash.themeTextColor);
                TextView priceMinToMax = (TextView) sortDialog.findViewById(R.id.dialog_flightlist_sort_price_min_to_max);
                priceMinToMax.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        sortDialog.dismiss();
                        // sortType is stored before sorting so that a later search reuses this
                        // choice.
                        sortType = SortType.PRICE_ASC;
                        sortResults(sortType);
                    }
                });
                TextView priceMaxToMin = (TextView) sortDialog.findViewById(R.id.dialog_flightlist_sort_price_max_to_min);
                priceMaxToMin.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        sortDialog.dismiss();
                        // Stores PRICE_DESC the same way, so later searches keep descending order.
                        sortType = SortType.PRICE_DESC;
                        sortResults(sortType);
                    }
                });
                // Departure time sorting does not apply to insurance plans
                TextView departs = (TextView) sortDialog.findViewById(R.id.dialog_flightlist_sort_departs);
                departs.setVisibility(View.GONE);
            }
        });

        // The search starts last, after every view and the adapter it touches have been assigned.
        searchInsurances();
    }
}
