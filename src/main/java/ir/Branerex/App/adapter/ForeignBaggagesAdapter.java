/*
 * Lists baggage allowances per flight leg in a RecyclerView. Each row binds the source,
 * destination, flight number and baggage text of the list element at its position, so the row
 * count equals the list size. The holder looks up its four text views once, when the row layout is
 * inflated, and reuses them on every bind.
 */
package ir.Branerex.App.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ir.Branerex.App.R;
import ir.Branerex.App.flight.object.FlightForeignBaggagesObject;

import java.util.ArrayList;

public class ForeignBaggagesAdapter extends RecyclerView.Adapter<ForeignBaggagesAdapter.BaggageViewHolder> {

    /**
     * The constructor replaces this empty list with the caller's list, which is kept by reference,
     * so later changes the caller makes to it show up on the next rebind.
     */
    ArrayList<FlightForeignBaggagesObject> baggageList = new ArrayList<>();


    public ForeignBaggagesAdapter(ArrayList<FlightForeignBaggagesObject> rules) {
        baggageList = rules;
    }

    @Override
    public BaggageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_flight_list_foreign_baggages_content, parent, false);
        return new BaggageViewHolder(v);
    }

    @Override
    public void onBindViewHolder(BaggageViewHolder holder, int position) {

        // Each getter result goes straight to setText, with no formatting and no handling of empty
        // values here.
        holder.sourceText.setText(baggageList.get(position).getSource());
        holder.destinationText.setText(baggageList.get(position).getDestination());
        holder.flightNumText.setText(baggageList.get(position).getFlightNum());
        holder.baggagesText.setText(baggageList.get(position).getBaggages());
    }

    @Override
    public int getItemCount() {
        return baggageList.size();
    }

    public class BaggageViewHolder extends RecyclerView.ViewHolder {
        private TextView sourceText;
        private TextView destinationText;
        private TextView flightNumText;
        private TextView baggagesText;

        public BaggageViewHolder(View itemView) {
            super(itemView);

            sourceText = (TextView) itemView.findViewById(R.id.activity_flight_list_foreign_baggages_content_source);
            destinationText = (TextView) itemView.findViewById(R.id.activity_flight_list_foreign_baggages_content_dest);
            flightNumText = (TextView) itemView.findViewById(R.id.activity_flight_list_foreign_baggages_content_flightnum);
            baggagesText = (TextView) itemView.findViewById(R.id.activity_flight_list_foreign_baggages_content_baggages);
        }
    }
}
