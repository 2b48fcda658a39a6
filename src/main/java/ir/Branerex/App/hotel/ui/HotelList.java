/*
 * Shows one hotel search's results in a list or a map and lets the user page through, sort and
 * filter them. The search is a JSON string, requestData, sent to the server as the body of a
 * searchHotels call. requestHotels replaces the results, and it runs on the first load and after
 * every sort or filter. requestNextPage appends pages when a fragment calls onLoadMore. Each
 * response goes into the shared hotels list, and updateFragment pushes that list to whichever
 * fragment showList selects. The loaded flag and requestData decide whether a later page request
 * may start and whether a late page response still applies.
 */
package ir.Branerex.App.hotel.ui;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.andexert.library.RippleView;
import com.wang.avi.AVLoadingIndicatorView;

import ir.Branerex.App.R;
import ir.Branerex.App.hotel.object.HotelFilterInfo;
import ir.Branerex.App.hotel.object.HotelListObject;
import ir.Branerex.App.hotel.object.HotelListResponseObject;
import ir.Branerex.App.hotel.object.HotelSearchInfo;
import ir.Branerex.App.hotel.server.HotelService;
import ir.Branerex.App.notification.object.EventsManager;
import ir.Branerex.App.notification.object.EventsManager.EventResult;
import ir.Branerex.App.notification.object.EventsManager.EventType;
import ir.Branerex.App.ui.Splash;
import ir.Branerex.App.ui.ViewUtils;
import ir.Branerex.App.ui.component.MyTextTextView;
import ir.Branerex.App.ui.dialog.HotelFilterDialog;
import ir.Branerex.App.ui.global.BaseActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Hosts the two result fragments and receives their hotel-click and load-more callbacks.
 */
