/*
 * Shows one notification, starting from the copy passed in the "notificationItem" extra. The
 * header is drawn from that copy at once. LoadDetailsTask then fetches the full record, swaps the
 * loading layout for the content layout, renders the HTML body and marks the record read in the
 * database. The shared notification field is replaced by the fetched record and is returned to the
 * caller on back. Because showHeader always starts a fetch, onCreate must bind the loading and
 * content views before calling it.
 */
package ir.Branerex.App.notification;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.andexert.library.RippleView;
import com.wang.avi.AVLoadingIndicatorView;

import ir.Branerex.App.R;
import ir.Branerex.App.database.CityDatabase;
import ir.Branerex.App.notification.object.EventsManager;
import ir.Branerex.App.notification.object.NotificationDetails;
import ir.Branerex.App.ui.Splash;
import ir.Branerex.App.ui.ViewUtils;
import ir.Branerex.App.ui.component.LifecycleTask;
import ir.Branerex.App.ui.component.date.MBDateTool;
import ir.Branerex.App.ui.global.BaseActivity;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("WeakerAccess")
public class NotificationDetailsActivity extends BaseActivity {

    /**
     * Begins as the intent's copy and is replaced by the server's record on a successful load;
     * when it is null, showHeader and showBody return without doing anything.
     */
    NotificationDetails notification;

    ViewGroup loadingLayout;
    AVLoadingIndicatorView loadingProgress;
    TextView loadingText;
    ViewGroup contentLayout;

    /**
     * The auth token is read from Splash when the load starts, not when the task runs.
     */
    private void loadDetails(String id) {
        new LoadDetailsTask(this, id, Splash.authToken).execute();
    }

    private void showBody() {
        if (notification == null)
            return;

        findViewById(R.id.activity_notifications_details_sub_title_ver_bar).setBackgroundColor(Splash.themeBackgroundColor);

        ((TextView) findViewById(R.id.activity_notifications_details_sub_title)).setText(notification.getSubtitle());

        // A subtitle that is null or only whitespace, such as "  ", hides the whole subtitle view.
        if (notification.getSubtitle() != null && !TextUtils.isEmpty(notification.getSubtitle().trim())) {
            findViewById(R.id.activity_notifications_details_sub_title_view).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.activity_notifications_details_sub_title_view).setVisibility(View.GONE);
        }

