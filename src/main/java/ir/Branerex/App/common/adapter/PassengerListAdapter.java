/*
 * Binds each PassengerInfo in the list to a name row and a document row. The name comes from the
 * English fields and falls back to the Persian ones when those are blank. The document shown is
 * the national code or, if that is missing, the passport number. getItem lets the host read the
 * passenger behind a clicked position.
 */
package ir.Branerex.App.common.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ir.Branerex.App.R;
import ir.Branerex.App.flight.object.PassengerInfo;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Lists saved passengers: names and the document number (national code or passport). The list is
 * the caller's own, which it filters in place.
 */
public class PassengerListAdapter extends RecyclerView.Adapter<PassengerListAdapter.PassengerViewHolder> {

    private final Context context;
    private final ArrayList<PassengerInfo> passengers;

    public PassengerListAdapter(Context context, ArrayList<PassengerInfo> passengers) {
        this.context = context;
        this.passengers = passengers;
    }

    /**
     * Positions follow the list as it is now, so after the caller filters it the adapter must be
     * notified before positions are used again.
     */
    public PassengerInfo getItem(int position) {
        return passengers.get(position);
    }

    @Override
    public PassengerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.activity_flight_latest_passengers_content, parent, false);
        return new PassengerViewHolder(v);
    }

    @Override
    public void onBindViewHolder(PassengerViewHolder holder, int position) {
        PassengerInfo passenger = passengers.get(position);
        // trim removes the joining space, so two empty English names give an empty string and
        // trigger the Persian fallback.
        String name = String.format(Locale.ENGLISH, "%s %s", passenger.getFirstNameEnglish(), passenger.getLastNameEnglish()).trim();
        // Passengers saved by the bus screens have only Persian names.
        if (name.isEmpty())
            name = String.format(Locale.ENGLISH, "%s %s", passenger.getFirstNamePersian(), passenger.getLastNamePersian()).trim();
        holder.nameText.setText(name);
        // A null or empty docId shows the passport number instead.
        holder.documentText.setText(passenger.getDocId() != null && !passenger.getDocId().isEmpty() ? passenger.getDocId() : passenger.getPassportNum());
    }

    @Override
    public int getItemCount() {
        // The list must not be null.
        return passengers.size();
    }

    public class PassengerViewHolder extends RecyclerView.ViewHolder {
        private TextView nameText, documentText;

        public PassengerViewHolder(View v) {
            super(v);
            nameText = (TextView) v.findViewById(R.id.activity_flight_latest_passengers_content_name);
            documentText = (TextView) v.findViewById(R.id.activity_flight_latest_passengers_content_document);
        }
    }
}
