/*
 * Collects the passengers' details for the chosen legs and turns them into a reservation. onCreate
 * reads the two extras, fills the train summary and inflates one passenger row per counted
 * passenger, keeping the rows in passengerViews in screen order. book() walks those rows,
 * validates them and builds the JSON request. It then either goes through LoginActivity first or
 * hands the JSON to ReserveTask, which posts it off the main thread and opens TrainBooking with
 * the server's order. The book button is wired last in onCreate, so passengerViews, phoneView and
 * layout are always set before book() or the task's Snackbars use them.
 */
package ir.Branerex.App.train.ui;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;

import ir.Branerex.App.R;
import ir.Branerex.App.login.LoginActivity;
import ir.Branerex.App.train.object.TrainOrderObject;
import ir.Branerex.App.train.object.TrainSearchInfo;
import ir.Branerex.App.train.object.TrainSearchResult;
import ir.Branerex.App.train.object.TrainSearchResultTwoWay;
import ir.Branerex.App.ui.Splash;
import ir.Branerex.App.ui.Validators;
import ir.Branerex.App.ui.dialog.LoadingDialog;
import ir.Branerex.App.ui.global.BaseActivity;

import java.util.ArrayList;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Passengers of the picked train(s) and the booking. It needs the "searchInfo" and "searchResult"
 * extras, asks one name, family name and national code per passenger and a mobile number, books
 * through tour_url "Train/Reserve" and opens TrainBooking with the order.
 */
public class TrainPassengersList extends BaseActivity {

    TrainSearchInfo searchInfo;
    TrainSearchResultTwoWay searchResult;
    /**
     * One inflated item_train_passenger per passenger, in the order they were added; book() sends
     * the passengers in this same order.
     */
    ArrayList<View> passengerViews = new ArrayList<>();
    EditText phoneView;
    CoordinatorLayout layout;

    /**
     * Fills a content_train_info include with the depart leg and, for a round trip, the return leg.
     */
    public static void bindTrainInfo(View view, TrainSearchResultTwoWay result, TrainSearchInfo searchInfo) {
        // Needs only the included view and its Context. The return TextView is hidden rather than
        // emptied when there is no return leg, and set VISIBLE in the other branch, so the result
        // never depends on the layout's default visibility.
        Context context = view.getContext();
        bindLeg(context, (TextView) view.findViewById(R.id.content_train_info_depart), result.getDepartResult(), searchInfo);
        TextView returnView = (TextView) view.findViewById(R.id.content_train_info_return);
        if (result.getReturnResult() == null) {
            returnView.setVisibility(View.GONE);
        } else {
            returnView.setVisibility(View.VISIBLE);
            bindLeg(context, returnView, result.getReturnResult(), searchInfo);
        }
    }

    /**
     * Builds three lines: the route; then the date in the search's calendar type with the depart
     * and arrive times; then the company name, train number and wagon. The company name comes from
     * TrainsList.companyName, which falls back to the raw key when no string resource matches.
     */
    private static void bindLeg(Context context, TextView view, TrainSearchResult leg, TrainSearchInfo searchInfo) {
        view.setText(leg.getSourceName() + " - " + leg.getDestinationName() + "\n"
                + leg.getMoveFullDate(searchInfo.getCalendarType()) + "  " + leg.getDepart(true) + " - " + leg.getArrive(true) + "\n"
                + TrainsList.companyName(context, leg.getCompany()) + "  " + context.getString(R.string.train_number) + " " + leg.getTrainNumber()
                + "  " + leg.getWagonName());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_train_passengers_list);
        Toolbar toolbar = (Toolbar) findViewById(R.id.activity_train_passengers_list_toolbar);
        setSupportActionBar(toolbar);
        toolbar.setBackgroundColor(Splash.themeBackgroundColor);
        ((TextView) findViewById(R.id.activity_train_passengers_list_toolbar_title)).setTextColor(Splash.themeTextColor);
        layout = (CoordinatorLayout) findViewById(R.id.activity_train_passengers_list_layout);