public class HotelList extends BaseActivity
        implements HotelListFragment.HotelListCallback, HotelMapFragment.MapHotelListener {

    CoordinatorLayout coordinatorLayout;
    MyTextTextView messageText;
    View loadingLayout, fragmentContainer, listLayout;
    AVLoadingIndicatorView progressView;

    /**
     * The JSON body of the most recent search, including its skip, sorts, filters and, after the
     * first change, session_id. Every new request is built by editing this string.
     */
    String requestData = "";
    /**
     * Session id from the last successful response, or from the intent at start. It is put into
     * every follow-up request so the server continues the same search.
     */
    String sessionId = "";
    HotelSearchInfo searchInfo;
    /**
     * The server's total result count, which onLoadMore compares with hotels.size() to know when
     * the last page has arrived.
     */
    int total = 0;
    /**
     * All hotels loaded so far. Both fragments and onHotelClick index into this one list.
     */
    ArrayList<HotelListObject> hotels = new ArrayList<>();
    /**
     * Becomes false when a page request starts and true when any response or failure arrives, so
     * only one next-page request runs at a time.
     */
    boolean loaded = false;
    /**
     * True while the list fragment is shown and false while the map fragment is shown.
     */
    boolean showList = true;
    /**
     * Current filter choices, handed to the filter dialog so it reopens with them.
     */
    HotelFilterInfo filterInfo;
    /**
     * Created lazily by showFragment and kept afterwards, so switching back and forth reuses the
     * same instances.
     */
    HotelListFragment listFragment;
    HotelMapFragment mapFragment;

    /**
     * Indefinite "receiving data" bar shown while a next page loads. It is dismissed on that
     * page's response, or when sort, filter or another load-more starts.
     */
    Snackbar snackbar;

    /**
     * Sends the current hotels to the visible fragment only. forceToUpdate is true when the list
     * was replaced and false when pages were appended.
     */
    private void updateFragment(boolean forceToUpdate) {
        if (showList)
            listFragment.setHotels(hotels, forceToUpdate);
        else
            mapFragment.showHotels(hotels, searchInfo, forceToUpdate);
    }
    /**
     * Puts the fragment chosen by showList into R.id.fragment and always hands it the current
     * hotels with force. This matters because the fragment that was hidden missed any results that
     * arrived meanwhile.
     */
    private void showFragment() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (showList) {
            if (listFragment == null)
                listFragment = new HotelListFragment();
            transaction.replace(R.id.fragment, listFragment);
            transaction.commit();
            listFragment.setHotels(hotels, true);
        } else {
            if (mapFragment == null)
                mapFragment = new HotelMapFragment();
            transaction.replace(R.id.fragment, mapFragment);
            transaction.commit();
            mapFragment.showHotels(hotels, searchInfo, true);
        }
    }

    @Override
    public void onHotelClick(int position) {
        // position is an index into hotels, so the fragment must report positions from the same
        // list it was given.
        Intent intent = new Intent(HotelList.this, HotelInfo.class);
        intent.putExtra("searchInfo", searchInfo);
        intent.putExtra("mHotel", hotels.get(position));
        startActivity(intent);
    }
    /**
     * Starts a fresh search: it hides the results, shows the loading message, and on success
     * replaces hotels entirely.
     */
    public void requestHotels(String data) {
        fragmentContainer.setVisibility(View.GONE);
        listLayout.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.VISIBLE);
        progressView.setVisibility(View.VISIBLE);
        messageText.setVisibility(View.VISIBLE);
        messageText.setText(getString(R.string.receiving_data));

        // A new client is built for each call with 60-second read and connect timeouts.
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.readTimeout(60, TimeUnit.SECONDS);
        builder.connectTimeout(60, TimeUnit.SECONDS);
        // Adds the app's headers, including the current Splash.authToken, to the request just
        // before it is sent.
        builder.addInterceptor(new Interceptor() {
            @Override
            public okhttp3.Response intercept(Chain chain) throws IOException {
                Request.Builder requestBuilder = chain.request().newBuilder();
                Splash.addRequestHeaders(HotelList.this, Splash.authToken, requestBuilder);
                return chain.proceed(requestBuilder.build());
            }
        });
        OkHttpClient okHttpClient = builder.build();
        Retrofit.Builder retrofit = new Retrofit.Builder();
        retrofit.baseUrl(getString(R.string.base_url, ""));
        retrofit.addConverterFactory(GsonConverterFactory.create());
        retrofit.client(okHttpClient);
        HotelService service = retrofit.build().create(HotelService.class);
        // data is sent unchanged as the application/json request body.
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), data);
        EventsManager.logEvent(this, EventType.HOTEL_SEARCH, EventResult.REQUEST);
        EventsManager.logSearchData(this, data, false);
        service.searchHotels(body).enqueue(new Callback<HotelListResponseObject>() {
            @Override
            public void onFailure(Call<HotelListResponseObject> call, Throwable t) {
                EventsManager.logEvent(HotelList.this, EventType.HOTEL_SEARCH, EventResult.ERROR);
                // Setting loaded lets a later onLoadMore proceed even though this search failed.
                loaded = true;
                loadingLayout.setVisibility(View.VISIBLE);
                progressView.setVisibility(View.GONE);
                messageText.setText(getString(R.string.message_error_in_received_data_try_again));
            }
            @Override
            public void onResponse(Call<HotelListResponseObject> call, Response<HotelListResponseObject> response) {
                loaded = true;
                if (response.code() == 200) {
                    EventsManager.logEvent(HotelList.this, EventType.HOTEL_SEARCH, EventResult.SUCCESS);
                    EventsManager.logSearchData(HotelList.this, data, true);
                    HotelListResponseObject result = response.body();
                    sessionId = result.getSessionId();
                    // total is only refreshed when the current search string has no session_id.
                    // For example, the first search from the intent sets total, but a sort or
                    // filter (which adds session_id) keeps the earlier total.
                    if (!requestData.contains("session_id"))
                        total = result.getTotal();
                    List<HotelListObject> list = result.getList();
                    // The old hotels are cleared only when the new result has items. An empty
                    // result leaves the old list in memory and only shows the "no record found"
                    // message.
                    if (list != null && list.size() > 0) {
                        hotels.clear();
                        for (HotelListObject hotel : list) {
                            hotels.add(hotel);
                        }
                        updateFragment(true);
                        fragmentContainer.setVisibility(View.VISIBLE);
                        listLayout.setVisibility(View.VISIBLE);
                        loadingLayout.setVisibility(View.GONE);
                    } else {
                        loadingLayout.setVisibility(View.VISIBLE);
                        progressView.setVisibility(View.GONE);
                        messageText.setText(getString(R.string.no_record_found));
                        listLayout.setVisibility(View.VISIBLE);
                    }
                } else {
                    EventsManager.logEvent(HotelList.this, EventType.HOTEL_SEARCH, EventResult.ERROR);
                    // A 401 reopens Splash as a new task that clears this one. The return skips
                    // the error message because this screen is being removed.
                    if (response.code() == 401) {
                        Intent intent = new Intent(HotelList.this, Splash.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                        return;
                    }
                    loadingLayout.setVisibility(View.VISIBLE);
                    progressView.setVisibility(View.GONE);
                    messageText.setText(getString(R.string.message_error_in_received_data_try_again));
                }
            }
        });
    }
    /**
     * Loads one more page and appends it to hotels. The snackbar is the only progress shown, so
     * the current results stay visible.
     */
    public void requestNextPage(String data) {
        snackbar.show();
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.readTimeout(60, TimeUnit.SECONDS);
        builder.connectTimeout(60, TimeUnit.SECONDS);
        builder.addInterceptor(new Interceptor() {
            @Override
            public okhttp3.Response intercept(Chain chain) throws IOException {
                Request.Builder requestBuilder = chain.request().newBuilder();
                Splash.addRequestHeaders(HotelList.this, Splash.authToken, requestBuilder);
                return chain.proceed(requestBuilder.build());
            }
        });
        OkHttpClient okHttpClient = builder.build();
        Retrofit.Builder retrofit = new Retrofit.Builder();
        retrofit.baseUrl(getString(R.string.base_url, ""));
        retrofit.addConverterFactory(GsonConverterFactory.create());
        retrofit.client(okHttpClient);
        HotelService service = retrofit.build().create(HotelService.class);
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), data);
        EventsManager.logEvent(this, EventType.HOTEL_SEARCH, EventResult.REQUEST);
        service.searchHotels(body).enqueue(new Callback<HotelListResponseObject>() {
            @Override
            public void onFailure(Call<HotelListResponseObject> call, Throwable t) {
                EventsManager.logEvent(HotelList.this, EventType.HOTEL_SEARCH, EventResult.ERROR);
                if (snackbar.isShown())
                    snackbar.dismiss();
                // loaded is reset so another load-more can try again. requestData already holds
                // the advanced skip.
                loaded = true;
            }
            @Override
            public void onResponse(Call<HotelListResponseObject> call, Response<HotelListResponseObject> response) {
                // A sort or filter since this page was asked for has replaced the list.
                if (!data.equals(requestData))
                    return;
                // Runs only for the current request, so a stale page neither dismisses a snackbar
                // nor touches loaded.
                if (snackbar.isShown())
                    snackbar.dismiss();
                loaded = true;
                if (response.code() == 200) {
                    EventsManager.logEvent(HotelList.this, EventType.HOTEL_SEARCH, EventResult.SUCCESS);
                    HotelListResponseObject result = response.body();
                    List<HotelListObject> list = result.getList();
                    if (list != null && list.size() > 0) {
                        for (HotelListObject hotel : list) {
                            hotels.add(hotel);
                        }
                        // false means items were appended, so the fragment can add to what it
                        // shows instead of starting over.
                        updateFragment(false);
                    }
                } else
                    EventsManager.logEvent(HotelList.this, EventType.HOTEL_SEARCH, EventResult.ERROR);
            }
        });
    }
    @Override
    public void onLoadMore() {
        try {
            // Stops paging once every result is loaded. With a total of 60, pages of 25, 25 and 10
            // bring hotels.size() to 60 and further calls do nothing.
            if (hotels.size() != total) {
                // Ignores the call while a search or page request is still in flight.
                if (!loaded)
                    return;
                if (snackbar.isShown())
                    snackbar.dismiss();
                JSONObject jsonObject = new JSONObject(requestData);
                jsonObject.put("session_id", sessionId);
                // Advances the offset by 25, for example skip 0 becomes 25 and then 50. A missing
                // skip key throws JSONException, which is caught below, so no request is sent.
                int skip = jsonObject.getInt("skip");
                jsonObject.remove("skip");
                jsonObject.put("skip", skip + 25);
                loaded = false;
                // requestData is updated before sending because requestNextPage's response check
                // compares its data with this exact string.
                requestData = jsonObject.toString();
                requestNextPage(jsonObject.toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
        finish();
    }
    /**
     * Order matters: the views are looked up before requestHotels, because that method and its
     * callbacks change their visibility.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hotel_list);
        
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.activity_hotel_list_layout);
        // Made after coordinatorLayout is found because the Snackbar is attached to that view.
        snackbar = Snackbar.make(coordinatorLayout, getString(R.string.receiving_data), Snackbar.LENGTH_INDEFINITE);

        filterInfo = new HotelFilterInfo(this);
        
        View toolbarParent = findViewById(R.id.activity_hotel_list_toolbar_parent);
        toolbarParent.setBackgroundColor(Splash.themeBackgroundColor);

        Toolbar toolbar = (Toolbar) findViewById(R.id.activity_hotel_list_toolbar);
        setSupportActionBar(toolbar);

        Intent intent = getIntent();
        // A missing sessionId extra becomes an empty string, so later put("session_id", ...) calls
        // never get null.
        sessionId = intent.getStringExtra("sessionId");
        if (sessionId == null)
            sessionId = "";
        requestData = intent.getStringExtra("data");
        // The searchInfo extra is required; it is used right away here and later by the map
        // fragment, HotelInfo and the filter dialog.
        searchInfo = (HotelSearchInfo) intent.getSerializableExtra("searchInfo");
        searchInfo.loadSearchInfoToView(findViewById(R.id.activity_hotel_list_toolbar_search_info));

        // Change color of back icon
        int color = Splash.themeTextColor;
        ImageView backIcon = (ImageView) findViewById(R.id.activity_hotel_list_toolbar_back_icon);
        backIcon.setImageDrawable(ViewUtils.tintDrawable(backIcon.getDrawable(), color));

        RippleView backBtn = (RippleView) toolbar.findViewById(R.id.activity_hotel_list_toolbar_back);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        loadingLayout = findViewById(R.id.activity_hotel_list_loading_layout);
        messageText = (MyTextTextView) findViewById(R.id.activity_hotel_list_text);
        progressView = (AVLoadingIndicatorView) findViewById(R.id.activity_hotel_list_progress);
        
        listLayout = findViewById(R.id.activity_hotel_list_linear);
        listLayout.setBackgroundColor(Splash.buttonsBackgroundColor);

        fragmentContainer = findViewById(R.id.fragment);

        // The screen always starts in list mode, and the fragment is placed before the first
        // results arrive.
        showList = true;
        showFragment();

        requestHotels(requestData);

        // Switch content type (list & map)
        RippleView switchBtn = (RippleView) findViewById(R.id.activity_hotel_list_content_switch);
        switchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap flips the mode, and the button's icon and title then offer the other
                // mode (map while the list shows, list while the map shows).
                showList = !showList;
                ((TextView) findViewById(R.id.activity_hotel_list_content_switch_icon))
                        .setText(showList ? "\uf279" : "\uf03a");
                ((TextView) findViewById(R.id.activity_hotel_list_content_switch_title))
                        .setText(showList ? getString(R.string.map) : getString(R.string.list));
                showFragment();
            }
        });
        // Sort (open the dialog)
        RippleView sortBtn = (RippleView) findViewById(R.id.activity_hotel_list_content_sort);
        sortBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (snackbar.isShown())
                    snackbar.dismiss();
                View dialogView = LayoutInflater.from(HotelList.this).inflate(
                        R.layout.dialog_hotel_sort, null);
                AlertDialog.Builder builder = new AlertDialog.Builder(HotelList.this);
                builder.setView(dialogView);

                // show() creates the dialog window, so getWindow below is only used after this
                // call.
                final AlertDialog sortDialog = builder.show();
                Window window = sortDialog.getWindow();
                // The window is transparent, so only the dialog layout's own background shows.
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                TextView price = (TextView) dialogView
                        .findViewById(R.id.dialog_hotel_sort_price_header);
                price.setBackgroundColor(Splash.themeBackgroundColor);
                price.setTextColor(Splash.themeTextColor);

                MyTextTextView text;
                // Price min to max
                text = (MyTextTextView) dialogView
                        .findViewById(R.id.dialog_hotel_sort_price_min_to_max);
                text.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // All four sort choices follow the same steps. Each one copies the current
                        // search, adds session_id, replaces sorts with a single entry, resets skip
                        // to 0 and runs requestHotels. For example, it yields sorts
                        // [{"products_min_price":{"order":"asc"}}] with skip 0.
                        sortDialog.dismiss();
                        try {
                            JSONObject jsonObject = new JSONObject(requestData);
                            jsonObject.put("session_id", sessionId);
                            JSONArray array = new JSONArray();
                            JSONObject sort = new JSONObject();
                            JSONObject order = new JSONObject();
                            order.put("order", "asc");
                            sort.put("products_min_price", order);
                            array.put(sort);
                            try {
                                // org.json's remove returns null for an absent key, so this runs
                                // the same whether or not a sort was set before.
                                jsonObject.remove("sorts");
                            } catch (Exception e) {
                            }
                            jsonObject.put("sorts", array);
                            // skip goes back to 0 because the newly sorted list replaces
                            // everything loaded so far.
                            jsonObject.remove("skip");
                            jsonObject.put("skip", 0);
                            requestData = jsonObject.toString();
                            requestHotels(requestData);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
                // Price max to min
                text = (MyTextTextView) dialogView
                        .findViewById(R.id.dialog_hotel_sort_price_max_to_min);
                text.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Same as the ascending price sort, but with order desc.
                        sortDialog.dismiss();
                        try {
                            JSONObject jsonObject = new JSONObject(requestData);
                            jsonObject.put("session_id", sessionId);
                            JSONArray array = new JSONArray();
                            JSONObject sort = new JSONObject();
                            JSONObject order = new JSONObject();
                            order.put("order", "desc");
                            sort.put("products_min_price", order);
                            array.put(sort);
                            try {
                                jsonObject.remove("sorts");
                            } catch (Exception e) {
                            }
                            jsonObject.put("sorts", array);
                            jsonObject.remove("skip");
                            jsonObject.put("skip", 0);
                            requestData = jsonObject.toString();
                            requestHotels(requestData);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
                // Star min to max
                text = (MyTextTextView) dialogView
                        .findViewById(R.id.dialog_hotel_sort_star_min_to_max);
                text.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Sorts on the stars field in ascending order. The rest matches the price
                        // sorts.
                        sortDialog.dismiss();
                        try {
                            JSONObject jsonObject = new JSONObject(requestData);
                            jsonObject.put("session_id", sessionId);
                            JSONArray array = new JSONArray();
                            JSONObject sort = new JSONObject();
                            JSONObject order = new JSONObject();
                            order.put("order", "asc");
                            sort.put("stars", order);
                            array.put(sort);
                            try {
                                jsonObject.remove("sorts");
                            } catch (Exception e) {
                            }
                            jsonObject.put("sorts", array);
                            jsonObject.remove("skip");
                            jsonObject.put("skip", 0);
                            requestData = jsonObject.toString();
                            requestHotels(requestData);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
                // Star max to min
                text = (MyTextTextView) dialogView
                        .findViewById(R.id.dialog_hotel_sort_star_max_to_min);
                text.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Star sort in descending order.
                        sortDialog.dismiss();
                        try {
                            JSONObject jsonObject = new JSONObject(requestData);
                            jsonObject.put("session_id", sessionId);
                            JSONArray array = new JSONArray();
                            JSONObject sort = new JSONObject();
                            JSONObject order = new JSONObject();
                            order.put("order", "desc");
                            sort.put("stars", order);
                            array.put(sort);
                            try {
                                jsonObject.remove("sorts");
                            } catch (Exception e) {
                            }
                            jsonObject.put("sorts", array);
                            jsonObject.remove("skip");
                            jsonObject.put("skip", 0);
                            requestData = jsonObject.toString();
                            requestHotels(requestData);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
        // Filter (open the dialog)
        RippleView filterBtn = (RippleView) findViewById(R.id.activity_hotel_list_content_filter);
        filterBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (snackbar.isShown())
                    snackbar.dismiss();
                // The dialog gets the destination id and the current filterInfo, so it can build
                // its options and show the earlier choices.
                final HotelFilterDialog dialog = new HotelFilterDialog(HotelList.this,
                        searchInfo.getDestinationId(), filterInfo);
                dialog.open();

                dialog.getCancelButton().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.close();
                    }
                });
                dialog.getConfirmButton().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.close();
                        // The confirmed choices are kept, so the next open of the dialog starts
                        // from them.
                        filterInfo = dialog.getFilterInfo();
                        try {
                            JSONObject j = new JSONObject(requestData);
                            j.put("session_id", sessionId);
                            try {
                                j.remove("filters");
                            } catch (Exception e) {
                            }
                            // Replaces any earlier filters with the dialog's array and restarts at
                            // skip 0.
                            j.put("filters", filterInfo.getJsonArray());

                            j.remove("skip");
                            j.put("skip", 0);

                            // Confirming a filter also resets the sort to price ascending,
                            // dropping any other sort the user chose.
                            JSONArray array = new JSONArray();
                            JSONObject sort = new JSONObject();
                            JSONObject order = new JSONObject();
                            order.put("order", "asc");
                            sort.put("products_min_price", order);
                            array.put(sort);
                            j.put("sorts", array);

                            requestData = j.toString();
                            requestHotels(requestData);
                        } catch (JSONException e) {
                        }
                    }
                });
            }
        });
    }
}
