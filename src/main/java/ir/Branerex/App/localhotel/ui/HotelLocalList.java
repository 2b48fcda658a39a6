/*
 * Runs the domestic hotel search and shows its results in one container, as a list fragment or a
 * map fragment. requestPage copies the JSON body from the intent with a new "skip" and starts a
 * SearchTask that posts it off the main thread. onPostExecute merges the answer into the shared
 * hotels list and redraws the fragment on screen. The loading flag and the total from the last
 * answer gate both paging entry points: loadMore works by count, loadPage by page number. Tapping
 * a hotel opens a dialog of its room types, and the chosen one goes with the search to
 * HotelLocalPassengerList.
 */
package ir.Branerex.App.localhotel.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import ir.Branerex.App.R;
import ir.Branerex.App.localhotel.adapter.HotelLocalListAdapter;
import ir.Branerex.App.localhotel.object.HotelLocalListObject;
import ir.Branerex.App.localhotel.object.HotelLocalListProductObject;
import ir.Branerex.App.localhotel.object.HotelLocalSearchInfo;
import ir.Branerex.App.ui.Splash;
import ir.Branerex.App.ui.ViewUtils;
import ir.Branerex.App.ui.global.BaseActivity;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Domestic hotel results as a list or a map. It sends the search body of the "data" extra to the
 * Hotel/Search service of tour_url, pages on by its "skip", and on a chosen hotel offers its room
 * types; the chosen room opens HotelLocalPassengerList.
 */
