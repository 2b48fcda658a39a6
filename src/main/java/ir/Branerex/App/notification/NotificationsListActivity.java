/*
 * Shows the user's notifications in a RecyclerView whose adapter shares the notifications list
 * with this activity. onCreate themes the toolbar, wires the back and settings buttons and the row
 * clicks, then starts LoadNotificationsTask, which fetches the inbox in the background and fills
 * the shared list. Opening a row stores its position in openedPosition and starts the details
 * screen for a result. onActivityResult then puts the returned notification back at that position,
 * so the row redraws.
 */
package ir.Branerex.App.notification;

import android.content.Intent;
import android.os.AsyncTask;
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
import ir.Branerex.App.notification.list.NotificationAdapter;
import ir.Branerex.App.notification.object.NotificationDetails;
import ir.Branerex.App.ui.Splash;
import ir.Branerex.App.ui.ViewUtils;
import ir.Branerex.App.ui.global.BaseActivity;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The user's notifications inbox, newest first. A row opens its details, which hand back the
 * notification as read; the toolbar opens the topic settings.
 */
public class NotificationsListActivity extends BaseActivity {

    /**
     * Request codes that let onActivityResult tell the details screen's answer apart from the
     * settings screen's. Only DETAILS_REQUEST is acted on.
     */
    static final int DETAILS_REQUEST = 1, SETTINGS_REQUEST = 2;

