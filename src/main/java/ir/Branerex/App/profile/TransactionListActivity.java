/*
 * Shows the user's transactions for a chosen date range. onCreate sets a default from/to range and
 * wires two date pickers whose callbacks keep fromDate before toDate. It also wires a search
 * button and starts a first load. Each load runs LoadTransactionsTask, which posts the range as
 * JSON, parses the returned array into TransactionObjects and, back on the UI thread, refills the
 * shared transactions list that TransactionAdapter displays. The picker callbacks write fromDate
 * and toDate, and the task reads them when its background work starts. onPreExecute disables
 * search and onPostExecute enables it again, so the button cannot start a second load while one is
 * running.
 */
package ir.Branerex.App.profile;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.andexert.library.RippleView;
import com.wang.avi.AVLoadingIndicatorView;

import ir.Branerex.App.R;
import ir.Branerex.App.notification.object.EventsManager;
import ir.Branerex.App.ui.CalendarSettings;
import ir.Branerex.App.ui.Splash;
import ir.Branerex.App.ui.ViewUtils;
import ir.Branerex.App.ui.component.MyTextTextView;
import ir.Branerex.App.ui.component.date.MBDate;
import ir.Branerex.App.ui.component.date.MBDateTool;
import ir.Branerex.App.ui.dialog.rangedatepicker.RangeDateAdapter;
import ir.Branerex.App.ui.global.BaseActivity;
import ir.Branerex.App.ui.datepicker.DateSelectListener;
import ir.Branerex.App.ui.datepicker.SlideDayTimePicker;

