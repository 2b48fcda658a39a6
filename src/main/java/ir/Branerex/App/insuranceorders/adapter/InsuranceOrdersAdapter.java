/*
 * Binds travel insurance orders to the shared order rows: number, creation time, plan title,
 * status, and a detail line made of the destination and the insured's name. The destination code
 * is replaced by its title from Splash.insuranceCountryTitles when that map is loaded and contains
 * the code.
 */
package ir.Branerex.App.insuranceorders.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import ir.Branerex.App.R;
import ir.Branerex.App.profile.OrderRowHolder;
import ir.Branerex.App.travel_insurance.object.TravelInsuranceOrderObject;
import ir.Branerex.App.ui.Splash;

import java.util.ArrayList;

/**
 * Rows of the user's travel insurance orders: the plan, the destination country and the insured.
 */
public class InsuranceOrdersAdapter extends RecyclerView.Adapter<OrderRowHolder> {

    private Context context;
    private ArrayList<TravelInsuranceOrderObject> orders;

    public InsuranceOrdersAdapter(Context context, ArrayList<TravelInsuranceOrderObject> orders) {
        this.context = context;
        // The caller's list, read on every bind and count; the caller must notify the adapter
        // after changing it.
        this.orders = orders;
    }

    @Override
    public OrderRowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return OrderRowHolder.create(parent);
    }

    @Override
    public void onBindViewHolder(OrderRowHolder holder, int position) {
        TravelInsuranceOrderObject order = orders.get(position);
        // The country code is shown as is when the countries asset has no title for it.
        String country = order.getDestination();
        // The null check lets rows bind before the country titles have been loaded.
        if (Splash.insuranceCountryTitles != null && Splash.insuranceCountryTitles.containsKey(country))
            country = Splash.insuranceCountryTitles.get(country);
        // The insured's name is the first and last name joined by one space; a null part appears
        // as the text "null".
        holder.bind(order.getOrderId(), order.getCreationTime(), order.getTitle(),
                context.getString(R.string.orders_insurance_detail, country, order.getFirstName() + " " + order.getLastName()),
                order.getStatus());
    }

    @Override
    public int getItemCount() {
        return orders.size();
    }
}
