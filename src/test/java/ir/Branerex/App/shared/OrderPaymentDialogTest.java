/*
 * Shows OrderPaymentDialog for orders put straight into the test server's store and reads its
 * status, amount and action texts. showFor records each callback in calls and waits for exactly
 * two new entries, a start followed by a result, before returning the latest dialog. Because calls
 * persists across showFor calls within a test, the wait counts from its size beforehand.
 */
package ir.Branerex.App.shared;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import com.google.gson.JsonObject;

import bookingserver.Store;
import ir.Branerex.App.R;
import ir.Branerex.App.TestServer;
import ir.Branerex.App.ui.OrderPaymentDialog;
import ir.Branerex.App.ui.Splash;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class OrderPaymentDialogTest {

    private final List<String> calls = new ArrayList<>();

    @Test
    public void dialogReportsUnpaidUntilTheOrderIsPaid() throws Exception {
        Store store = TestServer.get().store();
        TestServer.logIn("09121234567", "secret1");
        JsonObject booked = new JsonObject();
        booked.addProperty("price", 1250000);
        // The price must appear with grouping commas and the IRR suffix, as "1,250,000 IRR".
        String orderId = store.addOrder("hotel", store.user("09121234567"), booked).get("id").getAsString();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        Dialog dialog = showFor(activity, orderId);
        assertEquals(activity.getString(R.string.payment_dialog_unpaid), text(dialog, R.id.payment_dialog_status));
        assertTrue(text(dialog, R.id.payment_dialog_amount).contains("1,250,000 IRR"));
        assertEquals(activity.getString(R.string.payment_dialog_pay), text(dialog, R.id.payment_dialog_action));

        store.markPaid(orderId);
        dialog = showFor(activity, orderId);
        assertEquals(activity.getString(R.string.payment_dialog_paid), text(dialog, R.id.payment_dialog_status));
        // Each showing logs start and then its result: false while unpaid, true after markPaid.
        assertEquals("[start, false, start, true]", calls.toString());
    }

    @Test
    public void anotherUsersOrderIsRefused() throws Exception {
        Store store = TestServer.get().store();
        // The order belongs to the "guest" user, but the session logs in as someone else, so the
        // dialog must report that there is no such order.
        String orderId = store.addOrder("hotel", store.user("guest"), new JsonObject()).get("id").getAsString();
        TestServer.logIn("09121234567", "secret1");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        assertEquals("No such order.", text(showFor(activity, orderId), R.id.payment_dialog_status));
    }

    private Dialog showFor(Activity activity, String orderId) throws InterruptedException {
        // Counting from this size lets one test call showFor more than once.
        int before = calls.size();
        OrderPaymentDialog paymentDialog = new OrderPaymentDialog(activity, orderId);
        paymentDialog.setCallback(new OrderPaymentDialog.PaymentCallback() {
            @Override
            public void startTicketRequest() {
                calls.add("start");
            }

            @Override
            public void onTicketResult(boolean success) {
                calls.add(String.valueOf(success));
            }
        });
        paymentDialog.show();
        TestServer.waitUntil(() -> calls.size() == before + 2);
        return ShadowDialog.getLatestDialog();
    }

    private String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }
}
