/*
 * Each row is filled from one BusSearchResult: company, departure, terminal route, bus type, and
 * price net of discount. It also shows either the free seat count or a sold-out notice in gray.
 * The search info given at construction goes unchanged with every tapped result into the next
 * screen, so all rows share it. formatPrice is static and reads the app-wide currency setting, so
 * other screens can format prices the same way.
 */
package ir.Branerex.App.bus.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ir.Branerex.App.R;
import ir.Branerex.App.bus.object.BusSearchInfo;
import ir.Branerex.App.bus.object.BusSearchResult;
import ir.Branerex.App.bus.ui.BusPassengersList;
import ir.Branerex.App.ui.Splash;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Locale;

/**
 * The bus search results. It shows the list instance it is given, so the caller changes that list
 * and notifies. A tap on a bus with free seats opens BusPassengersList for it.
 */
public class BusListAdapter extends RecyclerView.Adapter<BusListAdapter.BusViewHolder> {

    private Context context;
    private ArrayList<BusSearchResult> results;
    private BusSearchInfo searchInfo;

    public BusListAdapter(Context context, ArrayList<BusSearchResult> results, BusSearchInfo searchInfo) {
        this.context = context;
        this.results = results;
        this.searchInfo = searchInfo;
    }

    /**
     * The price in rial, shown in toman (divided by 10) when the app is set to toman.
     */
    public static String formatPrice(Context context, long price) {
        // The US symbols fix the grouping comma and Western digits whatever the device locale, and
        // "#,###" prints no decimals. For example, 1250000 becomes "1,250,000".
        DecimalFormat format = new DecimalFormat("#,###", DecimalFormatSymbols.getInstance(Locale.US));
        if (Splash.isTomanCurrency)
            return context.getString(R.string.bus_price_toman, format.format(price / 10));
        return context.getString(R.string.bus_price_rial, format.format(price));
    }

    @Override
    public BusViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.activity_bus_list_recycler_content, parent, false);
        return new BusViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(BusViewHolder holder, int position) {
        final BusSearchResult result = results.get(position);

        holder.companyView.setText(result.getCompanyName());
        holder.departView.setText(result.getDepart(true));
        holder.routeView.setText(context.getString(R.string.bus_route_terminals,
                result.getSourceTerminalName(), result.getDestinationTerminalName()));
        holder.typeView.setText(result.getBusType());
        // The shown price is price minus discount. For example, 500000 - 50000 = 450000 rial, or
        // 45,000 toman.
        holder.priceView.setText(formatPrice(context, result.getPrice() - result.getDiscount()));

        // Zero or a negative remaining count is treated as sold out.
        if (result.getRemain() > 0) {
            holder.remainView.setText(String.format(Locale.ENGLISH, "%s: %d",
                    context.getString(R.string.empty_seats), result.getRemain()));
            // The color is set in both branches because a recycled holder may have shown the other
            // state.
            holder.remainView.setTextColor(Splash.appTextColor);
        } else {
            holder.remainView.setText(context.getString(R.string.bus_sold_out));
            holder.remainView.setTextColor(ContextCompat.getColor(context, R.color.gray));
        }

        // Replaced on every bind so the click refers to the result now at this position.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A sold-out bus has no seat to book.
                if (result.getRemain() <= 0)
                    return;
                Intent intent = new Intent(context, BusPassengersList.class);
                // Objects put in extras must be Serializable or Parcelable; the next screen gets
                // the shared search info and this result under these two keys.
                intent.putExtra("searchInfo", searchInfo);
                intent.putExtra("searchResult", result);
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return results.size();
    }

    public class BusViewHolder extends RecyclerView.ViewHolder {
        TextView companyView;
        TextView departView;
        TextView routeView;
        TextView typeView;
        TextView remainView;
        TextView priceView;

        public BusViewHolder(View itemView) {
            super(itemView);
            companyView = (TextView) itemView.findViewById(R.id.bus_list_item_company);
            departView = (TextView) itemView.findViewById(R.id.bus_list_item_depart);
            routeView = (TextView) itemView.findViewById(R.id.bus_list_item_route);
            typeView = (TextView) itemView.findViewById(R.id.bus_list_item_type);
            remainView = (TextView) itemView.findViewById(R.id.bus_list_item_remain);
            priceView = (TextView) itemView.findViewById(R.id.bus_list_item_price);
        }
    }
}
