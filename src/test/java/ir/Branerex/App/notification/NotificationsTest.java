/*
 * Drives the notification inbox, details and topic settings screens against the test server as a
 * freshly registered user. Before each test, logIn adds a user to the store, logs in through it,
 * and keeps the "JWT "-prefixed token both in the field (for the test's own HTTP calls) and in
 * Splash.authToken. Screens are chained by reading the intent a click started from the Robolectric
 * shadow and building the next activity from it. laidOut forces a layout so that view holders
 * exist to click. Effects on the server are checked by querying the topics endpoint directly.
 */
package ir.Branerex.App.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import bookingserver.Store;
import ir.Branerex.App.R;
import ir.Branerex.App.TestServer;
import ir.Branerex.App.flight.object.City;
import ir.Branerex.App.flight.ui.FlightMainActivity;
import ir.Branerex.App.flight.ui.FlightSearch;
import ir.Branerex.App.notification.object.TopicInfo;
import ir.Branerex.App.tour.ui.TourMainActivity;
import ir.Branerex.App.ui.Splash;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {

    /**
     * The full Authorization header value, including the "JWT " prefix, reused for direct requests
     * to the server.
     */
    private String token;

    @Before
    public void logIn() throws Exception {
        Store store = TestServer.get().store();
        // A phone-like name built from nanoTime modulo 10,000,000, so each test adds a different
        // user to the shared store. For example, a remainder of 1234567 gives "0936" followed by
        // those digits.
        String name = "0936" + System.nanoTime() % 10000000;
        store.addUser(name, "pw123", "Mina", "Rahimi");
        token = "JWT " + store.login(name, "pw123");
        Splash.authToken = token;
    }

    @Test
    public void inboxListsTheServersNotificationsAndOpensOneById() throws Exception {
        NotificationsListActivity inbox = Robolectric.buildActivity(NotificationsListActivity.class).setup().get();
        // The wait ends only once the server's notifications have loaded, and exactly three are
        // expected.
        TestServer.waitUntil(() -> inbox.notifications.size() == 3);
        RecyclerView list = laidOut(inbox.recyclerView);
        assertEquals("Service update", text(list.findViewHolderForAdapterPosition(0).itemView, R.id.activity_notifications_list_recycler_content_title));

        // Clicking the second row only records the started intent. The details activity is then
        // built by hand from that intent.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent opened = shadowOf(inbox).getNextStartedActivity();
        NotificationDetailsActivity details = Robolectric.buildActivity(NotificationDetailsActivity.class, opened).setup().get();
        // The content layout turning visible marks that the details have finished loading.
        TestServer.waitUntil(() -> details.contentLayout.getVisibility() == View.VISIBLE);
        assertEquals("Night train to Mashhad", text(details.getWindow().getDecorView(), R.id.activity_notifications_details_title));
        // The sub-title view must be hidden for this notification.
        assertEquals(View.GONE, details.findViewById(R.id.activity_notifications_details_sub_title_view).getVisibility());
    }

    @Test
    public void aTopicAddedInTheSettingsReachesTheServer() throws Exception {
        NotificationsListActivity inbox = Robolectric.buildActivity(NotificationsListActivity.class).setup().get();
        inbox.findViewById(R.id.activity_notifications_list_toolbar_settings).performClick();
        NotificationSettingsActivity settings = Robolectric.buildActivity(NotificationSettingsActivity.class,
                shadowOf(inbox).getNextStartedActivity()).setup().get();
        RecyclerView topics = laidOut(settings.recyclerView);

        // The add button of group row 0 is expected to insert a new topic row at position 1, which
        // pick then uses. The list is laid out again so that row gets a holder.
        topics.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.notifications_topic_group_add).performClick();
        laidOut(topics);
        pick(settings, topics, R.id.notifications_topic_item_source, "THR", "Tehran");
        pick(settings, topics, R.id.notifications_topic_item_destination, "MHD", "Mashhad");
        // The toolbar OK button sends the edited topics to the server.
        settings.findViewById(R.id.activity_notifications_settings_toolbar_ok).performClick();

        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder().url("http://127.0.0.1:8765/api/notifications/topics").header("Authorization", token).build();
        String[] answer = {""};
        // Polls the topics endpoint until the new destination appears. Any failed call counts as
        // an empty answer, so polling simply retries.
        TestServer.waitUntil(() -> {
            try {
                answer[0] = client.newCall(request).execute().body().string();
            } catch (Exception e) {
                answer[0] = "";
            }
            return answer[0].contains("MHD");
        });
        // The response is passed as the failure message so it is visible when the check fails. The
        // fragment fixes the field order and expects type FLIGHT_LOCAL for a flight topic.
        assertTrue(answer[0], answer[0].contains("\"type\":\"FLIGHT_LOCAL\",\"source_id\":\"THR\",\"source_name\":\"Tehran\",\"destination_id\":\"MHD\""));
    }

    @Test
    public void aCityPickedWhileTheSettingsAreRecreatedFillsTheRowThatAskedForIt() throws Exception {
        // Seeds one TOUR topic on the server before the settings screen opens. The response is
        // closed to release the connection.
        new OkHttpClient().newCall(new Request.Builder().url("http://127.0.0.1:8765/api/notifications/topics").header("Authorization", token)
                .post(RequestBody.create(MediaType.parse("application/json"), "{\"topics\":[{\"type\":\"TOUR\",\"source_id\":\"1\","
                        + "\"source_name\":\"Tehran\",\"destination_id\":\"2\",\"destination_name\":\"Mashhad\"}]}")).build()).execute().close();
        ActivityController<NotificationSettingsActivity> controller = Robolectric.buildActivity(NotificationSettingsActivity.class).setup();
        // Eight adapter items are expected once the seeded topic loads, and the test treats
        // position 7 as the seeded tour row.
        TestServer.waitUntil(() -> controller.get().adapter.getItemCount() == 8);
        // Tapping the source side starts a city request for that row.
        laidOut(controller.get().recyclerView).findViewHolderForAdapterPosition(7).itemView.findViewById(R.id.notifications_topic_item_source).performClick();

        // recreate() replaces the activity instance, so the result below reaches a new instance,
        // not the one that made the request.
        controller.recreate();
        City city = new City();
        city.setId("4");
        city.setName("Shiraz");
        // The request code is the TOUR type's ordinal. The new instance must still route the city
        // into row 7.
        controller.get().onActivityResult(TopicInfo.TopicType.TOUR.ordinal(), Activity.RESULT_OK, new Intent().putExtra(TourMainActivity.EXTRA_SELECTED_CITY, city));
        View row = laidOut(controller.get().recyclerView).findViewHolderForAdapterPosition(7).itemView;
        assertEquals("Shiraz", text(row, R.id.notifications_topic_item_source));
        // Only the side that asked may change; the destination keeps its seeded name.
        assertEquals("Mashhad", text(row, R.id.notifications_topic_item_destination));
    }

    /** Taps a side of the new topic row and answers the flight city search it starts with a city. */
    private static void pick(Activity settings, RecyclerView topics, int button, String id, String name) {
        // Position 1 is the row that the group's add button inserted.
        topics.findViewHolderForAdapterPosition(1).itemView.findViewById(button).performClick();
        ShadowActivity.IntentForResult search = shadowOf(settings).getNextStartedActivityForResult();
        // Both sides of a flight topic must open FlightSearch.
        assertEquals(FlightSearch.class.getName(), search.intent.getComponent().getClassName());
        City city = new City();
        city.setId(id);
        city.setName(name);
        // Delivers the result to the activity as a reply to that exact started intent, carrying
        // the city under the flight screen's key.
        shadowOf(settings).receiveResult(search.intent, Activity.RESULT_OK, new Intent().putExtra(FlightMainActivity.selectedCityKey, city));
        laidOut(topics);
    }

    private static RecyclerView laidOut(RecyclerView recycler) {
        // A 1080 by 20000 exact size makes every row fit, so all rows are bound, not only those on
        // a normal screen.
        recycler.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        recycler.layout(0, 0, 1080, 20000);
        return recycler;
    }

    private static String text(View root, int id) {
        // Assumes the view with that id is a TextView.
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