    RecyclerView recyclerView;
    AVLoadingIndicatorView progressIndicator;
    TextView statusText;
    /**
     * The adapter holds this same list by reference, so it is changed in place with clear, addAll
     * and set. Assigning a new list would leave the adapter showing the old one.
     */
    ArrayList<NotificationDetails> notifications = new ArrayList<>();
    NotificationAdapter adapter;
    /**
     * The row whose details are open.
     */
    int openedPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notifications_list);

        Toolbar toolbar = (Toolbar) findViewById(R.id.activity_notifications_list_toolbar);
        setSupportActionBar(toolbar);

        ImageView backIcon = (ImageView) toolbar.findViewById(R.id.activity_notifications_list_toolbar_back_icon);
        // The icons, bar and title take the theme colours that Splash keeps in static fields, so
        // those fields must be set before this screen opens.
        backIcon.setImageDrawable(ViewUtils.tintDrawable(backIcon.getDrawable(), Splash.themeTextColor));
        ImageView settingsIcon = (ImageView) toolbar.findViewById(R.id.activity_notifications_list_toolbar_settings_icon);
        settingsIcon.setImageDrawable(ViewUtils.tintDrawable(settingsIcon.getDrawable(), Splash.themeTextColor));
        findViewById(R.id.activity_notifications_list_toolbar_parent).setBackgroundColor(Splash.themeBackgroundColor);
        ((TextView) findViewById(R.id.activity_notifications_list_toolbar_title)).setTextColor(Splash.themeTextColor);

        ((RippleView) toolbar.findViewById(R.id.activity_notifications_list_toolbar_back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        ((RippleView) toolbar.findViewById(R.id.activity_notifications_list_toolbar_settings)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The settings result comes back under SETTINGS_REQUEST, which onActivityResult
                // does not handle, so the inbox is not reloaded after the topics change.
                startActivityForResult(new Intent(NotificationsListActivity.this, NotificationSettingsActivity.class), SETTINGS_REQUEST);
            }
        });

        progressIndicator = (AVLoadingIndicatorView) findViewById(R.id.activity_notifications_list_progress);
        statusText = (TextView) findViewById(R.id.activity_notifications_list_text);
        recyclerView = (RecyclerView) findViewById(R.id.activity_notifications_list_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        adapter = new NotificationAdapter(this, notifications);
        adapter.setOnItemClickListener(new NotificationAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, NotificationDetails notification) {
                // The position is stored before the details screen starts, because the result
                // arrives later in onActivityResult without it.
                openedPosition = position;
                Intent intent = new Intent(NotificationsListActivity.this, NotificationDetailsActivity.class);
                // The notification travels as a Serializable extra under "notificationItem".
                // onActivityResult reads the reply under the same key, so both sides must use the
                // same name.
                intent.putExtra("notificationItem", notification);
                startActivityForResult(intent, DETAILS_REQUEST);
            }
        });
        recyclerView.setAdapter(adapter);

        // Started last, once the views and adapter are set up, because onPreExecute and
        // onPostExecute use the views found above.
        new LoadNotificationsTask().execute();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // If the details screen closes without RESULT_OK, or returns no data, the row stays as it
        // was.
        if (requestCode == DETAILS_REQUEST && resultCode == RESULT_OK && data != null) {
            NotificationDetails item = (NotificationDetails) data.getSerializableExtra("notificationItem");
            // The bounds check keeps set from throwing if the list holds fewer items than when the
            // row was opened. The returned object replaces the old entry rather than updating it.
            if (item != null && openedPosition < notifications.size()) {
                notifications.set(openedPosition, item);
                adapter.notifyItemChanged(openedPosition);
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Called after super.onBackPressed, so the slide animation applies to the screen that is
        // finishing.
        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
    }

    /**
     * Reads the inbox (notifications): an array of {"id", "title", "date" (seconds), "subtitle",
     * "notify_type", "is_read"}. Null marks a failure.
     */
    private class LoadNotificationsTask extends AsyncTask<Void, Void, ArrayList<NotificationDetails>> {

        @Override
        protected void onPreExecute() {
            // While loading, the list is hidden and the wait text is shown. onPostExecute reverses
            // this only when rows arrive.
            recyclerView.setVisibility(View.GONE);
            progressIndicator.setVisibility(View.VISIBLE);
            statusText.setVisibility(View.VISIBLE);
            statusText.setText(getString(R.string.please_wait));
        }

        @Override
        protected ArrayList<NotificationDetails> doInBackground(Void... params) {
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            builder.connectTimeout(15, TimeUnit.SECONDS);
            builder.readTimeout(70, TimeUnit.SECONDS);
            Request.Builder requestBuilder = new Request.Builder()
                    .url(getString(R.string.base_url, "notifications"))
                    .get();
            // Uses the token that Splash holds in a static field, read here on the background
            // thread.
            Splash.addRequestHeaders(NotificationsListActivity.this, Splash.authToken, requestBuilder);
            try {
                // Any reply whose body is not a JSON array, an error page included, throws and
                // gives null.
                Response response = builder.build().newCall(requestBuilder.build()).execute();
                JSONArray array = new JSONArray(response.body().string());
                ArrayList<NotificationDetails> list = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    JSONObject item = array.getJSONObject(i);
                    // getString and the other typed getters throw on a missing key, so one
                    // incomplete item fails the whole load instead of being skipped.
                    NotificationDetails notification = new NotificationDetails(item.getString("id"));
                    notification.setTitle(item.getString("title"));
                    // Stored in seconds, the unit NotificationDetails.getDate formats.
                    notification.setDateTimeStamp(item.getLong("date"));
                    notification.setSubtitle(item.getString("subtitle"));
                    notification.setTopic(item.getString("notify_type"));
                    notification.setRead(item.getBoolean("is_read"));
                    list.add(notification);
                }
                return list;
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(ArrayList<NotificationDetails> result) {
            progressIndicator.setVisibility(View.GONE);
            // Null means the request or the parse failed, and empty means there are no items. In
            // both cases the list stays hidden and the status text stays visible with a different
            // message.
            if (result == null || result.isEmpty()) {
                statusText.setText(getString(result == null ? R.string.message_error_while_sending_request_try_again : R.string.no_record_found));
                return;
            }
            statusText.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            notifications.clear();
            notifications.addAll(result);
            adapter.notifyDataSetChanged();
        }
    }
}
