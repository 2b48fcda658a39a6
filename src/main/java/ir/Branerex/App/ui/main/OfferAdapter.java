/*
 * Lists Offer items in a RecyclerView, one row per offer with no wrapping. Each row shows the
 * Picasso-loaded image and the title. A tap turns the offer's type string into the main activity
 * of the matching service. It then starts that activity with the offer attached as a serialized
 * extra, so the target screen receives the whole Offer.
 */
package ir.Branerex.App.ui.main;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import ir.Branerex.App.R;
import ir.Branerex.App.bus.ui.BusMainActivity;
import ir.Branerex.App.flight.ui.FlightMainActivity;
import ir.Branerex.App.hotel.ui.HotelMainActivity;
import ir.Branerex.App.tour.ui.TourMainActivity;
import ir.Branerex.App.train.ui.TrainMainActivity;
import ir.Branerex.App.travel_insurance.ui.TravelInsuranceMainActivity;

import java.util.List;

public class OfferAdapter extends RecyclerView.Adapter<OfferAdapter.OfferViewHolder> {
    private Context context;
    private List<Offer> offers;

    public OfferAdapter(Context context, List<Offer> destinations) {
        this.context = context;
        this.offers = destinations;
    }

    @Override
    public void onBindViewHolder(OfferViewHolder holder, int position) {
        // getItemCount equals the list size, so this guard only matters when the list was emptied
        // after the count was last read.
        if (offers.size() == 0) return;
        // The position is used directly, unlike the wrapping adapters, because the count never
        // exceeds the list.
        final Offer offer = offers.get(position);

        Picasso.with(context)
                .load(offer.getImageUrl())
                .into(holder.imageView);

        holder.titleView.setText(offer.getTitle());

        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = null;
                // A switch on a String matches exact, case-sensitive text, and a null type throws
                // NullPointerException here. A type matching no case leaves intent null, so the
                // tap does nothing.
                switch (offer.getType()) {
                    // Local and international variants share one activity per service, for flights
                    // and for hotels alike; only the attached offer distinguishes them.
                    case "local_flight":
                        intent = new Intent(context, FlightMainActivity.class);
                        break;
                    case "international_flight":
                        intent = new Intent(context, FlightMainActivity.class);
                        break;
                    case "local_bus":
                        intent = new Intent(context, BusMainActivity.class);
                        break;
                    case "local_train":
                        intent = new Intent(context, TrainMainActivity.class);
                        break;
                    case "insurance":
                        intent = new Intent(context, TravelInsuranceMainActivity.class);
                        break;
                    case "local_hotel":
                        intent = new Intent(context, HotelMainActivity.class);
                        break;
                    case "international_hotel":
                        intent = new Intent(context, HotelMainActivity.class);
                        break;
                    case "tour":
                        intent = new Intent(context, TourMainActivity.class);
                        break;
                }
                if (intent != null) {
                    // The Offer travels under the key "offer", which the receiving activity must
                    // read with the same key.
                    intent.putExtra("offer", offer);
                    context.startActivity(intent);
                }
            }
        });
    }

    @Override
    public OfferViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Rows use the destination item layout and its dest_image and dest_title views.
        View view = LayoutInflater.from(context).inflate(R.layout.layout_destination_item, parent, false);
        return new OfferViewHolder(view);
    }


    @Override
    public int getItemCount() {
        return offers.size();
    }

    public class OfferViewHolder extends RecyclerView.ViewHolder {
        private ImageView imageView;
        private TextView titleView;
        private View rootView;


        public OfferViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            imageView = (ImageView) itemView.findViewById(R.id.dest_image);
            titleView = (TextView) itemView.findViewById(R.id.dest_title);
        }
    }
}
