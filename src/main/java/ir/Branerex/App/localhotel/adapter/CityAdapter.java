/*
 * Shows a list of City objects in a RecyclerView, one row per city with its name and full name.
 * The adapter keeps the caller's list by reference, so the caller edits that list in place and
 * then calls refresh to redraw. Each bind reads the city at the row's position.
 */
package ir.Branerex.App.localhotel.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ir.Branerex.App.R;
import ir.Branerex.App.flight.object.City;

import java.util.ArrayList;

public class CityAdapter extends RecyclerView.Adapter<CityAdapter.CityViewHolder> {

    private Context context;
    private ArrayList<City> cities;

    public CityAdapter(Context context, ArrayList<City> cities) {
        this.context = context;
        this.cities = cities;
    }

    @Override
    public void onBindViewHolder(CityViewHolder holder, int position) {
        final City city = cities.get(position);

        holder.cityNameView.setText(city.getName());
        // The second text view shows the city's full name, not a separate country field of the
        // City object.
        holder.countryNameView.setText(city.getFullName());
    }

    @Override
    public CityViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing the parent with attachToRoot false lets the row take its layout params from the
        // RecyclerView while leaving the attaching to it.
        View view = LayoutInflater.from(context).inflate(R.layout.activity_hotel_local_search_recycler_content, parent, false);
        return new CityViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return cities.size();
    }

    /**
     * Redraws the rows after the caller changed the list in place.
     */
    public void refresh() {
        notifyDataSetChanged();
    }

    public class CityViewHolder extends RecyclerView.ViewHolder {

        private TextView cityNameView;
        private TextView countryNameView;

        public CityViewHolder(View itemView) {
            super(itemView);
            // Both views are looked up once per row here, so later binds only set their text.
            cityNameView = (TextView) itemView.findViewById(R.id.city_name);
            countryNameView = (TextView) itemView.findViewById(R.id.country_name);
        }
    }
}
