/*
 * Fetches an order's payment state from the server on a background task and shows it in a reusable
 * dialog. show and showTicket each start a PaymentStateTask. Its onPreExecute calls the callback's
 * startTicketRequest. Its doInBackground sends a GET with the shared request headers and returns
 * the raw body, or null. Its onPostExecute parses the body and passes it to bind, which fills the
 * views and either shows the dialog or, for a paid order with openTicket, opens the ticket URL
 * instead. The callback then gets bind's result. Showing and dismissing cast the context to
 * Activity, so the dialog must be built with an Activity.
 */
package ir.Branerex.App.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import ir.Branerex.App.R;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * Asks the server for an order's payment state and reports it: the amount, paid or not, and a
 * button that sends the user to the bank page, or to the ticket once the order is paid. The
 * callback's startTicketRequest runs before the request and onTicketResult after it, with true
 * only when the order is paid.
 */
public class OrderPaymentDialog {

    /**
     * Both methods run on the main thread, one before the request and one after it, and only when
     * a callback has been set.
     */
    public interface PaymentCallback {
        void startTicketRequest();

        void onTicketResult(boolean success);
    }

    /**
     * Reads strings and colours, starts URLs, and is cast to Activity to check isFinishing.
     */
    private Context context;
    private String orderId;
    /**
     * The ticket code, or the ticket report as the server sent it, shown once the order is paid.
     */
    private String ticket;
    /**
     * Optional; the task checks it for null before each call.
     */
    private PaymentCallback callback;

    private Dialog dialog;
    private TextView amountView;
    private TextView statusView;
    private TextView ticketView;
    private Button actionButton;

    /**
     * With no ticket text, bind never shows the ticket line.
     */
    public OrderPaymentDialog(Context context, String orderKey) {
        this(context, orderKey, null);
    }

    public OrderPaymentDialog(Context context, String orderId, String ticket) {
        this.context = context;
        this.orderId = orderId;
        this.ticket = ticket;

        // The dialog and its views are built once here; every later task refills the same views.
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_order_payment);
        amountView = (TextView) dialog.findViewById(R.id.payment_dialog_amount);
        statusView = (TextView) dialog.findViewById(R.id.payment_dialog_status);
        ticketView = (TextView) dialog.findViewById(R.id.payment_dialog_ticket);
        actionButton = (Button) dialog.findViewById(R.id.payment_dialog_action);
        dialog.findViewById(R.id.payment_dialog_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public void setCallback(PaymentCallback callback) {
        this.callback = callback;
    }

    /**
     * Shows the order's payment state.
     */
    public void show() {
        // Each call makes a new task, because an AsyncTask can execute only once.
        new PaymentStateTask(false).execute();
    }

    /**
     * Opens the ticket of a paid order straight away; an unpaid one shows its payment state.
     */
    public void showTicket() {
        new PaymentStateTask(true).execute();
    }

    public void dismiss() {
        // Skips the dismiss when the dialog is already hidden or the activity is finishing.
        if (dialog.isShowing() && !((Activity) context).isFinishing())
            dialog.dismiss();
    }

    /**
     * Fills the views from the server's answer: {"amount","currency","paid","paymentUrl",
     * "ticketUrl"} or, on a refusal, {"message"}. A null answer means no reply arrived.
     */
    private boolean bind(JSONObject answer, boolean openTicket) {
        // A missing answer or one without "paid" hides amount, ticket and button, shows the
        // server's "message" or a generic error, and reports false to the callback.
        if (answer == null || !answer.has("paid")) {
            amountView.setVisibility(View.GONE);
            ticketView.setVisibility(View.GONE);
            actionButton.setVisibility(View.GONE);
            statusView.setTextColor(ContextCompat.getColor(context, R.color.payment_status_unpaid));
            statusView.setText(answer != null && answer.has("message") ? answer.optString("message")
                    : context.getString(R.string.payment_dialog_error));
            showDialog();
            return false;
        }

        // Example: {"amount":1500000} with no currency formats as "1,500,000 IRR", and 12.5 in USD
        // as "12.5". Locale.ENGLISH keeps Latin digits and comma grouping.
        String currency = answer.optString("currency", "IRR");
        // IRR is shown without decimals and other currencies with up to two.
        DecimalFormat format = new DecimalFormat(currency.equals("IRR") ? "#,##0" : "#,##0.##",
                DecimalFormatSymbols.getInstance(Locale.ENGLISH));
        amountView.setText(context.getString(R.string.payment_dialog_amount,
                format.format(answer.optDouble("amount", 0)), currency));

        // The "paid" key exists here; a value that is not a boolean reads as false, which counts
        // as unpaid.
        final boolean paid = answer.optBoolean("paid");
        final String url = paid ? answer.optString("ticketUrl") : answer.optString("paymentUrl");
        statusView.setTextColor(ContextCompat.getColor(context, paid ? R.color.payment_status_paid : R.color.payment_status_unpaid));
        statusView.setText(paid ? R.string.payment_dialog_paid : R.string.payment_dialog_unpaid);
        // The ticket line needs both a paid order and a non-empty ticket given to the constructor.
        if (paid && ticket != null && !ticket.isEmpty()) {
            ticketView.setVisibility(View.VISIBLE);
            ticketView.setText(context.getString(R.string.payment_dialog_ticket, ticket));
        } else {
            ticketView.setVisibility(View.GONE);
        }
        actionButton.setText(paid ? R.string.payment_dialog_show_ticket : R.string.payment_dialog_pay);
        // The listener is replaced on every bind, so it always opens the URL of the latest answer,
        // after closing the dialog.
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                ContactIntentUtils.openUrl(context, url);
            }
        });

        // A paid order asked for through showTicket opens its ticket URL without ever showing the
        // dialog.
        if (paid && openTicket)
            ContactIntentUtils.openUrl(context, url);
        else
            showDialog();
        return paid;
    }

    private void showDialog() {
        if (!((Activity) context).isFinishing())
            dialog.show();
    }

    private class PaymentStateTask extends AsyncTask<Void, Void, String> {

        private boolean openTicket;

        PaymentStateTask(boolean openTicket) {
            this.openTicket = openTicket;
        }

        @Override
        protected void onPreExecute() {
            if (callback != null)
                callback.startTicketRequest();
        }

        @Override
        protected String doInBackground(Void... voids) {
            // The path "Payments/OrderPayment/" plus the order id is formatted into the tour_url
            // string resource.
            Request.Builder builder = new Request.Builder()
                    .url(context.getString(R.string.tour_url, "Payments/OrderPayment/" + orderId))
                    .get();
            // Adds the headers built from Splash.authToken, read when the task runs.
            Splash.addRequestHeaders(context, Splash.authToken, builder);
            try {
                // Any exception while calling or reading the body returns null, which becomes the
                // error state in bind.
                Response response = new OkHttpClient().newCall(builder.build()).execute();
                return response.body().string();
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(String body) {
            // A null or non-JSON body leaves answer null, so bind shows the generic error.
            JSONObject answer = null;
            try {
                answer = new JSONObject(body);
            } catch (Exception ignored) {
            }
            boolean paid = bind(answer, openTicket);
            if (callback != null)
                callback.onTicketResult(paid);
        }
    }
}