        // Both extras are read without a check, so the starting Intent must carry them under
        // exactly these keys.
        searchInfo = (TrainSearchInfo) getIntent().getSerializableExtra("searchInfo");
        searchResult = (TrainSearchResultTwoWay) getIntent().getSerializableExtra("searchResult");
        bindTrainInfo(findViewById(R.id.content_train_info), searchResult, searchInfo);

        LinearLayout passengersLayout = (LinearLayout) findViewById(R.id.activity_train_passengers_list_passengers);
        LayoutInflater inflater = LayoutInflater.from(this);
        // getString(R.string.train_passenger, i + 1) numbers the titles from 1, so the third row
        // (i = 2) is titled with 3.
        for (int i = 0; i < searchInfo.getPassengersCount(); i++) {
            View passengerView = inflater.inflate(R.layout.item_train_passenger, passengersLayout, false);
            ((TextView) passengerView.findViewById(R.id.item_train_passenger_title)).setText(getString(R.string.train_passenger, i + 1));
            passengersLayout.addView(passengerView);
            passengerViews.add(passengerView);
        }
        phoneView = (EditText) findViewById(R.id.activity_train_passengers_list_phone);
        // The mobile field is prefilled from Splash.userHint but stays editable; book() reads and
        // trims whatever it holds at tap time.
        phoneView.setText(Splash.userHint);

