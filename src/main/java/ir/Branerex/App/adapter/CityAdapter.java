/*
 * Shows a list of City objects as RecyclerView rows, each with a name line, a subtitle line and a
 * divider. The displayed name is a string resource whose name is the city's IATA code when one
 * exists, otherwise the city's own name. The mode chosen at construction decides the layout. In
 * compact mode the name line is hidden and the subtitle reads "name -- (code)". In full mode the
 * name line shows the name and the subtitle shows the city's full name.
 */
package ir.Branerex.App.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ir.Branerex.App.R;
import ir.Branerex.App.flight.object.City;

import java.util.ArrayList;
import java.util.Locale;

public class CityAdapter extends RecyclerView.Adapter<CityAdapter.CityViewHolder> {

    private Context context;
    /**
     * Held by reference, so row count and content always follow the caller's current list.
     */
    private ArrayList<City> cities;
    /**
     * Fixed for the adapter's life, so every row of one adapter uses the same layout mode.
     */
    private boolean showFullName = false;

    public CityAdapter(Context context, boolean showFullName, ArrayList<City> cities) {
        this.context = context;
        this.showFullName = showFullName;
        this.cities = cities;
    }

    @Override
    public CityViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context)
                .inflate(R.layout.activity_flight_search_recycler_content, parent, false);
        return new CityViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(CityViewHolder holder, int position) {
        City it = cities.get(position);

        String name = it.getName();

        if (!showFullName) {
            // getIdentifier returns 0 when no string resource is named after the code, and then
            // getName() is kept; for example, a code with a matching string resource shows that
            // resource's text.
            int name_id = context.getResources().getIdentifier(it.getIataCode(), "string", context.getPackageName());
            if (name_id != 0)
                name = context.getString(name_id);

            holder.nameText.setVisibility(View.GONE);
            holder.subtitleText.setText(
                    String.format(Locale.ENGLISH,
                            "%s -- (%s)",
                            name,
                            it.getIataCode()
                    )
            );
        } else {
            int name_id = context.getResources().getIdentifier(it.getIataCode(), "string", context.getPackageName());
            if (name_id != 0)
                name = context.getString(name_id);

            holder.subtitleText.setText(it.getFullName());
        }

        holder.nameText.setText(name);

        // INVISIBLE rather than GONE keeps the divider's space; with 3 cities only position 2
        // hides it.
        holder.dividerView.setVisibility(position == (getItemCount() - 1) ? View.INVISIBLE : View.VISIBLE);
    }

    @Override
    public int getItemCount() {
        return cities.size();
    }

    public class CityViewHolder extends RecyclerView.ViewHolder {
        public TextView nameText, subtitleText;
        public View dividerView;

        public CityViewHolder(View itemView) {
            super(itemView);
            nameText = (TextView) itemView.findViewById(R.id.activity_flight_search_content_recycler_text);
            subtitleText = (TextView) itemView.findViewById(R.id.activity_flight_search_content_recycler_subtitle);
            dividerView = itemView.findViewById(R.id.activity_flight_search_content_recycler_divider);
        }
    }
}
