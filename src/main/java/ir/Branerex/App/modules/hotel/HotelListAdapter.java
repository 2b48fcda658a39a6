/*
 * Binds one row per hotel of the given list, working out each row's price as the lowest of its
 * products. Taps report the row's current adapter position through the listener.
 */
package ir.Branerex.App.modules.hotel;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import ir.Branerex.App.R;
import ir.Branerex.App.hotel.object.HotelListObject;
import ir.Branerex.App.hotel.object.HotelListProductObject;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Rows of foreign hotel search results: name, stars, address and the lowest offer price. A tap
 * on a row reports its position to the listener.
 */
public class HotelListAdapter extends RecyclerView.Adapter<HotelListAdapter.HotelViewHolder> {

    private Context context;
    private ArrayList<HotelListObject> hotels;
    private HotelListAdapterListener listener;

    public HotelListAdapter(Context context, ArrayList<HotelListObject> hotels, HotelListAdapterListener listener) {
        this.context = context;
        this.hotels = hotels;
        this.listener = listener;
    }

    /**
     * Only swaps the list. The shown rows change only after the caller notifies the adapter.
     */
    public void setItems(ArrayList<HotelListObject> hotels) {
        this.hotels = hotels;
    }

    @Override
    public HotelViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.activity_hotel_list_recycler_content, parent, false);
        return new HotelViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final HotelViewHolder holder, int position) {
        HotelListObject hotel = hotels.get(position);
        holder.nameView.setText(hotel.getName());
        holder.addressView.setText(hotel.getAddress());
        // Zero stars hides the bar.
        holder.rateView.setVisibility(hotel.getStars() == 0 ? View.GONE : View.VISIBLE);
        holder.rateView.setRating(hotel.getStars());
        // The first product always sets the price, and later ones replace it only when cheaper.
        // Prices 300, 250 and 400 show 250. A hotel with no products shows 0.
        float minPrice = 0;
        for (int i = 0; i < hotel.getProducts().size(); i++) {
            HotelListProductObject product = hotel.getProducts().get(i);
            if (i == 0 || minPrice > product.getPrice())
                minPrice = product.getPrice();
        }
        // US symbols keep comma grouping and a dot decimal whatever the device locale, so
        // 1234567.5 shows as "1,234,567.5".
        holder.priceView.setText(new DecimalFormat("#,###,###.##", DecimalFormatSymbols.getInstance(Locale.US)).format(minPrice));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at tap time, so a row moved since binding reports where it
                // is now. A row being removed reports RecyclerView.NO_POSITION.
                listener.onItemClick(holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        // Reads the list last passed in, through the constructor or setItems.
        return hotels.size();
    }

    public interface HotelListAdapterListener {
        void onItemClick(int position);
    }

    public class HotelViewHolder extends RecyclerView.ViewHolder {
        private TextView nameView;
        private TextView addressView;
        private TextView priceView;
        private RatingBar rateView;

        public HotelViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.hotel_list_name);
            addressView = (TextView) itemView.findViewById(R.id.hotel_list_address);
            priceView = (TextView) itemView.findViewById(R.id.hotel_list_price);
            rateView = (RatingBar) itemView.findViewById(R.id.hotel_list_rate);
        }
    }
}
