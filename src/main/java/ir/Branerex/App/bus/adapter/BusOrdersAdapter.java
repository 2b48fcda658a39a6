/*
 * Each row goes to the shared OrderRowHolder with a title built from company and route, and a
 * detail line with date, time and seats. The refund flow is a chain of callbacks into this adapter
 * as the CancelTicketListener. It runs a progress dialog, shows the penalty terms, asks for
 * confirmation, shows another progress dialog and then the result. refundHelper and loadingDialog
 * are shared by all rows, so each step uses whatever the latest click and the latest progress call
 * stored. A successful refund, once acknowledged with OK, tells the listener to reload.
 */
package ir.Branerex.App.bus.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import ir.Branerex.App.R;
import ir.Branerex.App.bus.object.BusOrderObject;
import ir.Branerex.App.bus.ui.BusRefundHelper;
import ir.Branerex.App.flight.ui.CancelTicketHandler;
import ir.Branerex.App.profile.OrderRowHolder;
import ir.Branerex.App.ui.dialog.LoadingDialog;
import ir.Branerex.App.ui.dialog.MessageDialog;
import ir.Branerex.App.ui.dialog.YesNoDialog;

import java.util.ArrayList;

/**
 * Rows of the user's bus orders. An issued order (status 50) can be refunded from its row through
 * BusRefundHelper: the penalty is shown for confirmation, the refund is asked, and after its
 * message the listener reloads the list.
 */
public class BusOrdersAdapter extends RecyclerView.Adapter<OrderRowHolder> implements CancelTicketHandler.CancelTicketListener {

    /**
     * Told when a row action changed the orders, so the list is loaded again.
     */
    public interface BusOrdersListener {
        void onOrdersChanged();
    }

    private Context context;
    private ArrayList<BusOrderObject> orders;
    /**
     * Needed by the time a successful refund's OK is pressed; set through setListener.
     */
    private BusOrdersListener listener;
    /**
     * The helper of the latest refund click; a confirmed penalty refunds its order.
     */
    private BusRefundHelper refundHelper;
    /**
     * The dialog of the latest progress call, dismissed by the result that follows it.
     */
    private LoadingDialog loadingDialog;

    public BusOrdersAdapter(Context context, ArrayList<BusOrderObject> orders) {
        this.context = context;
        this.orders = orders;
    }

    public void setListener(BusOrdersListener listener) {
        this.listener = listener;
    }

    @Override
    public OrderRowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return OrderRowHolder.create(parent);
    }

    @Override
    public void onBindViewHolder(OrderRowHolder holder, int position) {
        final BusOrderObject order = orders.get(position);
        holder.bind(order.getOrderId(), 0,
                order.getCompany() + ": " + order.getSourceName() + " - " + order.getDestinationName(),
                context.getString(R.string.orders_bus_detail, holder.tripDate(order.getDate()), order.getDepartTime(),
                        TextUtils.join(", ", order.getSeats())),
                order.getStatus());
        // Status 50 is the only status given a refund button here.
        if (order.getStatus() == 50) {
            holder.cancelButton.setVisibility(View.VISIBLE);
            holder.cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each click makes a new helper that replaces any earlier one, so a later
                    // confirmation refunds the order clicked last.
                    refundHelper = new BusRefundHelper(context, order.getOrderId());
                    // Routes all of the helper's progress and result callbacks to this adapter.
                    refundHelper.setCallback(BusOrdersAdapter.this);
                    refundHelper.requestPenalty();
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return orders.size();
    }

    @Override
    public void showRefundPolicyProgress() {
        // Stored so onCancelConditions can dismiss it; each progress call replaces the reference.
        loadingDialog = new LoadingDialog(context);
        loadingDialog.setMessage(context.getString(R.string.receiving_refund_policy));
        loadingDialog.show(context);
    }

    @Override
    public void onCancelConditions(boolean ok, String message) {
        // Dismisses the dialog from showRefundPolicyProgress, which has to run first.
        loadingDialog.dismiss();
        if (!ok) {
            // When the terms could not be fetched, the message is shown without a reload, since no
            // order changed.
            showMessage(message, false);
            return;
        }
        final YesNoDialog dialog = new YesNoDialog(context);
        dialog.setTitle(context.getString(R.string.canceling_condition));
        dialog.setMessage(message);
        dialog.show(context);
        dialog.getAcceptButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Starts the refund on the same helper that fetched these terms.
                refundHelper.requestRefund();
            }
        });
        dialog.getDismissButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Declining leaves the order as it was.
                dialog.dismiss();
            }
        });
    }

    @Override
    public void showRefundProgress() {
        loadingDialog = new LoadingDialog(context);
        loadingDialog.setMessage(context.getString(R.string.refunding_ticket));
        loadingDialog.show(context);
    }

    @Override
    public void onRefundResult(boolean ok, String message) {
        loadingDialog.dismiss();
        // The list is reloaded on OK only when the refund succeeded.
        showMessage(message, ok);
    }

    /**
     * An empty message shows the refund problem text. After a refund reply, OK reloads the list.
     */
    private void showMessage(String message, final boolean reload) {
        // The message must not be null, since isEmpty is called on it.
        final MessageDialog dialog = new MessageDialog(context, message.isEmpty() ? context.getString(R.string.problem_refunding_ticket) : message);
        dialog.setTitle(context.getString(R.string.refund_ticket));
        dialog.show(context);
        dialog.getOkButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (reload)
                    listener.onOrdersChanged();
            }
        });
    }
}
