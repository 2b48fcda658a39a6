/*
 * Inflates one row per cover of a plan and fills each row's title and limit from the list passed
 * in. The adapter never changes that list and sets no click handling.
 */
package ir.Branerex.App.insurance.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ir.Branerex.App.R;
import ir.Branerex.App.travel_insurance.object.TravelInsuranceSearchResult;

import java.util.ArrayList;

/**
 * The covers of one plan, each with the most the plan pays for it. Display only.
 */
public class TravelInsuranceCoversAdapter extends RecyclerView.Adapter<TravelInsuranceCoversAdapter.CoverViewHolder> {

    private Context context;
    /**
     * The caller's list, read by position; its size is the row count.
     */
    private ArrayList<TravelInsuranceSearchResult.InsuranceItemCover> covers;

    public TravelInsuranceCoversAdapter(Context context, ArrayList<TravelInsuranceSearchResult.InsuranceItemCover> covers) {
        this.context = context;
        this.covers = covers;
    }

    @Override
    public CoverViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated against the parent for its layout params but not attached, because RecyclerView
        // adds the row itself.
        View view = LayoutInflater.from(context).inflate(R.layout.item_travel_insurance_cover, parent, false);
        return new CoverViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CoverViewHolder holder, int position) {
        TravelInsuranceSearchResult.InsuranceItemCover cover = covers.get(position);
        holder.titleView.setText(cover.getTitle());
        // The limit is set exactly as getPlanCoverLimit returns it, with no price formatting.
        holder.limitView.setText(cover.getPlanCoverLimit());
    }

    @Override
    public int getItemCount() {
        return covers.size();
    }

    public class CoverViewHolder extends RecyclerView.ViewHolder {

        private TextView titleView;
        private TextView limitView;

        /**
         * Both text views are looked up once per holder, so binding never searches the view tree
         * again.
         */
        public CoverViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.item_travel_insurance_cover_title);
            limitView = (TextView) itemView.findViewById(R.id.item_travel_insurance_cover_limit);
        }
    }
}
