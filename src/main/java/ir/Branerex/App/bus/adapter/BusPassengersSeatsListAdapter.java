/*
 * Renders the seat map as a RecyclerView whose items are bus rows, each a horizontal LinearLayout
 * filled at bind time with one TextView per place. The selection lives in one list of seat numbers
 * shared by every row, so it survives view recycling. showSeat reads that list to colour a seat
 * gray when taken, in theme colours when selected, and in the free colour otherwise. The screen
 * reads the picks through getSelectedSeats.
 */
package ir.Branerex.App.bus.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import ir.Branerex.App.R;
import ir.Branerex.App.bus.object.BusProvision;
import ir.Branerex.App.ui.Splash;

import java.util.ArrayList;

/**
 * The seat map, one row of the bus per item. A tap on a free seat selects or deselects it; taken
 * seats and the aisle cannot be tapped. The passenger count is not enforced here: the screen
 * checks the selected count against it on pay.
 */
public class BusPassengersSeatsListAdapter extends RecyclerView.Adapter<BusPassengersSeatsListAdapter.RowViewHolder> {

    private Context context;
    private ArrayList<ArrayList<BusProvision.Seat>> seats;
    /**
     * Holds seat numbers, not positions, and is shared by every row, so a recycled row repaints
     * its own picks correctly.
     */
    private ArrayList<Integer> selectedSeats = new ArrayList<>();

    public BusPassengersSeatsListAdapter(Context context, int passengersCount,
                                         ArrayList<ArrayList<BusProvision.Seat>> seats) {
        this.context = context;
        this.seats = seats;
    }

    /**
     * The numbers of the selected seats, in the order they were picked.
     */
    public ArrayList<Integer> getSelectedSeats() {
        // Returns the live list, so later taps change what the caller already holds.
        return selectedSeats;
    }

    @Override
    public RowViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.activity_bus_passengers_seat_selection_recycler_content, parent, false);
        return new RowViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RowViewHolder holder, int position) {
        // A recycled holder still holds the views of the row it showed before; without this it
        // would keep them and add the new seats after them.
        holder.rowLayout.removeAllViews();
        for (final BusProvision.Seat seat : seats.get(position)) {
            final TextView seatView = new TextView(context);
            // Width 0 with weight 1 gives every place in the row, the aisle included, an equal
            // share of the width.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
            params.setMargins(4, 4, 4, 4);
            seatView.setLayoutParams(params);
            seatView.setGravity(Gravity.CENTER);
            seatView.setPadding(0, 16, 0, 16);
            // The aisle also gets an empty view, so the columns of all rows line up.
            holder.rowLayout.addView(seatView);
            // An aisle gets no text, no colour and no click listener.
            if (seat.getNumber() == 0)
                continue;

            seatView.setText(String.valueOf(seat.getNumber()));
            showSeat(seatView, seat);
            seatView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!seat.isAvailable())
                        return;
                    // Kept boxed as Integer so that remove takes the object overload; with an int
                    // it would remove by index.
                    Integer number = seat.getNumber();
                    if (selectedSeats.contains(number))
                        selectedSeats.remove(number);
                    else
                        selectedSeats.add(number);
                    // Repaints only this seat and leaves the row unbound.
                    showSeat(seatView, seat);
                }
            });
        }
    }

    private void showSeat(TextView seatView, BusProvision.Seat seat) {
        if (!seat.isAvailable()) {
            seatView.setBackgroundColor(ContextCompat.getColor(context, R.color.gray));
            seatView.setTextColor(ContextCompat.getColor(context, R.color.white));
        } else if (selectedSeats.contains(seat.getNumber())) {
            seatView.setBackgroundColor(Splash.themeBackgroundColor);
            seatView.setTextColor(Splash.themeTextColor);
        } else {
            seatView.setBackgroundColor(ContextCompat.getColor(context, R.color.bus_seat_free));
            seatView.setTextColor(Splash.appTextColor);
        }
    }

    @Override
    public int getItemCount() {
        return seats.size();
    }

    public class RowViewHolder extends RecyclerView.ViewHolder {
        LinearLayout rowLayout;

        public RowViewHolder(View itemView) {
            super(itemView);
            rowLayout = (LinearLayout) itemView.findViewById(R.id.bus_seat_row);
        }
    }
}