public class HotelLocalList extends BaseActivity
        implements HotelLocalListFragment.ListPagingListener, HotelMapFragment.OnHotelSelectedListener {

    /**
     * The body of the first search; each page request is a copy with another "skip".
     */
    String requestData;
    /**
     * Passed on, together with the chosen hotel and room type, to the guest form.
     */
    HotelLocalSearchInfo searchInfo;
    /**
     * One list, shared with whichever fragment is on screen; pages are added to it in the order
     * their answers arrive.
     */
    ArrayList<HotelLocalListObject> hotels = new ArrayList<>();
    /**
     * The number of hotels the search found, from the last answer.
     */
    int total = 0;
    /**
     * True while a request is pending, so no second one starts on top of it.
     */
    boolean loading = false;
    /**
     * True shows the list fragment, false the map; the screen starts in list mode.
     */
    boolean showList = true;
    HotelLocalListFragment listFragment;
    HotelMapFragment mapFragment;
    TextView messageText;

    @Override
    public void onBackPressed() {
        // The slide-out animation is set right after the back handling so it applies to this
        // close.
        super.onBackPressed();
        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hotel_local_list);

        Toolbar toolbar = (Toolbar) findViewById(R.id.activity_hotel_local_list_toolbar);
        setSupportActionBar(toolbar);
        // The title is hidden; the toolbar shows the search summary that loadSearchInfoToView
        // fills below.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        findViewById(R.id.activity_hotel_local_list_toolbar_parent).setBackgroundColor(Splash.themeBackgroundColor);
        ImageView backIcon = (ImageView) findViewById(R.id.activity_hotel_local_list_toolbar_back_icon);
        backIcon.setImageDrawable(ViewUtils.tintDrawable(backIcon.getDrawable(), Splash.themeTextColor));
        findViewById(R.id.activity_hotel_local_list_toolbar_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // If this text is not valid JSON, requestPage returns without asking anything.
        requestData = getIntent().getStringExtra("data");
        // The cast throws if the extra holds another type, and a missing extra fails on the next
        // line.
        searchInfo = (HotelLocalSearchInfo) getIntent().getSerializableExtra("searchInfo");
        searchInfo.loadSearchInfoToView(findViewById(R.id.activity_hotel_local_list_toolbar_search_info));
        messageText = (TextView) findViewById(R.id.activity_hotel_local_list_text);

        // The button shows the mode it switches to.
        final TextView switchButton = (TextView) findViewById(R.id.activity_hotel_local_list_switch);
        switchButton.setBackgroundColor(Splash.buttonsBackgroundColor);
        switchButton.setTextColor(Splash.buttonsTextColor);
        switchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showList = !showList;
                switchButton.setText(showList ? R.string.map : R.string.list);
                showFragment();
            }
        });

        // The fragment is shown before any answer arrives, so it starts from the empty list;
        // requestPage(0) then fills it.
        showFragment();
        requestPage(0);
    }

    /**
     * Each fragment is made once and replaces the other in the container; the shown one gets the
     * whole list again.
     */
    private void showFragment() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Only the fragment being shown is created; the other stays null until the first switch to
        // it, and showHotels touches only the one on screen.
        if (showList) {
            if (listFragment == null)
                listFragment = new HotelLocalListFragment();
            transaction.replace(R.id.activity_hotel_local_list_fragment, listFragment);
        } else {
            if (mapFragment == null)
                mapFragment = new HotelMapFragment();
            transaction.replace(R.id.activity_hotel_local_list_fragment, mapFragment);
        }
        transaction.commit();
        showHotels(true);
    }

    /**
     * The list scrolls to the top when reset; the map always redraws all markers, since it adds
     * one per hotel of the list it is given.
     */
    private void showHotels(boolean reset) {
        // Only the fragment on screen gets the list; the hidden one receives it again when
        // showFragment switches to it.
        if (showList)
            listFragment.updateHotels(hotels, reset);
        else
            mapFragment.showHotels(hotels, searchInfo, true);
    }

    /**
     * Asks for the hotels from skip on: skip 0 replaces the list, any other skip appends to it.
     */
    private void requestPage(int skip) {
        String body;
        try {
            // requestData is parsed fresh each time, so pages differ only in skip. E.g. skip 40
            // asks for the hotels after the first 40, up to the request's limit of 20.
            JSONObject jsonObject = new JSONObject(requestData);
            jsonObject.put("skip", skip);
            body = jsonObject.toString();
        } catch (JSONException e) {
            // An unparsable body starts nothing and leaves loading false, so the screen keeps its
            // current text.
            return;
        }
        // Set before the task starts, so a rebind of the last row meanwhile can't send the same
        // page twice.
        loading = true;
        // Only the first page shows the waiting text; later pages load while the rows already
        // shown stay visible.
        if (skip == 0) {
            messageText.setVisibility(View.VISIBLE);
            messageText.setText(R.string.receiving_data);
        }
        // Each call makes a new task, because an AsyncTask can run only once.
        new SearchTask(body, skip).execute();
    }

    /**
     * The page after the hotels shown, unless all are shown or a request is pending.
     */
    @Override
    public void loadMore() {
        // Asks by count: with 20 of 57 hotels shown it requests skip 20. Until the first answer
        // total is 0, so nothing is asked.
        if (!loading && hotels.size() < total)
            requestPage(hotels.size());
    }

    /**
     * Page numbers count from 0 in pages of the request's limit; a page already shown or beyond
     * the last hotel is not asked for.
     */
    @Override
    public void loadPage(int page) {
        // E.g. page 2 gives skip 40. With 40 hotels shown and a total of 57 it asks; with 60
        // shown, or with a total of 40, it does not.
        int skip = page * HotelLocalListAdapter.PAGE_SIZE;
        if (!loading && skip >= hotels.size() && skip < total)
            requestPage(skip);
    }

    /**
     * Offers the hotel's room types with their prices; the chosen one opens the guest form.
     */
    @Override
    public void onHotelSelected(int hotelIndex) {
        // The index is a position in hotels, as the list row or the map passes it.
        final HotelLocalListObject hotel = hotels.get(hotelIndex);
        final List<HotelLocalListProductObject> products = hotel.getProducts();
        // One entry per room type, e.g. "Double - 1,500,000", in the answer's order, so the
        // dialog's which indexes straight back into products.
        String[] items = new String[products.size()];
        DecimalFormat format = new DecimalFormat("#,###,###", DecimalFormatSymbols.getInstance(Locale.US));
        for (int i = 0; i < products.size(); i++)
            items[i] = products.get(i).getName() + " - " + format.format(products.get(i).getPrice());

        new AlertDialog.Builder(this)
                .setTitle(hotel.getName())
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(HotelLocalList.this, HotelLocalPassengerList.class);
                        // The hotel and product go as Serializable extras, which their classes
                        // implement; searchInfo travels the same way.
                        intent.putExtra("searchInfo", searchInfo);
                        intent.putExtra("hotel", hotel);
                        intent.putExtra("product", products.get(which));
                        startActivity(intent);
                        overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
                    }
                })
                .show();
    }

    /**
     * The answer of Hotel/Search: one page of hotels and the number the search found.
     */
    static class SearchAnswer {
        /**
         * The number of hotels the whole search matched, not the size of this page; loadMore and
         * loadPage stop there.
         */
        @SerializedName("total")
        int total;
        /**
         * One page, which either replaces the shown hotels or is appended to them.
         */
        @SerializedName("hotels")
        List<HotelLocalListObject> hotels;
    }

    /**
     * Does the network call in doInBackground and touches the activity's fields only in
     * onPostExecute, on the main thread.
     */
    private class SearchTask extends AsyncTask<Void, Void, SearchAnswer> {
        private String body;
        /**
         * Kept so the result knows whether it replaces the list or appends to it, and whether a
         * failure should show a message.
         */
        private int skip;

        SearchTask(String body, int skip) {
            this.body = body;
            this.skip = skip;
        }

        @Override
        protected SearchAnswer doInBackground(Void... voids) {
            Request.Builder builder = new Request.Builder()
                    .url(getString(R.string.tour_url, "Hotel/Search"))
                    .post(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), body));
            // Adds the app's shared request headers, with the current auth token, before the
            // request is built.
            Splash.addRequestHeaders(HotelLocalList.this, Splash.authToken, builder);
            try {
                // A new OkHttpClient for each request. A non-200 code, any exception or a parse
                // failure all come back as null.
                Response response = new OkHttpClient().newCall(builder.build()).execute();
                if (response.code() != 200)
                    return null;
                // Gson fills only total and hotels; any other fields of the answer are ignored.
                return new Gson().fromJson(response.body().string(), SearchAnswer.class);
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(SearchAnswer answer) {
            // Cleared before the result is checked, so a failed page can be asked for again on the
            // next trigger.
            loading = false;
            // A failed next page is only dropped; a failed first page says so.
            if (answer == null) {
                if (skip == 0)
                    messageText.setText(R.string.message_error_in_received_data_try_again);
                return;
            }
            // Taken from every successful answer, so the paging limit follows the latest count.
            total = answer.total;
            // The old hotels are cleared only once a first-page answer has arrived, never on a
            // failure.
            if (skip == 0)
                hotels.clear();
            hotels.addAll(answer.hotels);
            // An empty result shows the no-records text and leaves the fragment as it was.
            if (hotels.size() == 0) {
                messageText.setText(R.string.no_record_found);
                return;
            }
            messageText.setVisibility(View.GONE);
            // The first page resets the list to its top; later pages keep the scroll position.
            showHotels(skip == 0);
        }
    }
}
