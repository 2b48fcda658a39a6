/*
 * Shows the hotel orders of a list the caller owns in the shared order rows. Each row gets only
 * the order's number, with 0 for the time, an empty title and detail text, and -1 for the status.
 * The listener is held in a field that setListener fills.
 */
package ir.Branerex.App.hotelorders.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import ir.Branerex.App.localhotel.object.HotelLocalOrderObject;
import ir.Branerex.App.profile.OrderRowHolder;

import java.util.ArrayList;

/**
 * Rows of the user's hotel orders. The list is kept by reference.
 */
public class HotelOrdersAdapter extends RecyclerView.Adapter<OrderRowHolder> {

    /**
     * Told when a row action changed the orders, so the list is loaded again.
     */
    public interface HotelOrdersListener {
        void onOrdersChanged();
    }

    /**
     * Read on every bind and count, so the caller must notify the adapter after it changes the
     * list.
     */
    private ArrayList<HotelLocalOrderObject> orders;
    private HotelOrdersListener listener;

    public HotelOrdersAdapter(Context context, ArrayList<HotelLocalOrderObject> orders) {
        this.orders = orders;
    }

    public void setListener(HotelOrdersListener listener) {
        this.listener = listener;
    }

    @Override
    public OrderRowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Rows come from the same OrderRowHolder factory the insurance orders use, so both lists
        // look alike.
        return OrderRowHolder.create(parent);
    }

    @Override
    public void onBindViewHolder(OrderRowHolder holder, int position) {
        // A hotel order carries only its number.
        holder.bind(orders.get(position).getOrderId(), 0, "", "", -1);
    }

    @Override
    public int getItemCount() {
        // An empty list gives no rows.
        return orders.size();
    }
}
