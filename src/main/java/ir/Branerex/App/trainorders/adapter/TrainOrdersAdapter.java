/*
 * Adapts the orders list, held by reference, into shared OrderRowHolder rows. Each bind passes
 * holder.bind the order id, creation time, a route line, a detail line and a status number.
 */
package ir.Branerex.App.trainorders.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import ir.Branerex.App.R;
import ir.Branerex.App.profile.OrderRowHolder;
import ir.Branerex.App.train.object.TrainOrderObject;
import ir.Branerex.App.train.object.TrainSearchResult;

import java.util.ArrayList;

/**
 * Rows of the user's train orders: the outbound leg's route, day, departure and passengers. A paid
 * order shows as issued, an unpaid one as provisioned.
 */
public class TrainOrdersAdapter extends RecyclerView.Adapter<OrderRowHolder> {

    private Context context;
    private ArrayList<TrainOrderObject> orders;

    public TrainOrdersAdapter(Context context, ArrayList<TrainOrderObject> orders) {
        this.context = context;
        this.orders = orders;
    }

    @Override
    public OrderRowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return OrderRowHolder.create(parent);
    }

    @Override
    public void onBindViewHolder(OrderRowHolder holder, int position) {
        TrainOrderObject order = orders.get(position);
        // Only the depart leg is shown; an order with no depart leg gets empty route and detail
        // text instead of failing.
        TrainSearchResult leg = order.getDepartResult();
        // The detail string is formatted with the trip day from holder.tripDate, the depart time
        // and the passenger count. The last argument is 50 for a paid order and 20 otherwise, the
        // same numbers the insurance orders use for issued and unpaid.
        holder.bind(order.getOrderId(), order.getCreationTime(),
                leg == null ? "" : leg.getSourceName() + " - " + leg.getDestinationName(),
                leg == null ? "" : context.getString(R.string.orders_train_detail, holder.tripDate(leg.getMoveDate()), leg.getDepart(true), order.getPassengersCount()),
                order.isPaid() ? 50 : 20);
    }

    @Override
    public int getItemCount() {
        return orders.size();
    }
}
