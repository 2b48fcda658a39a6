/*
 * Binds a caller-supplied list of popular facilities to rows inflated from one layout, one row per
 * entry. The row count follows the list's current size, so the caller can change the list and then
 * notify. Each bind reads the facility at that position and sets its icon text and its name into
 * the holder's two views, which are looked up once when the holder is created.
 */
package ir.Branerex.App.adapter.hotel;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ir.Branerex.App.R;
import ir.Branerex.App.hotel.object.PopularFacilitiesGroupObject;

import java.util.ArrayList;

/**
 * A strip of a hotel's popular facilities: each item shows the facility's icon glyph over its
 * name.
 */
public class FacilitiesAdapter extends RecyclerView.Adapter<FacilitiesAdapter.FacilityViewHolder> {

    private Context context;
    /**
     * Kept by reference, so the caller's later changes show after a notify. Must not be null,
     * since getItemCount reads its size.
     */
    private ArrayList<PopularFacilitiesGroupObject> facilities;

    public FacilitiesAdapter(Context context, ArrayList<PopularFacilitiesGroupObject> facilities) {
        this.context = context;
        this.facilities = facilities;
    }

    @Override
    public FacilityViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.activity_hotel_info_facilities_content, parent, false);
        return new FacilityViewHolder(view);
    }

    @Override
    public void onBindViewHolder(FacilityViewHolder holder, int position) {
        PopularFacilitiesGroupObject facility = facilities.get(position);
        // The icon is set as text, so the icon view renders a glyph string rather than an image
        // resource.
        holder.iconView.setText(facility.getIcon());
        holder.nameView.setText(facility.getName());
    }

    @Override
    public int getItemCount() {
        return facilities.size();
    }

    public class FacilityViewHolder extends RecyclerView.ViewHolder {
        private TextView iconView;
        private TextView nameView;

        public FacilityViewHolder(View itemView) {
            super(itemView);
            iconView = (TextView) itemView.findViewById(R.id.hotel_facility_icon);
            nameView = (TextView) itemView.findViewById(R.id.hotel_facility_name);
        }
    }
}
