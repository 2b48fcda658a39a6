/*
 * Lists the plans of an insurance search, one row each with title, insurer text, cover limit,
 * price and an optional discount badge. Prices go through the static formatPrice, which other
 * screens can call too. Each bind sets new click listeners. The covers button starts
 * TravelInsuranceCoversList with the plan as "planItem". The buy button starts
 * TravelInsurancePassengerList with the search as "searchInfo" and the plan as "searchResult", so
 * both objects must be Serializable or Parcelable for putExtra to accept them.
 */
package ir.Branerex.App.insurance.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ir.Branerex.App.R;
import ir.Branerex.App.travel_insurance.object.TravelInsuranceSearchInfo;
import ir.Branerex.App.travel_insurance.object.TravelInsuranceSearchResult;
import ir.Branerex.App.travel_insurance.ui.TravelInsuranceCoversList;
import ir.Branerex.App.travel_insurance.ui.TravelInsurancePassengerList;
import ir.Branerex.App.ui.Splash;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Locale;

/**
 * The plans of an insurance search. The list is the caller's own, filled and sorted in place.
 * A row's covers button opens the plan's covers, its buy button the traveller's form.
 */
public class TravelInsuranceListAdapter extends RecyclerView.Adapter<TravelInsuranceListAdapter.PlanViewHolder> {

    private Context context;
    private ArrayList<TravelInsuranceSearchResult> results;
    /**
     * The search that produced these results, passed on untouched to the traveller's form.
     */
    private TravelInsuranceSearchInfo searchInfo;

    public TravelInsuranceListAdapter(Context context, ArrayList<TravelInsuranceSearchResult> results, TravelInsuranceSearchInfo searchInfo) {
        this.context = context;
        this.results = results;
        this.searchInfo = searchInfo;
    }

    /**
     * A rial amount as the app shows prices: in tomans (a tenth) when Splash.isTomanCurrency is set.
     */
    public static String formatPrice(Context context, double rials) {
        // US symbols keep the grouping comma and Latin digits whatever the device locale. "#,###"
        // drops fractions with half-even rounding, e.g. 1234567.5 gives "1,234,568".
        DecimalFormat format = new DecimalFormat("#,###", DecimalFormatSymbols.getInstance(Locale.US));
        // The flag is read on every call, so a change shows at the next bind. E.g. 1,250,000 rials
        // shows "125,000" with the toman string when it is set, and "1,250,000" with the rial
        // string when it is not.
        if (Splash.isTomanCurrency)
            return format.format(rials / 10) + " " + context.getString(R.string.insurance_toman);
        return format.format(rials) + " " + context.getString(R.string.insurance_rial);
    }

    @Override
    public PlanViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_travel_insurance_list, parent, false);
        return new PlanViewHolder(view);
    }

    @Override
    public void onBindViewHolder(PlanViewHolder holder, int position) {
        // Final so the click listeners below capture this row's plan rather than whatever the
        // holder shows later.
        final TravelInsuranceSearchResult result = results.get(position);
        holder.titleView.setText(result.getTitle());
        holder.insurerView.setText(result.getExtras());
        // The limit is a format argument of the string resource, so the placeholder's type must
        // match what getCoverLimit returns.
        holder.coverLimitView.setText(context.getString(R.string.insurance_cover_limit, result.getCoverLimit()));
        holder.priceView.setText(formatPrice(context, result.getPrice()));
        // Only a positive discount shows the badge, its percentage cut to an int, e.g. 12.9 shows
        // 12. The else branch hides a badge left over on a recycled row.
        if (result.getDiscountPercentage() > 0) {
            holder.discountView.setVisibility(View.VISIBLE);
            holder.discountView.setText(context.getString(R.string.insurance_discount_percentage, (int) result.getDiscountPercentage()));
        } else {
            holder.discountView.setVisibility(View.GONE);
        }
        // Replaced on every bind, so a recycled holder never opens an earlier plan.
        holder.coversButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, TravelInsuranceCoversList.class);
                intent.putExtra("planItem", result);
                context.startActivity(intent);
            }
        });
        // The traveller's form gets the whole search as well as the plan, since booking needs the
        // search fields plus the plan.
        holder.buyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, TravelInsurancePassengerList.class);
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

    public class PlanViewHolder extends RecyclerView.ViewHolder {

        private TextView titleView;
        private TextView insurerView;
        private TextView coverLimitView;
        private TextView priceView;
        private TextView discountView;
        private TextView coversButton;
        private TextView buyButton;

        /**
         * All seven views are found once here; binding only sets text, visibility and listeners.
         */
        public PlanViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.item_travel_insurance_list_title);
            insurerView = (TextView) itemView.findViewById(R.id.item_travel_insurance_list_insurer);
            coverLimitView = (TextView) itemView.findViewById(R.id.item_travel_insurance_list_cover_limit);
            priceView = (TextView) itemView.findViewById(R.id.item_travel_insurance_list_price);
            discountView = (TextView) itemView.findViewById(R.id.item_travel_insurance_list_discount);
            coversButton = (TextView) itemView.findViewById(R.id.item_travel_insurance_list_covers);
            buyButton = (TextView) itemView.findViewById(R.id.item_travel_insurance_list_buy);
        }
    }
}
