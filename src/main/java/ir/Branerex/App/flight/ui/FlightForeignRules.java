/*
 * Fetches and lists foreign flight rules for a request whose JSON text arrives as the "data"
 * intent extra. onCreate themes the toolbar, attaches an adapter over the rules list, then builds
 * an OkHttp client and Retrofit and enqueues getFlightRules. On a 200 reply, each route's rule
 * entries are flattened into one row per entry, appended to rules, and the adapter is notified.
 * Other replies and failures put a message in the text view and hide the loading indicator.
 */
package ir.Branerex.App.flight.ui;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.andexert.library.RippleView;
import com.wang.avi.AVLoadingIndicatorView;

import ir.Branerex.App.R;
import ir.Branerex.App.adapter.ForeignRollsAdapter;
import ir.Branerex.App.flight.object.FlightDetailStrings;
import ir.Branerex.App.flight.object.FlightForeignRollsObject;
import ir.Branerex.App.flight.object.FlightRules;
import ir.Branerex.App.flight.server.FlightApi;
import ir.Branerex.App.ui.Splash;
import ir.Branerex.App.ui.ViewUtils;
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

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class FlightForeignRules extends BaseActivity {

    RecyclerView recyclerView;
    MyTextTextView messageText;
    AVLoadingIndicatorView progressView;
    /**
     * Rows are appended here from the network callback, after which the adapter is notified; it
     * starts empty, so the list is blank until then.
     */
    ArrayList<FlightDetailStrings> rules = new ArrayList<>();
    ForeignRollsAdapter adapter;

    /**
     * Holds the raw JSON text from the "data" extra, sent unchanged as the request body.
     */
    String requestBody = "";

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Plays the reverse slide animation on exit.
        overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_flight_foreign_rolls);

        messageText = (MyTextTextView) findViewById(R.id.activity_flight_foreign_rolls_text);
        progressView = (AVLoadingIndicatorView) findViewById(R.id.activity_flight_foreign_rolls_progress);

        int textColor = Splash.themeTextColor;

        ImageView backBtn = (ImageView) findViewById(R.id.activity_flight_foreign_rolls_toolbar_back_icon);
        // The back icon is tinted with the theme text colour so it matches the toolbar title.
        Drawable tintBackDrawable = ViewUtils.tintDrawable(backBtn.getDrawable(), textColor);
        backBtn.setImageDrawable(tintBackDrawable);

        findViewById(R.id.activity_flight_foreign_rolls_toolbar_parent).setBackgroundColor(Splash.themeBackgroundColor);
        ((TextView) findViewById(R.id.activity_flight_foreign_rolls_toolbar_title)).setTextColor(Splash.themeTextColor);

        Toolbar toolbar = (Toolbar) findViewById(R.id.activity_flight_foreign_rolls_toolbar);
        setSupportActionBar(toolbar);

        requestBody = getIntent().getStringExtra("data");

        RippleView backButton = (RippleView) toolbar.findViewById(R.id.activity_flight_foreign_rolls_toolbar_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        recyclerView = (RecyclerView) findViewById(R.id.activity_flight_foreign_rolls_recycler);
        adapter = new ForeignRollsAdapter(this, rules);
        recyclerView.setAdapter(adapter);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        // The client has 60-second read and connect timeouts; the interceptor below adds the app's
        // headers to each request.
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.readTimeout(60, TimeUnit.SECONDS);
        builder.connectTimeout(60, TimeUnit.SECONDS);

        // Adds the app's request headers to every call
        builder.addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Interceptor.Chain chain) throws IOException {
                Request request = chain.request();

                Request.Builder builder = request.newBuilder();
                // Splash.authToken is read on each call, so a token changed after the client is built
                // is still used.
                Splash.addRequestHeaders(FlightForeignRules.this, Splash.authToken, builder);

                Request updatedRequest = builder.build();
                return chain.proceed(updatedRequest);
            }
        });

        OkHttpClient client = builder.build();

        Retrofit.Builder retrofitBuilder = new Retrofit.Builder();
        retrofitBuilder.baseUrl(getString(R.string.base_url, ""));
        retrofitBuilder.addConverterFactory(GsonConverterFactory.create());
        retrofitBuilder.client(client);

        Retrofit retrofit = retrofitBuilder.build();
        FlightApi fetchApi = retrofit.create(FlightApi.class);

        // The local variable shadows the field, so this.requestBody is needed to reach the intent
        // text.
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json"), this.requestBody);

        retrofit2.Call<List<FlightForeignRollsObject>> call = fetchApi.getFlightRules(requestBody);
        // Retrofit runs the call off the main thread and delivers both callbacks on it, so they
        // can update views directly.
        call.enqueue(new retrofit2.Callback<List<FlightForeignRollsObject>>() {
            @Override
            public void onResponse(retrofit2.Call<List<FlightForeignRollsObject>> call, retrofit2.Response<List<FlightForeignRollsObject>> response) {
                // Only an exact 200 fills the list; other codes fall through to the no-record
                // message.
                if (response.code() == 200) {
                    // Each route's fields are repeated on every row built from its details. For
                    // example, a route with 2 detail entries and another with 3 give 5 rows, and a
                    // route with no details gives none. Source goes to label, destination to
                    // subtitle, airline to text, category to hint and rule text to tooltip.
                    for (FlightForeignRollsObject routeRules : response.body()) {
                        for (FlightRules rule : routeRules.getDetails()) {
                            FlightDetailStrings row = new FlightDetailStrings();
                            row.setLabel(routeRules.getSource());
                            row.setSubtitle(routeRules.getDestination());
                            row.setText(routeRules.getAirline());
                            row.setHint(rule.getCategory());
                            row.setTooltip(rule.getRules());

                            rules.add(row);
                        }
                    }

                    // The list is shown even when no rows were added, so an empty 200 reply leaves
                    // a blank list instead of a message.
                    messageText.setVisibility(View.GONE);
                    progressView.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                    adapter.notifyDataSetChanged();
                } else {
                    // The list is not made visible on this path; only the indicator is hidden, and
                    // the text explains that no record was found.
                    messageText.setText(getString(R.string.no_record_found) + "\n" + getString(R.string.foreign_hotel_rules_note));
                    progressView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(retrofit2.Call<List<FlightForeignRollsObject>> call, Throwable t) {
                // Covers network errors, timeouts and replies Gson could not convert into the
                // route list.
                messageText.setText(getString(R.string.message_error_in_received_data_try_again));
                progressView.setVisibility(View.GONE);
            }
        });

    }
}
