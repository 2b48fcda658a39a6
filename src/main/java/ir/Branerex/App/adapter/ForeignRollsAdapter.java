/*
 * Shows the legs of a foreign itinerary in a RecyclerView, one row per FlightDetailStrings
 * element. Binding copies the label and subtitle into the source and destination texts, and fills
 * the kind and info texts from the hint and tooltip. The text field is used as an airline code for
 * both the logo download through Picasso and the airline caption. Parts of the row are then hidden
 * when the fields behind them are empty.
 */
package ir.Branerex.App.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import ir.Branerex.App.R;
import ir.Branerex.App.flight.object.FlightDetailStrings;
import ir.Branerex.App.ui.Splash;

import java.util.ArrayList;
import java.util.Locale;

public class ForeignRollsAdapter extends RecyclerView.Adapter<ForeignRollsAdapter.RollViewHolder> {

    private ArrayList<FlightDetailStrings> flights = new ArrayList<>();
    /**
     * Used by Picasso and to read the logo URL template string resource.
     */
    private Context context;

    public ForeignRollsAdapter(Context context, ArrayList<FlightDetailStrings> flights) {
        this.context = context;
        this.flights = flights;
    }

    @Override
    public RollViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_flight_foreign_rolls_content, parent, false);
        return new RollViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RollViewHolder holder, int position) {

        FlightDetailStrings flightItem = flights.get(position);

        holder.sourceText.setText(flightItem.getLabel());
        holder.destinationText.setText(flightItem.getSubtitle());

        // The airline code is formatted into the airlines_logo_url string resource to build the
        // address whose image is loaded into this row's logo view.
        Picasso.with(context).load(context.getString(R.string.airlines_logo_url, flightItem.getText())).into(holder.airlineLogo);

        // Builds "name (code)" from the static name table in Splash; while that table is null the
        // name part is empty, so a code such as XY shows as " (XY)".
        holder.airlineText.setText(String.format(Locale.ENGLISH, "%s (%s)",
                Splash.foreignAirlineNames == null ? "" : Splash.foreignAirlineNames.get(flightItem.getText()), flightItem.getText()));

        holder.kindText.setText(flights.get(position).getHint());
        holder.infoText.setText(flights.get(position).getTooltip());

        // Visibility is set in every branch because holders are reused. The whole airline block is
        // hidden only when label, subtitle and code are all empty, and the source-destination part
        // is hidden when only the code is present.
        if (TextUtils.isEmpty(flightItem.getLabel()) &&
                TextUtils.isEmpty(flightItem.getSubtitle()) &&
                TextUtils.isEmpty(flightItem.getText())) {
            holder.airLayout.setVisibility(View.GONE);
        } else {
            holder.airLayout.setVisibility(View.VISIBLE);
            if (TextUtils.isEmpty(flightItem.getLabel()) &&
                    TextUtils.isEmpty(flightItem.getSubtitle())) {
                holder.srcDstLayout.setVisibility(View.GONE);
            } else {
                holder.srcDstLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public int getItemCount() {
        return flights.size();
    }

    public class RollViewHolder extends RecyclerView.ViewHolder {
        private TextView sourceText;
        private TextView destinationText;
        private ImageView airlineLogo;
        private TextView airlineText;
        private TextView infoText;
        private TextView kindText;

        private View srcDstLayout;
        private View airLayout;

        public RollViewHolder(View itemView) {
            super(itemView);

            sourceText = (TextView) itemView.findViewById(R.id.activity_flight_foreign_rolls_content_source);
            destinationText = (TextView) itemView.findViewById(R.id.activity_flight_foreign_rolls_content_dest);
            airlineLogo = (ImageView) itemView.findViewById(R.id.activity_flight_foreign_rolls_content_airline_logo);
            airlineText = (TextView) itemView.findViewById(R.id.activity_flight_foreign_rolls_content_airline);
            infoText = (TextView) itemView.findViewById(R.id.activity_flight_foreign_rolls_content_info);
            kindText = (TextView) itemView.findViewById(R.id.activity_flight_foreign_rolls_content_kind);
            airLayout = itemView.findViewById(R.id.activity_flight_foreign_rolls_content_src_dst_air_layout);
            srcDstLayout = itemView.findViewById(R.id.activity_flight_foreign_rolls_content_src_dst_layout);
        }
    }
}
