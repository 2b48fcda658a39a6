/*
 * Checks the order list, ticket dialog, refund flow and transaction list against orders put
 * straight into the test server's store for a fresh user. book adds an order with a chosen
 * creation time and returns its id. openOrders opens one service's list, confirms the date
 * picker's default day and searches, so only orders created in that window should appear. Rows are
 * read after forcing layout of a tall RecyclerView, and dialogs are driven through ShadowDialog.
 * Every step waits with TestServer.waitUntil because server calls finish asynchronously.
 */
package ir.Branerex.App.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;

import bookingserver.Store;
import ir.Branerex.App.R;
import ir.Branerex.App.TestServer;
import ir.Branerex.App.ui.Splash;
import ir.Branerex.App.ui.global.BaseActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class OrdersTest {

    /**
     * Recreated for each test by logIn, so orders from one test belong to a different user than
     * those of another.
     */
    private Store store;
    private Store.User user;
    /** Today at 03:00, inside the range from today's start to today at 06:00. */
    private long today3am;

    @Before
    public void logIn() throws Exception {
        // The app's calendars read the emulated clock, which starts at 1970.
        store = TestServer.get().store();
        // Built from nanoTime modulo 10,000,000, so each test registers a different user in the
        // shared store.
        String name = "0935" + System.nanoTime() % 10000000;
        user = store.addUser(name, "pw123", "Reza", "Karimi");
        // Logs the app's session in as the new user, so the lists show this user's orders.
        TestServer.logIn(name, "pw123");
        // Only the hour and minute are set. The date, seconds and milliseconds come from the
        // current clock, so the value falls within today's 03:00 minute.
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 3);
        c.set(Calendar.MINUTE, 0);
        today3am = c.getTimeInMillis();
    }

    @Test
    public void anOrderShowsInTheListOfItsKindAndRangeOnly() throws Exception {
        String inRange = book("insurance", insurance(), today3am);
        // Exactly one day (86,400,000 ms) earlier, so it lies before the searched range.
        String dayBefore = book("insurance", insurance(), today3am - 24 * 3600 * 1000L);
        // Created at the same time but of another kind, so it must not show in the insurance list.
        String otherKind = book("hotel", new JsonObject(), today3am);

        OrdersListActivity activity = openOrders(Splash.AppType.TRAVEL_INSURANCE);

        // Insurance rows carry their id in a different view than flight rows, which use
        // activity_order_list_recycler_order_id.
        List<String> ids = column(activity, R.id.activity_order_list_simple_order_id);
        assertTrue(ids.contains(inRange));
        assertFalse(ids.contains(dayBefore));
        assertFalse(ids.contains(otherKind));
    }

    @Test
    public void showingAPaidFlightOrderShowsItsTicket() throws Exception {
        String id = book("flight", flight(), today3am);
        // Only a paid order is expected to show a ticket in the dialog.
        store.markPaid(id);

        OrdersListActivity activity = openOrders(Splash.AppType.FLIGHT);
        // This is the only flight order in range, so it is row 0.
        row(activity, 0).findViewById(R.id.activity_order_list_recycler_content_show).performClick();

        // Waits for the status view too, since the dialog can appear before its content is filled.
        TestServer.waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.payment_dialog_status) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.payment_dialog_paid), ((TextView) dialog.findViewById(R.id.payment_dialog_status)).getText().toString());
        // The ticket text is expected to carry "T" followed by the order id.
        assertEquals(activity.getString(R.string.payment_dialog_ticket, "T" + id), ((TextView) dialog.findViewById(R.id.payment_dialog_ticket)).getText().toString());
    }

    @Test
    public void anOrderWhoseTicketInfoIsRefusedShowsNoOtherOrdersTicket() throws Exception {
        String first = book("flight", flight(), today3am);
        // Both orders share a creation time, so their row order is not fixed and rows are found by
        // the index of each id.
        String second = book("flight", flight(), today3am);
        store.markPaid(first);
        store.markPaid(second);
        OrdersListActivity activity = openOrders(Splash.AppType.FLIGHT);
        List<String> ids = column(activity, R.id.activity_order_list_recycler_order_id);
        row(activity, ids.indexOf(first)).findViewById(R.id.activity_order_list_recycler_content_show).performClick();
        TestServer.waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.payment_dialog_ticket) != null);
        // Dismissed so that the dialog for the second order can be told apart as the next one
        // shown.
        ShadowDialog.getLatestDialog().dismiss();

        // From now on the server refuses the second order's ticket info.
        store.order(second).addProperty("user_id", -1);
        row(activity, ids.indexOf(second)).findViewById(R.id.activity_order_list_recycler_content_show).performClick();
        // The wait also ends if a ticket view appears, so wrongly showing a ticket fails the
        // assertion below instead of timing out.
        TestServer.waitUntil(() -> ShadowDialog.getLatestDialog().isShowing() && (ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message_text) != null
                || ShadowDialog.getLatestDialog().findViewById(R.id.payment_dialog_ticket) != null));
        assertEquals(activity.getString(R.string.message_error_in_received_data_try_again),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message_text)).getText().toString());
    }

    @Test
    public void refundingAPaidFlightOrderThatLeavesLaterTodayRefundsItLessThePenalty() throws Exception {
        // The flight leaves in five minutes: its trip day has begun, its departure has not.
        Calendar departure = Calendar.getInstance();
        // The departure time is five minutes from the current clock.
        departure.add(Calendar.MINUTE, 5);
        JsonObject flight = flight();
        // The departure is written as HHmm, e.g. 14:35 becomes "1435".
        flight.addProperty("depart", String.format("%02d%02d", departure.get(Calendar.HOUR_OF_DAY), departure.get(Calendar.MINUTE)));
        // Resets the clock to midnight of the departure day. Milliseconds are not reset, but
        // dividing by 1000 drops them, so trip_date is that midnight in seconds.
        departure.set(Calendar.HOUR_OF_DAY, 0);
        departure.set(Calendar.MINUTE, 0);
        departure.set(Calendar.SECOND, 0);
        flight.addProperty("trip_date", departure.getTimeInMillis() / 1000);
        // Created at 03:00 today, so the order falls inside the searched range.
        String id = book("flight", flight, today3am);
        store.markPaid(id);

        OrdersListActivity activity = openOrders(Splash.AppType.FLIGHT);
        // Before cancelling, the order must show as issued.
        assertEquals(activity.getString(R.string.status_issued), column(activity, R.id.activity_order_list_recycler_content_status).get(0));

        row(activity, 0).findViewById(R.id.activity_order_list_recycler_content_cancel).performClick();
        // The cancel flow is expected to ask for two confirmations and then show a message, in
        // that order. Each click waits for its own dialog.
        click(R.id.dialog_yesno_accept);
        click(R.id.dialog_yesno_accept);
        click(R.id.dialog_message_ok);

        // The search button being enabled and the list visible again mark that the list has
        // reloaded after the refund.
        TestServer.waitUntil(() -> activity.searchButton.isEnabled() && activity.recyclerView.getVisibility() == View.VISIBLE);
        assertEquals(activity.getString(R.string.status_refunded), column(activity, R.id.activity_order_list_recycler_content_status).get(0));
        assertTrue(store.order(id).get("refunded").getAsBoolean());
        // The expected refund is 70% of the 12,000,000 price, so 12,000,000 × 70 / 100 =
        // 8,400,000.
        assertEquals(12000000 * 70 / 100, store.order(id).get("refund_amount").getAsLong());
    }

    @Test
    public void transactionsOfTheRangeAreListed() throws Exception {
        // No range is picked for transactions, so the screen's default range must include now and
        // exclude 20 days ago (1,728,000,000 ms earlier).
        String recent = book("hotel", new JsonObject(), System.currentTimeMillis());
        String old = book("hotel", new JsonObject(), System.currentTimeMillis() - 20 * 24 * 3600 * 1000L);
        store.markPaid(recent);
        store.markPaid(old);

        TransactionListActivity activity = Robolectric.buildActivity(TransactionListActivity.class).setup().get();
        TestServer.waitUntil(() -> activity.recyclerView.getVisibility() == View.VISIBLE);

        List<String> ids = column(activity, R.id.activity_transaction_list_recycler_transaction_id);
        // Transaction ids are expected to carry the order id behind a "P".
        assertTrue(ids.contains("P" + recent));
        assertFalse(ids.contains("P" + old));
    }

    private String book(String kind, JsonObject order, long creationTime) {
        // The id is read from the passed object, so this relies on addOrder writing the id into
        // it. creation_time is set on the object addOrder returns.
        store.addOrder(kind, user, order).addProperty("creation_time", creationTime);
        return order.get("id").getAsString();
    }

    private static JsonObject flight() {
        JsonObject flight = new JsonObject();
        for (String[] kv : new String[][]{{"source", "THR"}, {"destination", "MHD"}, {"scope", "local"}, {"company_code", "IR"},
                {"vehicle_code", "452"}, {"ptrip_date", ""}, {"depart", "0930"}, {"ticket", "XK52"}})
            flight.addProperty(kv[0], kv[1]);
        // Ten days ahead, in seconds: now/1000 + 864,000.
        flight.addProperty("trip_date", System.currentTimeMillis() / 1000 + 10 * 24 * 3600);
        // This price is the base of the refund check.
        flight.addProperty("price", 12000000);
        return flight;
    }

    private static JsonObject insurance() {
        JsonObject order = new JsonObject();
        for (String[] kv : new String[][]{{"title", "Basic"}, {"destination", "TR"}, {"first_name", "Reza"}, {"last_name", "Karimi"}, {"price", "950000"}})
            order.addProperty(kv[0], kv[1]);
        return order;
    }

    /** Opens the list of a kind, picks today as the start day (so the range is today until 06:00) and searches. */
    private OrdersListActivity openOrders(Splash.AppType type) throws Exception {
        // The service is passed by its ordinal as an int extra.
        Intent intent = new Intent().putExtra(OrdersListActivity.orderTypeExtra, type.ordinal());
        OrdersListActivity activity = Robolectric.buildActivity(OrdersListActivity.class, intent).setup().get();
        TestServer.waitUntil(() -> activity.searchButton.isEnabled());

        activity.startDateView.performClick();
        // The picker is looked up by the fragment tag the screen gives it.
        TestServer.waitUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("tagSlideDateDialogFragment") != null);
        DialogFragment picker = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("tagSlideDateDialogFragment");
        // OK is pressed without changing anything, so the picker's preset day, today, becomes the
        // start day.
        picker.getDialog().findViewById(R.id.okButton).performClick();

        activity.searchButton.performClick();
        TestServer.waitUntil(() -> activity.searchButton.isEnabled() && activity.recyclerView.getVisibility() == View.VISIBLE);
        return activity;
    }

    private static void click(int id) throws Exception {
        // Requires a showing dialog that contains the view, so a click never lands on a dialog
        // that has already been replaced.
        TestServer.waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(id) != null);
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
    }

    private static View row(BaseActivity activity, int position) {
        return laidOut(activity).findViewHolderForAdapterPosition(position).itemView;
    }

    private static RecyclerView laidOut(BaseActivity activity) {
        // Transaction and order lists use different RecyclerView ids, so the id is chosen by the
        // activity's type.
        RecyclerView recycler = activity.findViewById(activity instanceof TransactionListActivity ?
                R.id.activity_transaction_list_recycler : R.id.activity_order_list_recycler);
        // The exact 1080 by 20000 size lets every row be bound, which column and row rely on to
        // find a holder at each position.
        recycler.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        recycler.layout(0, 0, 1080, 20000);
        return recycler;
    }

    /** The texts of one view in every row of the list. */
    private static List<String> column(BaseActivity activity, int id) {
        RecyclerView recycler = laidOut(activity);
        List<String> texts = new ArrayList<>();
        // Depends on the tall layout so that findViewHolderForAdapterPosition finds a holder for
        // every item.
        for (int i = 0; i < recycler.getAdapter().getItemCount(); i++)
            texts.add(((TextView) recycler.findViewHolderForAdapterPosition(i).itemView.findViewById(id)).getText().toString());
        return texts;
    }
}
