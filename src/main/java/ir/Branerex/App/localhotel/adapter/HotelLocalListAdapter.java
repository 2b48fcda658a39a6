/*
 * Renders a domestic hotel list that grows page by page, and drives its paging. Binding the last
 * row calls loadPage with the next page number, and the listener decides whether to fetch it. A
 * tap passes the row's adapter position to the context, which must implement
 * HotelMapFragment.OnHotelSelectedListener or the cast throws. setItems only swaps the list
 * reference, so the caller must refresh the adapter afterwards.
 */
package ir.Branerex.App.localhotel.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import ir.Branerex.App.R;
import ir.Branerex.App.localhotel.object.HotelLocalListObject;
import ir.Branerex.App.localhotel.object.HotelLocalListProductObject;
import ir.Branerex.App.localhotel.ui.HotelMapFragment;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Rows of domestic hotel results: name, stars, address and the lowest room price. A tap on a row
 * selects the hotel through the host activity, and binding the last row asks the listener for the
 * page after the rows shown.
 */
public class HotelLocalListAdapter extends RecyclerView.Adapter<HotelLocalListAdapter.HotelViewHolder> {

    /**
     * Hotels per page, the "limit" of the search request.
     */
    public static final int PAGE_SIZE = 20;

    private Context context;
    private ArrayList<HotelLocalListObject> hotels;
    /**
     * Gets loadPage calls from binding only; nothing here keeps track of pages already asked for.
     */
    private HotelLocalListListener listener;

    public HotelLocalListAdapter(Context context, ArrayList<HotelLocalListObject> hotels, HotelLocalListListener listener) {
        this.context = context;
        this.hotels = hotels;
        this.listener = listener;
    }

    /**
     * No notify call here: rows keep showing the old list until the caller refreshes the adapter.
     */
    public void setItems(ArrayList<HotelLocalListObject> hotels) {
        this.hotels = hotels;
    }

    @Override
    public HotelViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.activity_hotel_list_recycler_content, parent, false);
        return new HotelViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final HotelViewHolder holder, int position) {
        HotelLocalListObject hotel = hotels.get(position);
        holder.nameView.setText(hotel.getName());
        holder.addressView.setText(hotel.getAddress());
        // Zero stars hides the bar. The rating is still set, so the bar is right whenever a
        // recycled row shows it.
        holder.rateView.setVisibility(hotel.getStars() == 0 ? View.GONE : View.VISIBLE);
        holder.rateView.setRating(hotel.getStars());
        // The lowest product price, seeded by the first product so any price can win. E.g. prices
        // 900000, 750000 and 820000 give 750000; with no products it stays 0.
        float minPrice = 0;
        for (int i = 0; i < hotel.getProducts().size(); i++) {
            HotelLocalListProductObject product = hotel.getProducts().get(i);
            if (i == 0 || minPrice > product.getPrice().floatValue())
                minPrice = product.getPrice().floatValue();
        }
        // Grouped with US symbols and no decimals, e.g. 750000 shows "750,000".
        holder.priceView.setText(new DecimalFormat("#,###,###", DecimalFormatSymbols.getInstance(Locale.US)).format(minPrice));
        // The position is read at tap time rather than bind time, so it follows rows that have
        // moved since binding.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((HotelMapFragment.OnHotelSelectedListener) context).onHotelSelected(holder.getAdapterPosition());
            }
        });
        // Page numbers count from 0, so 20 rows shown ask for page 1.
        if (position == hotels.size() - 1)
            listener.loadPage(hotels.size() / PAGE_SIZE);
    }

    @Override
    public int getItemCount() {
        return hotels.size();
    }

    /**
     * The last row can bind many times, e.g. while scrolling back and forth, so implementations
     * must ignore a page already requested or in flight.
     */
    public interface HotelLocalListListener {
        void loadPage(int page);
    }

    public class HotelViewHolder extends RecyclerView.ViewHolder {
        private TextView nameView;
        private TextView addressView;
        private TextView priceView;
        private RatingBar rateView;

        /**
         * The four views are found once per holder and reused on every bind.
         */
        public HotelViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.hotel_list_name);
            addressView = (TextView) itemView.findViewById(R.id.hotel_list_address);
            priceView = (TextView) itemView.findViewById(R.id.hotel_list_price);
            rateView = (RatingBar) itemView.findViewById(R.id.hotel_list_rate);
        }
    }
}