        // Any exception is swallowed; for example, a null body throws on the first replace, which
        // leaves the WebView blank.
        try {
            WebView webView = (WebView) findViewById(R.id.activity_notifications_details_webview);
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            // With JavaScript off, scripts in the server's HTML do not run.
            webView.getSettings().setJavaScriptEnabled(false);
            webView.getSettings().setDefaultTextEncodingName("utf-8");
            webView.getSettings().setLoadsImagesAutomatically(true);
            // Decode escaped HTML entities before rendering, &amp; last so that it is decoded once
            String bodyString = notification.getBody().replace("&lt;", "<");
            bodyString = bodyString.replace("&gt;", ">");
            bodyString = bodyString.replace("&quot;", "\"");
            bodyString = bodyString.replace("&apos;", "\'");
            // &nbsp; is mapped to U+200C, a zero-width non-joiner, not to a space character.
            bodyString = bodyString.replace("&nbsp;", "\u200C");
            // With this order, "&amp;lt;" becomes "&lt;" in the page, which the WebView shows as a
            // literal "<" instead of opening a tag.
            bodyString = bodyString.replace("&amp;", "&");
            // Inside the format string "%%" yields a literal "%", so the CSS gets "max-width:
            // 100%"; the body goes in through "%s". The font is loaded from the app's assets, and
            // the body is laid out right to left and justified.
            webView.loadDataWithBaseURL(null, String.format(Locale.ENGLISH,
                    "<html><head><style>img{display: inline; height: auto; max-width: 100%%;} @font-face {font-family: \"CustomFont\"; src: url(\"file:///android_asset/IRANSans.ttf\");} body{font-family: \"CustomFont\"; text-align:justify; direction: rtl; text-align-last: right; -ms-text-align-last: right;} </style></head><body>%s</body></html>",
                    bodyString), "text/html", "utf-8", "");
        } catch (Exception ignored) {

        }
    }

    private void showHeader() {
        if (notification == null)
            return;

        ((TextView) findViewById(R.id.activity_notifications_details_title)).setText(notification.getTitle());
        ((TextView) findViewById(R.id.activity_notifications_details_date)).setText(notification.getDate(new MBDateTool()));

        TextView topicTextView = (TextView) findViewById(R.id.activity_notifications_details_topic);
        topicTextView.setBackground(ViewUtils.getBackgroundDrawable(this));
        topicTextView.setTextColor(Splash.buttonsTextColor);
        topicTextView.setText(notification.getOfficialTopicType(this));
        // The topic badge is shown only when the topic text is non-empty.
        topicTextView.setVisibility(topicTextView.getText().toString().isEmpty() ? View.GONE : View.VISIBLE);

        // Every header refresh, from onCreate or onNewIntent, starts a new detail request.
        loadDetails(notification.getId());
    }

    /**
     * Runs only after a successful load, so the record that is flagged and written to the database
     * is the fetched one. The write happens in the task's background callback.
     */
    private void markRead() {
        new LifecycleTask(new LifecycleTask.Listener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onBackground() {
                notification.setRead(true);
                CityDatabase database = new CityDatabase(NotificationDetailsActivity.this);
                database.updateNotification(notification);
            }

            @Override
            public void onFinish() {

            }
        }).execute();
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        // Hands back the current record under the same key it arrived with, so the caller receives
        // the fetched copy with its read flag set.
        intent.putExtra("notificationItem", notification);
        setResult(RESULT_OK, intent);
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notifications_details);
        // This is null if the extra is missing; showHeader then shows nothing and no fetch starts.
        notification = (NotificationDetails) getIntent().getSerializableExtra("notificationItem");

        Toolbar toolbar = (Toolbar) findViewById(R.id.activity_notifications_details_toolbar);
        setSupportActionBar(toolbar);

        int textColor = Splash.themeTextColor;
        ImageView backIcon = (ImageView) toolbar.findViewById(R.id.activity_notifications_details_toolbar_back_icon);
        backIcon.setImageDrawable(ViewUtils.tintDrawable(backIcon.getDrawable(), textColor));

        findViewById(R.id.activity_notifications_details_toolbar_parent).setBackgroundColor(Splash.themeBackgroundColor);
        ((TextView) findViewById(R.id.activity_notifications_details_toolbar_title)).setTextColor(Splash.themeTextColor);
        RippleView backView = (RippleView) toolbar.findViewById(R.id.activity_notifications_details_toolbar_back);

        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        loadingLayout = (ViewGroup) findViewById(R.id.activity_notifications_details_loading_layout);
        loadingText = (TextView) findViewById(R.id.activity_notifications_details_loading_text);
        loadingProgress = (AVLoadingIndicatorView) findViewById(R.id.activity_notifications_details_loading_progress);

        // The loading and content views must be bound before showHeader, because the task's
        // onPreExecute uses them right away.
        contentLayout = (ViewGroup) findViewById(R.id.activity_notifications_details_layout);

        showHeader();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // The current notification is replaced only when the new intent carries a non-null item.
        // That item is saved to the database and the header is refreshed, which also reloads the
        // details.
        if (intent.getExtras() != null) {
            NotificationDetails notificationItem = (NotificationDetails) intent.getSerializableExtra("notificationItem");
            if (notificationItem != null) {
                this.notification = notificationItem;
                CityDatabase database = new CityDatabase(this);
                database.saveNotification(this.notification);
                showHeader();
            }
        }
    }

    /**
     * As an inner class, the task reaches the activity's views and fields directly from
     * onPreExecute and onPostExecute.
     */
    public class LoadDetailsTask extends AsyncTask<Void, NotificationDetails, NotificationDetails> {
        private Context context;
        private String authToken;

        protected String notificationId;

        public LoadDetailsTask(Context context, String id, String authToken) {
            this.context = context;
            this.notificationId = id;
            this.authToken = authToken;
        }

        /**
         * Malformed JSON throws out of this method, while a missing or mistyped field returns
         * null; doInBackground turns both cases into a null result. "date" must parse as a long
         * timestamp.
         */
        public NotificationDetails parseDetails(String data) throws JSONException {
            JSONObject jsonResult = new JSONObject(data);

            try {
                NotificationDetails notification = new NotificationDetails(jsonResult.getString("id"));
                notification.setTitle(jsonResult.getString("title"));
                notification.setDateTimeStamp(jsonResult.getLong("date"));
                notification.setSubtitle(jsonResult.getString("subtitle"));
                notification.setBody(jsonResult.getString("html_body"));
                notification.setTopic(jsonResult.getString("notify_type"));
                return notification;
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        protected NotificationDetails doInBackground(Void... params) {
            OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
            // The connect timeout is 15 seconds and the read timeout is 70 seconds.
            clientBuilder.connectTimeout(15, TimeUnit.SECONDS);
            clientBuilder.readTimeout(70, TimeUnit.SECONDS);

            OkHttpClient client = clientBuilder.build();

            // The path "notification/<id>" is passed as the format argument of the base_url
            // string, so id "42" gives "notification/42".
            String url = context.getString(R.string.base_url, "notification/" + notificationId);

            Request.Builder requestBuilder = new Request.Builder()
                    .url(url)
                    .get();

            Splash.addRequestHeaders(context, authToken, requestBuilder);

            Request request = requestBuilder.build();

            Response response;
            try {
                response = client.newCall(request).execute();
                // Only status 200 counts as success. Reading the body with string() also closes
                // it, and other status codes close the response explicitly.
                if (response.code() == 200) {
                    EventsManager.logEvent(NotificationDetailsActivity.this, EventsManager.EventType.NOTIFICATION_DETAILS, EventsManager.EventResult.SUCCESS);
                    return parseDetails(response.body().string());
                } else {
                    EventsManager.logEvent(NotificationDetailsActivity.this, EventsManager.EventType.NOTIFICATION_DETAILS, EventsManager.EventResult.ERROR);
                    response.close();
                    return null;
                }

            } catch (Exception ignored) {
                EventsManager.logEvent(NotificationDetailsActivity.this, EventsManager.EventType.NOTIFICATION_DETAILS, EventsManager.EventResult.ERROR);
                return null;
            }
        }

        @Override
        protected void onPostExecute(NotificationDetails result) {
            // On failure the loading layout stays visible with the not-found message, and only the
            // spinner is hidden.
            if (result == null) {
                loadingText.setText(getString(R.string.message_no_notification_found));
                loadingProgress.setVisibility(View.GONE);
            } else {
                loadingLayout.setVisibility(View.GONE);
                contentLayout.setVisibility(View.VISIBLE);

                // Replaces the shared field before showBody and markRead, so both use the fetched
                // record.
                notification = result;
                showBody();

                markRead();
            }
        }

        @Override
        protected void onPreExecute() {
            // Resets the screen to the loading state so that a repeat load from onNewIntent shows
            // the spinner again. REQUEST is logged here, and SUCCESS or ERROR is logged later.
            loadingLayout.setVisibility(View.VISIBLE);
            loadingText.setVisibility(View.VISIBLE);
            loadingText.setText(getString(R.string.message_search_notification_details));
            loadingProgress.setVisibility(View.VISIBLE);
            contentLayout.setVisibility(View.GONE);

            EventsManager.logEvent(NotificationDetailsActivity.this, EventsManager.EventType.NOTIFICATION_DETAILS, EventsManager.EventResult.REQUEST);
        }
    }

}