        findViewById(R.id.activity_train_passengers_list_book).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                book();
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
    }

    /**
     * Every passenger needs a name, a family name and a valid national code, and the mobile
     * number must be valid; otherwise a Snackbar says what is missing and nothing is sent.
     */
    void book() {
        // Rows are checked in order, and the first failing row stops the whole booking, so a
        // partial request is never sent. Within a row, empty names are reported before the
        // national code is looked at.
        JSONObject request = new JSONObject();
        try {
            JSONArray passengers = new JSONArray();
            for (View passengerView : passengerViews) {
                String name = text(passengerView, R.id.item_train_passenger_name);
                String family = text(passengerView, R.id.item_train_passenger_family);
                String nationalCode = text(passengerView, R.id.item_train_passenger_national_code);
                // The fields are trimmed by text(), so a name of only spaces counts as empty.
                if (name.isEmpty() || family.isEmpty()) {
                    Snackbar.make(layout, getString(R.string.message_incomplete_information), Snackbar.LENGTH_SHORT).show();
                    return;
                }
                if (!Validators.isValidNationalCode(nationalCode)) {
                    Snackbar.make(layout, getString(R.string.message_train_national_code), Snackbar.LENGTH_SHORT).show();
                    return;
                }
                JSONObject passenger = new JSONObject();
                passenger.put("name", name);
                passenger.put("family", family);
                passenger.put("national_code", nationalCode);
                passengers.put(passenger);
            }
            // The phone is checked only after every passenger has passed, so its message appears
            // only once the passengers are complete.
            String phone = phoneView.getText().toString().trim();
            if (!Validators.isValidIranMobile(phone)) {
                Snackbar.make(layout, getString(R.string.message_train_mobile), Snackbar.LENGTH_SHORT).show();
                return;
            }
            // For a one-way trip the request has no return_id key at all, rather than a null
            // value.
            request.put("depart_id", searchResult.getDepartResult().getId());
            if (searchResult.getReturnResult() != null)
                request.put("return_id", searchResult.getReturnResult().getId());
            request.put("passengers", passengers);
            request.put("phone", phone);
            // The passenger type value and the exclusive-wagon flag come from the search, not from
            // anything entered on this screen.
            request.put("passenger_type", searchInfo.getPassengerType().getValue());
            request.put("exclusive", searchInfo.isExclusiveWagon());
        } catch (JSONException e) {
            // On a JSONException book() returns without a message and without sending anything.
            return;
        }
        // As in the bus passenger list: log in first, then request code 135 books.
        if (!Splash.firstLaunch && Splash.loginType == Splash.LoginType.AUTO) {
            // The typed phone goes to LoginActivity as mobileNumber with the register view
            // requested; its result comes back in onActivityResult under the same request code.
            Intent loginIntent = new Intent(TrainPassengersList.this, LoginActivity.class);
            loginIntent.putExtra(LoginActivity.SHOW_REGISTER_KEY, true);
            loginIntent.putExtra("mobileNumber", phoneView.getText().toString().trim());
            startActivityForResult(loginIntent, 135);
        } else {
            new ReserveTask(request.toString()).execute();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful login re-runs book(), which reads every field again and validates
        // anew; a cancelled login leaves the screen as it was.
        if (requestCode == 135 && resultCode == RESULT_OK)
            book();
    }

    /**
     * Finds the view by id under the given row and trims its text; the id must belong to an
     * EditText in that row, or the cast fails.
     */
    private static String text(View parent, int id) {
        return ((EditText) parent.findViewById(id)).getText().toString().trim();
    }

    /**
     * The result is the HTTP code and body, or null when no answer came.
     */
    private class ReserveTask extends AsyncTask<Void, Void, Object[]> {

        /**
         * The JSON is built once in book(), so the task posts exactly the fields that were
         * validated.
         */
        private String requestJson;
        private LoadingDialog loader;

        ReserveTask(String requestJson) {
            this.requestJson = requestJson;
            // Created in the constructor with the activity as context. It is shown in onPreExecute
            // and dismissed first in onPostExecute, so every answer path closes it.
            loader = new LoadingDialog(TrainPassengersList.this);
        }

        @Override
        protected void onPreExecute() {
            loader.show(TrainPassengersList.this);
        }

        @Override
        protected Object[] doInBackground(Void... params) {
            // Uses a fresh client per task and sends the body as application/json.
            // Splash.addRequestHeaders adds the headers, using the current Splash.authToken.
            OkHttpClient client = new OkHttpClient();
            RequestBody body = RequestBody.create(MediaType.parse("application/json"), requestJson);
            Request.Builder builder = new Request.Builder();
            builder.url(getString(R.string.tour_url, "Train/Reserve"));
            builder.post(body);
            Splash.addRequestHeaders(TrainPassengersList.this, Splash.authToken, builder);
            try {
                Response response = client.newCall(builder.build()).execute();
                // The body is read here on the background thread. Any exception from the call or
                // from reading the body yields null, which onPostExecute reports as no internet.
                return new Object[]{response.code(), response.body().string()};
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(Object[] answer) {
            loader.dismiss();
            if (answer == null) {
                Snackbar.make(layout, getString(R.string.message_no_internet), Snackbar.LENGTH_LONG).show();
                return;
            }
            int code = (Integer) answer[0];
            // An expired log-in restarts the app at Splash, which logs in again.
            if (code == 401) {
                Intent intent = new Intent(TrainPassengersList.this, Splash.class);
                // NEW_TASK with CLEAR_TASK empties the back stack, so back cannot return to this
                // screen after the app restarts at Splash.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                return;
            }
            // This default is shown when a non-200 body is not JSON or has no "message" key, or
            // when a 200 body cannot be parsed into an order.
            String message = getString(R.string.message_error_in_received_data_try_again);
            try {
                if (code == 200) {
                    // The 200 body is parsed as a TrainOrderObject; if that or reading the order
                    // throws, control falls to the catch and the default message.
                    TrainOrderObject order = new Gson().fromJson((String) answer[1], TrainOrderObject.class);
                    Intent intent = new Intent(TrainPassengersList.this, TrainBooking.class);
                    intent.putExtra("searchInfo", searchInfo);
                    // The booked legs carry the company numbers that TrainBooking shows.
                    intent.putExtra("searchResult", new TrainSearchResultTwoWay(order.getDepartResult(), order.getReturnResult()));
                    intent.putExtra("orderId", order.getOrderId());
                    startActivity(intent);
                    return;
                }
                // For any other code, the server's own "message" text replaces the default.
                message = new JSONObject((String) answer[1]).getString("message");
            } catch (Exception ignored) {
            }
            Snackbar.make(layout, message, Snackbar.LENGTH_LONG).show();
        }
    }
}
