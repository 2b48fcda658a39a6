/*
 * Lets the user pick a hotel destination and returns it to the calling screen through setResult.
 * Saved picks from CityDatabase whose level equals the providerId extra form allHotels, the
 * history, while hotels is the list the adapter shows and the click handler indexes, so each time
 * hotels is replaced the new list goes to adapter.setItems to keep positions aligned. Typing a
 * non-empty query sends it to the server and swaps in the results, clearing the query restores the
 * history, and a toolbar button clears the saved history after confirmation. Picking a row saves
 * it to history when its code is new and finishes the screen.
 */
package ir.Branerex.App.hotel.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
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

import com.andexert.library.RippleView;

import ir.Branerex.App.R;
import ir.Branerex.App.adapter.hotel.HotelSearchAdapter;
import ir.Branerex.App.database.CityDatabase;
import ir.Branerex.App.hotel.object.LocationObject;
import ir.Branerex.App.hotel.server.HotelService;
import ir.Branerex.App.notification.object.EventsManager;
import ir.Branerex.App.ui.Splash;
import ir.Branerex.App.ui.ViewUtils;
import ir.Branerex.App.ui.dialog.MessageDialog;
import ir.Branerex.App.ui.dialog.YesNoDialog;
import ir.Branerex.App.ui.component.MyTextTextView;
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
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class HotelSearch extends BaseActivity {
    public static String TYPE_KEY = "type";
    /**
     * Rows on screen, in the adapter's order; replaced either by search results or by a copy of
     * allHotels.
     */
    ArrayList<LocationObject> hotels = new ArrayList<>();
    /**
     * Saved history for this provider; used to restore the list and to check whether a picked code
     * is already stored.
     */
    ArrayList<LocationObject> allHotels = new ArrayList<>();
    HotelSearchAdapter adapter;
    RecyclerView recyclerView;
    MyTextTextView emptyView;
    MyTextTextView titleView;
    /**
     * Provider tag: history rows are kept only when their level matches it, picks are saved with
     * it as their level, and 0 sends scope local while any other value sends international.
     * Defaults to 1 when the extra is absent.
     */
    int providerId = 1;

    /**
     * Copies allHotels into a new list, so later clearing or changes to hotels leave the history
     * itself untouched.
     */
    private void resetResults() {
        hotels = new ArrayList<>();
        for (LocationObject l : allHotels) {
            hotels.add(l);
        }

        adapter.setItems(hotels);
    }

    @Override
    public void onBackPressed() {
        // Finishes directly with the slide-out animation without setting a result, so the caller
        // receives a cancel.
        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hotel_search);
        getIntent().getStringExtra(TYPE_KEY);
        Toolbar toolbar = (Toolbar) findViewById(R.id.activity_hotel_search_toolbar);
        setSupportActionBar(toolbar);
        providerId = getIntent().getIntExtra("providerId", 1);
        emptyView = (MyTextTextView) findViewById(R.id.activity_search_hotel_text);

        final CoordinatorLayout layout = (CoordinatorLayout) findViewById(R.id.activity_hotel_search_layout);

        titleView = (MyTextTextView) toolbar.findViewById(R.id.activity_hotel_search_toolbar_title);
        final RippleView backView = (RippleView) findViewById(R.id.activity_hotel_search_toolbar_back);
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        View viewParent = findViewById(R.id.activity_hotel_search_toolbar_parent);
        viewParent.setBackgroundColor(Splash.themeBackgroundColor);
        titleView.setTextColor(Splash.themeTextColor);

        int forColor = Splash.themeTextColor;
        ImageView backIcon = (ImageView) toolbar.findViewById(R.id.activity_hotel_search_toolbar_back_icon);
        Drawable drawable = backIcon.getDrawable();
        drawable = ViewUtils.tintDrawable(drawable, forColor);
        backIcon.setImageDrawable(drawable);

        // The delete icon gets the same theme-text tint as the back icon.
        ImageView deleteIcon = (ImageView) toolbar.findViewById(R.id.activity_hotel_search_toolbar_delete_icon);
        drawable = deleteIcon.getDrawable();
        drawable = ViewUtils.tintDrawable(drawable, forColor);
        deleteIcon.setImageDrawable(drawable);

        final RippleView deleteButton = (RippleView) findViewById(R.id.activity_hotel_search_toolbar_delete);
        // Asks for confirmation first; only the accept button clears anything.
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final YesNoDialog d = new YesNoDialog(HotelSearch.this);
                d.setTitle(getString(R.string.clear_history));
                d.setMessage(getString(R.string.message_are_you_sure));
                d.show(HotelSearch.this);

                d.getAcceptButton().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        d.dismiss();
                        try {
                            // The database is cleared first, so if it throws, the lists stay as
                            // they were and an error dialog shows; on success both lists are
                            // emptied and the adapter gets a fresh empty list.
                            new CityDatabase(HotelSearch.this).clearHotelLocations();
                            allHotels.clear();
                            hotels.clear();
                            hotels = new ArrayList<>();
                            adapter.setItems(hotels);
                        } catch (Exception e) {
                            final MessageDialog md = new MessageDialog(HotelSearch.this, getString(R.string.message_history_clear_error));
                            md.show(HotelSearch.this);
                            md.getOkButton().setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    md.dismiss();
                                }
                            });
                        }
                    }
                });

                d.getDismissButton().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        d.dismiss();
                    }
                });
            }
        });


        // Any failure while loading history is swallowed, leaving both lists empty. Each matching
        // row goes into both lists, so the screen starts by showing the full history.
        try {
            ArrayList<LocationObject> hotelHistory = new CityDatabase(this).getHotelLocations();
            for (LocationObject h : hotelHistory) {
                if (h.getLevel() == providerId) {
                    hotels.add(h);
                    allHotels.add(h);
                }
            }
        } catch (Exception e) {
        }

        recyclerView = (RecyclerView) findViewById(R.id.activity_hotel_search_content_recycler);
        adapter = new HotelSearchAdapter(this);
        adapter.setItems(hotels);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getApplicationContext());
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
        // Row taps arrive through RecyclerItemClickListener, whose position can be -1 when the row
        // has no adapter position, hence the range check.
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(this, recyclerView, new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                if (position >= 0 && position < hotels.size()) {
                    LocationObject city = hotels.get(position);
                    // The pick is tagged with the current provider, so it loads back into this
                    // provider's history.
                    city.setLevel(providerId);
                    boolean found = false;
                    // The pick is saved only when no history row has the same code, so picking the
                    // same destination twice stores it once.
                    for (int i = 0; i < allHotels.size(); i++) {
                        if (city.getCode().equals(allHotels.get(i).getCode())) {
                            found = true;
                            break;
                        }
                    }

                    if (!found) new CityDatabase(HotelSearch.this).addHotelLocation(city);

                    Intent extra = new Intent();
                    extra.putExtra("name", hotels.get(position).getName());
                    extra.putExtra("code", hotels.get(position).getCode());
                    extra.putExtra("country_code", hotels.get(position).getCountry());
                    // Float.parseFloat throws on null or non-numeric text, so each selectable row
                    // needs both coordinates as number strings.
                    extra.putExtra("lat", Float.parseFloat(hotels.get(position).getLatitude()));
                    extra.putExtra("lng", Float.parseFloat(hotels.get(position).getLongitude()));

                    // The caller reads the selection from these extras; the coordinates arrive as
                    // text and go back as floats, which the caller reads with getFloatExtra.
                    setResult(Activity.RESULT_OK, extra);
                    finish();
                }
            }

            @Override
            public void onItemLongClick(View view, int position) {
            }
        }));

        final SearchView searchView = (SearchView) toolbar.findViewById(R.id.activity_hotel_search_toolbar_search);
        ViewUtils.setupSearchView(searchView, HotelSearch.this);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(final String s) {
                // An error message from an earlier request is hidden as soon as the text changes.
                if (emptyView.getVisibility() == View.VISIBLE) {
                    emptyView.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                }
                // Queries are compared in normalized form, both here and when a response arrives.
                final String query = ViewUtils.normalizeQuery(s);

                // An empty query shows the history without a network call.
                if (query.equals("")) {
                    resetResults();
                } else {
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("name", query);
                        // The body is {"name": query, "scope": "local" or "international"}; a
                        // JSONException is only printed, and the request goes out with whatever
                        // fields were set.
                        jsonObject.put("scope", providerId == 0 ? "local" : "international");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // A new client with 60-second connect and read timeouts is built on each text
                    // change; its interceptor adds the app headers and Splash's auth token to
                    // every request.
                    OkHttpClient.Builder oktbuilder = new OkHttpClient.Builder();
                    oktbuilder.readTimeout(60, TimeUnit.SECONDS);
                    oktbuilder.connectTimeout(60, TimeUnit.SECONDS);
                    oktbuilder.addInterceptor(new Interceptor() {
                        @Override
                        public Response intercept(Interceptor.Chain aChain) throws IOException {
                            Request originRequest = aChain.request();
                            Request.Builder requestBuilder = originRequest.newBuilder();
                            Splash.addRequestHeaders(HotelSearch.this, Splash.authToken, requestBuilder);
                            return aChain.proceed(requestBuilder.build());
                        }
                    });
                    OkHttpClient okHttpClient = oktbuilder.build();

                    Retrofit.Builder retrofit_builder = new Retrofit.Builder();
                    // The base URL comes from a format string resource filled with an empty
                    // argument.
                    retrofit_builder.baseUrl(getString(R.string.base_url, ""));
                    retrofit_builder.addConverterFactory(GsonConverterFactory.create());
                    retrofit_builder.client(okHttpClient);
                    Retrofit retrofit = retrofit_builder.build();
                    HotelService service = retrofit.create(HotelService.class);

                    RequestBody requestBody = RequestBody.create(MediaType.parse("application/json"), jsonObject.toString());

                    // Logged once as an attempt (false) here, and again as a success (true) when a
                    // 200 reply arrives.
                    EventsManager.logHotelSearch(HotelSearch.this, query, false);
                    Call<List<LocationObject>> responseCall = service.searchDestinations(requestBody);
                    // A response for a query other than the one now typed is dropped.
                    responseCall.enqueue(new Callback<List<LocationObject>>() {
                        @Override
                        public void onResponse(Call<List<LocationObject>> call, retrofit2.Response<List<LocationObject>> response) {
                            if (!query.equals(ViewUtils.normalizeQuery(searchView.getQuery().toString())))
                                return;
                            // Only HTTP 200 counts as success. Any other code, or a network
                            // failure, shows the error text and leaves the current list in place.
                            if (response.code() == 200) {
                                EventsManager.logHotelSearch(HotelSearch.this, query, true);
                                List<LocationObject> hotelList = response.body();
                                // Results replace hotels with a fresh list that goes to the
                                // adapter, so the positions the click handler reads match the rows
                                // shown.
                                hotels = new ArrayList<>();
                                for (LocationObject city : hotelList) {
                                    hotels.add(city);
                                }

                                adapter.setItems(hotels);
                            } else {
                                emptyView.setText(getString(R.string.message_error_in_received_data_try_again));
                                emptyView.setVisibility(View.VISIBLE);
                            }
                        }

                        @Override
                        public void onFailure(Call<List<LocationObject>> call, Throwable t) {
                            // A network failure shows the same error text as a non-200 reply and
                            // leaves the list as it is.
                            emptyView.setText(getString(R.string.message_error_in_received_data_try_again));
                            emptyView.setVisibility(View.VISIBLE);
                        }
                    });
                }
                // Returning false leaves the SearchView's own default handling in place.
                return false;
            }

            @Override
            public boolean onQueryTextSubmit(String s) {
                // Submit adds nothing, since results already follow each text change.
                return false;
            }
        });


        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                // Closing the search restores the title and the delete button and shows the
                // history again.
                deleteButton.setEnabled(true);
                titleView.setVisibility(View.VISIBLE);
                resetResults();
                return false;
            }
        });

        searchView.setOnSearchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While the search box is open, history clearing is disabled and the title is
                // hidden.
                deleteButton.setEnabled(false);
                titleView.setVisibility(View.GONE);
            }
        });

    }

    /**
     * Callback for RecyclerItemClickListener; position is the adapter position, which may be -1.
     */
    public interface OnItemClickListener {
        void onItemClick(View view, int position);
        void onItemLongClick(View view, int position);

    }

    /**
     * Detects taps and long presses on rows without consuming touches: onInterceptTouchEvent
     * always returns false, so scrolling and child views still receive their events.
     */
    public static class RecyclerItemClickListener implements RecyclerView.OnItemTouchListener {

        private OnItemClickListener listener;
        private GestureDetector gestureDetector;

        public RecyclerItemClickListener(Context context, final RecyclerView recyclerView, OnItemClickListener listener) {
            this.listener = listener;
            gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    return true;
                }

                @Override
                public void onLongPress(MotionEvent e) {
                    // A long press is reported from inside the detector, using the row under the
                    // press point.
                    View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                    if (child != null && listener != null) {
                        listener.onItemLongClick(child, recyclerView.getChildAdapterPosition(child));
                    }
                }
            });
        }

        @Override
        public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
            View child = rv.findChildViewUnder(e.getX(), e.getY());
            // Only events over a row reach the detector, and the one that completes a tap fires
            // onItemClick; events over empty space never reach it.
            if (child != null && listener != null && gestureDetector.onTouchEvent(e)) {
                listener.onItemClick(child, rv.getChildAdapterPosition(child));
            }
            return false;
        }

        /**
         * Left empty because this listener never intercepts, so RecyclerView never routes touches
         * here.
         */
        @Override
        public void onTouchEvent(RecyclerView rv, MotionEvent e) {
        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

        }
    }


}