import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TransactionListActivity extends BaseActivity {
    RecyclerView recyclerView;
    TransactionAdapter adapter;
    AVLoadingIndicatorView progressBar;
    TextView messageText;
    CalendarSettings calendarHelper;
    TextView startDateText;
    TextView endDateText;
    Button searchButton;
    /**
     * Timestamps produced by MBDateTool.toTimestamp. They are always set from an MBDate, and both
     * are converted back with fromTimestamp when a picker opens, so the two pickers and the
     * request share one source of truth.
     */
    long fromDate, toDate;

    /**
     * This is the same list instance the adapter was built with. onPostExecute clears and refills
     * it in place instead of replacing it, so the adapter keeps pointing at the current data.
     */
    ArrayList<TransactionObject> transactions = new ArrayList<>();

    MBDateTool dateTool = new MBDateTool();

    /**
     * Plays the slide-out animation as the screen closes.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transaction_list);

        Toolbar toolbar = (Toolbar) findViewById(R.id.activity_transaction_list_toolbar);

        setSupportActionBar(toolbar);

        calendarHelper = new CalendarSettings(this);

        progressBar = (AVLoadingIndicatorView) findViewById(R.id.activity_transaction_list_progress);
        messageText = (MyTextTextView) findViewById(R.id.activity_transaction_list_text);

        ((TextView) findViewById(R.id.content_report_range_date_start_label)).setTextColor(Splash.themeTextColor);
        ((TextView) findViewById(R.id.content_report_range_date_end_label)).setTextColor(Splash.themeTextColor);

        startDateText = (MyTextTextView) findViewById(R.id.content_report_range_date_start);
        endDateText = (MyTextTextView) findViewById(R.id.content_report_range_date_end);

        MBDate tmpDate;

        // Default range starts seven days back
        if (calendarHelper.getCalendarType() == RangeDateAdapter.CalendarType.PERSIAN)
            tmpDate = dateTool.getPersianDate(6, -7);
        else
            tmpDate = dateTool.getGregorianDate(6, -7);

        // The start date is stored as a timestamp for the request and shown as text in the chosen
        // calendar.
        fromDate = dateTool.toTimestamp(tmpDate);
        startDateText.setText(tmpDate.getDate());

        startDateText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean isPersian = calendarHelper.getCalendarType() == RangeDateAdapter.CalendarType.PERSIAN;
                // The picker opens on the current start date, rebuilt from the timestamp in
                // whichever calendar type is set now.
                MBDate tmpFromDate = dateTool.fromTimestamp(fromDate, isPersian ? MBDateTool.EDateCalendar.PERSIAN : MBDateTool.EDateCalendar.GREGORIAN, true);

                SlideDayTimePicker.Builder builder = new SlideDayTimePicker.Builder(getSupportFragmentManager());
                builder.withListener(new DateSelectListener() {
                    @Override
                    public void onDateSelected(RangeDateAdapter.CalendarType calendarType, int year, int month, int day) {
                        // The date is rebuilt in the calendar type the picker reports, so the
                        // timestamp matches what the user saw.
                        MBDate date = new MBDate(calendarType == RangeDateAdapter.CalendarType.PERSIAN ? MBDateTool.EDateCalendar.PERSIAN : MBDateTool.EDateCalendar.GREGORIAN, year, month, day);
                        fromDate = dateTool.toTimestamp(date);
                        startDateText.setText(date.getDate());

                        // If the new start is at or after the end, the end moves to seven days
                        // after the new start. For example, picking a start equal to the current
                        // end day D sets the end to D+7, which keeps fromDate below toDate.
                        if (toDate <= fromDate) {
                            MBDate tmpToDate = dateTool.addDays(date, 7);

                            toDate = dateTool.toTimestamp(tmpToDate);
                            endDateText.setText(tmpToDate.getDate());
                        }
                    }
                });
                builder.withDate(tmpFromDate);
                builder.withRestrictNow(false);
                builder.withCalendarType(calendarHelper.getCalendarType());
                builder.withMultiLanguage(false);
                builder.build().show();
            }
        });

        // Default range ends one day ahead
        if (calendarHelper.getCalendarType() == RangeDateAdapter.CalendarType.PERSIAN)
            tmpDate = dateTool.getPersianDate(6, 1);
        else
            tmpDate = dateTool.getGregorianDate(6, 1);

        toDate = dateTool.toTimestamp(tmpDate);
        endDateText.setText(tmpDate.getDate());

        endDateText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean isPersian = calendarHelper.getCalendarType() == RangeDateAdapter.CalendarType.PERSIAN;
                // The end picker likewise opens on the current end date in the current calendar
                // type.
                MBDate tmpToDate = dateTool.fromTimestamp(toDate, isPersian ? MBDateTool.EDateCalendar.PERSIAN : MBDateTool.EDateCalendar.GREGORIAN, true);

                SlideDayTimePicker.Builder builder = new SlideDayTimePicker.Builder(getSupportFragmentManager());
                builder.withListener(new DateSelectListener() {
                    @Override
                    public void onDateSelected(RangeDateAdapter.CalendarType calendarType, int year, int month, int day) {
                        MBDate date = new MBDate(calendarType == RangeDateAdapter.CalendarType.PERSIAN ? MBDateTool.EDateCalendar.PERSIAN : MBDateTool.EDateCalendar.GREGORIAN, year, month, day);
                        toDate = dateTool.toTimestamp(date);
                        endDateText.setText(date.getDate());

                        // This mirrors the start picker. An end at or before the start pulls the
                        // start back to seven days before the new end, so picking end D when the
                        // start is D gives a start of D-7.
                        if (toDate <= fromDate) {
                            MBDate tmpFromDate = dateTool.addDays(date, -7);

                            fromDate = dateTool.toTimestamp(tmpFromDate);
                            startDateText.setText(tmpFromDate.getDate());
                        }
                    }
                });
                builder.withDate(tmpToDate);
                builder.withRestrictNow(false);
                builder.withCalendarType(calendarHelper.getCalendarType());
                builder.withMultiLanguage(false);
                builder.build().show();
            }
        });

        searchButton = (Button) findViewById(R.id.content_report_range_date_search);
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each search sends the range currently held in fromDate and toDate.
                loadTransactions();
            }
        });

        int textColor = Splash.themeTextColor;

        //Activity Toolbar
        ImageView backImage = (ImageView) toolbar.findViewById(R.id.activity_transaction_list_toolbar_back_icon);
        backImage.setImageDrawable(ViewUtils.tintDrawable(backImage.getDrawable(), textColor));
        RippleView backRipple = (RippleView) toolbar.findViewById(R.id.activity_transaction_list_toolbar_back);
        backRipple.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        findViewById(R.id.activity_transaction_list_toolbar_parent).setBackgroundColor(Splash.themeBackgroundColor);
        TextView toolbarTitle = ((TextView) findViewById(R.id.activity_transaction_list_toolbar_title));
        toolbarTitle.setTextColor(Splash.themeTextColor);

        recyclerView = (RecyclerView) findViewById(R.id.activity_transaction_list_recycler);
        // The adapter is bound to the still-empty shared list before the first load fills it.
        adapter = new TransactionAdapter(this, transactions);
        recyclerView.setAdapter(adapter);

        LinearLayoutManager llm = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(llm);

        recyclerView.setItemAnimator(new DefaultItemAnimator());

        adapter.notifyDataSetChanged();

        // The first load runs with the default range, without waiting for a search click.
        loadTransactions();
    }

    /**
     * A new task is built on every call because an AsyncTask instance can only be executed once.
     */
    private void loadTransactions() {
        new LoadTransactionsTask().execute();
    }

    /**
     * The task publishes no progress. Its result is the parsed list, or null when the request or
     * the parsing fails.
     */
    private class LoadTransactionsTask extends AsyncTask<Void, ArrayList<TransactionObject>, ArrayList<TransactionObject>> {

        @Override
        protected ArrayList<TransactionObject> doInBackground(Void... params) {
            JSONObject jsonParam = new JSONObject();
            try {
                // The range is sent as the raw long timestamps, under the keys from_date and
                // to_date.
                jsonParam.put("from_date", fromDate);
                jsonParam.put("to_date", toDate);
            } catch (Exception e) {
            }
            // Create our connection to the API.
            OkHttpClient.Builder builder = new OkHttpClient().newBuilder();
            // The connection gets up to 20 seconds and the response read up to 60 seconds before
            // the call throws, which ends in the null result.
            builder.connectTimeout(20, TimeUnit.SECONDS);
            builder.readTimeout(60, TimeUnit.SECONDS);

            OkHttpClient client = builder.build();

            // Note that the MediaType specifies JSON data.
            MediaType JSON = MediaType.parse("application/json; charset=utf-8");
            RequestBody body = RequestBody.create(JSON, jsonParam.toString());
            // The URL is the base_url string resource formatted with this endpoint path.
            String serverUrl = getString(R.string.base_url, "transactionv2/transaction_detail");

            Request.Builder requestBuilder = new Request.Builder();
            requestBuilder.url(serverUrl);
            requestBuilder.post(body);

            // Splash.addRequestHeaders attaches the request headers, using the stored auth token.
            Splash.addRequestHeaders(TransactionListActivity.this, Splash.authToken, requestBuilder);
            Request request = requestBuilder.build();
            try {
                // We now send our packet off to the API and 'unwrap' the response.
                Response response = client.newCall(request).execute();
                // And now we convert it to a string.
                return parseTransactions(response.body().string());
            } catch (Exception e) {
                // Any exception, including a body that is not a JSON array, such as an error page,
                // ends up here. onPostExecute shows it as a retry message.
                return null;
            }
        }

        @Override
        protected void onPostExecute(ArrayList<TransactionObject> data) {
            // Search is enabled again on every outcome, after being disabled in onPreExecute.
            searchButton.setEnabled(true);

            // Null means the request or parsing failed. The recycler stays hidden and the message
            // text, made visible in onPreExecute, now shows the error.
            if (data == null) {
                progressBar.setVisibility(View.GONE);
                messageText.setText(getString(R.string.message_error_in_received_data_try_again));
                EventsManager.logEvent(TransactionListActivity.this, EventsManager.EventType.USER_TRANSACTION_LIST, EventsManager.EventResult.ERROR);
                return;
            }
            EventsManager.logEvent(TransactionListActivity.this, EventsManager.EventType.USER_TRANSACTION_LIST, EventsManager.EventResult.SUCCESS);
            // An empty array is logged as a success but shows "no record found". The old list
            // contents are left untouched and stay hidden, because onPreExecute hid the recycler.
            if (data.size() == 0) {
                progressBar.setVisibility(View.GONE);
                messageText.setText(getString(R.string.no_record_found));
            } else {
                // The shared list is cleared before copying so that results from a previous range
                // are not mixed in.
                transactions.clear();
                for (TransactionObject t : data) {
                    transactions.add(t);
                }

                progressBar.setVisibility(View.GONE);
                messageText.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
                adapter.notifyDataSetChanged();
                // Jumps back to the top so a new search always starts from the first item.
                recyclerView.scrollToPosition(0);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Hides the old results and shows a waiting message while the request runs.
            searchButton.setEnabled(false);
            recyclerView.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            messageText.setVisibility(View.VISIBLE);
            messageText.setText(getString(R.string.please_wait));
            EventsManager.logEvent(TransactionListActivity.this, EventsManager.EventType.USER_TRANSACTION_LIST, EventsManager.EventResult.REQUEST);
        }

        /**
         * Parses the body as a JSON array and throws if it is not one, or if an element is not an
         * object. Each field that is missing or of the wrong type falls back to a default (status
         * 0, id "0", description "", amount 0, pay time 0), so one bad field never drops a row.
         */
        private ArrayList<TransactionObject> parseTransactions(String data) throws JSONException {
            ArrayList<TransactionObject> transactions = new ArrayList<>();
            JSONArray root = new JSONArray(data);
            for (int i = 0; i < root.length(); i++) {
                JSONObject nRoot = root.getJSONObject(i);

                TransactionObject object = new TransactionObject();

                try {
                    object.setStatus(nRoot.getInt("status"));
                } catch (Exception e) {
                    object.setStatus(0);
                }

                try {
                    object.setId(nRoot.getString("id"));
                } catch (Exception e) {
                    object.setId("0");
                }

                try {
                    object.setDescription(nRoot.getString("description"));
                } catch (Exception e) {
                    object.setDescription("");
                }

                try {
                    object.setAmount(nRoot.getInt("amount"));
                } catch (Exception e) {
                    object.setAmount(0);
                }

                try {
                    // The server's creation_time is stored as the transaction's pay time.
                    object.setPayTime(nRoot.getInt("creation_time"));
                } catch (Exception e) {
                    object.setPayTime(0);
                }

                transactions.add(object);
            }
            // Reverses the server's order, so an array [a, b, c] is shown as c, b, a.
            Collections.reverse(transactions);

            return transactions;
        }
    }
}
