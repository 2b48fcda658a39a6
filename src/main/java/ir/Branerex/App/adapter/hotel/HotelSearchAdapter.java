/*
 * Shows a list of locations that starts empty and is replaced as a whole by setItems. Each row
 * binds a location's name and country into two text views, which are found once per holder. After
 * setItems the adapter reads the caller's list directly, so later changes to that list appear only
 * once the caller notifies.
 */
package ir.Branerex.App.adapter.hotel;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ir.Branerex.App.R;
import ir.Branerex.App.hotel.object.LocationObject;

import java.util.ArrayList;

/**
 * A display-only list of hotel destinations: each row shows the name over its country. Taps are
 * handled by the activity's own touch listener.
 */
public class HotelSearchAdapter extends RecyclerView.Adapter<HotelSearchAdapter.LocationViewHolder> {

    private Context context;
    /**
     * Starts as an empty list so getItemCount returns 0 until items are set.
     */
    private ArrayList<LocationObject> locations = new ArrayList<>();

    public HotelSearchAdapter(Context context) {
        this.context = context;
    }

    /**
     * Shows the given list; it is kept, not copied.
     */
    public void setItems(ArrayList<LocationObject> locations) {
        this.locations = locations;
        // Redraws every row, since the new list may differ in length and content from the old one.
        notifyDataSetChanged();
    }

    @Override
    public LocationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.activity_hotel_search_recycler_content, parent, false);
        return new LocationViewHolder(view);
    }

    @Override
    public void onBindViewHolder(LocationViewHolder holder, int position) {
        LocationObject location = locations.get(position);
        holder.nameView.setText(location.getName());
        holder.countryView.setText(location.getCountry());
    }

    @Override
    public int getItemCount() {
        return locations.size();
    }

    public class LocationViewHolder extends RecyclerView.ViewHolder {
        private TextView nameView;
        private TextView countryView;

        public LocationViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.hotel_search_name);
            countryView = (TextView) itemView.findViewById(R.id.hotel_search_country);
        }
    }
}
