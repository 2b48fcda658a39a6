/*
 * Feeds Deal items into a RecyclerView as a strip that seems endless. The reported item count is
 * Integer.MAX_VALUE, and each position wraps onto the list by remainder, so the same deals repeat
 * in order. Binding loads the image through Picasso and sets the title. It also makes the whole
 * row open the deal's link with an ACTION_VIEW intent.
 */
package ir.Branerex.App.ui.main;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import ir.Branerex.App.R;

import java.util.List;

public class DealAdapter extends RecyclerView.Adapter<DealAdapter.DealViewHolder> {
    private Context context;
    private List<Deal> deals;

    public DealAdapter(Context context, List<Deal> deals) {
        this.context = context;
        this.deals = deals;
    }

    @Override
    public void onBindViewHolder(DealViewHolder holder, int position) {
        // With an empty list the count still claims Integer.MAX_VALUE rows. This guard leaves such
        // a row unbound rather than letting the remainder below divide by zero.
        if (deals.size() == 0) return;
        // The remainder maps any position to a real index. With 3 deals, position 7 gives 7 % 3 =
        // 1, the second deal.
        final Deal deal = deals.get(position % deals.size());

        Picasso.with(context)
                .load(deal.getImageUrl())
                .into(holder.imageView);

        holder.titleView.setText(deal.getTitle());

        // Each bind replaces the listener on the recycled row, so a click follows the deal shown
        // now and not the one shown before.
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = deal.getLink();
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                context.startActivity(i);
            }
        });
    }

    @Override
    public DealViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_deal_item, parent, false);
        return new DealViewHolder(view);
    }


    @Override
    public int getItemCount() {
        return Integer.MAX_VALUE;
    }

    public class DealViewHolder extends RecyclerView.ViewHolder {
        private ImageView imageView;
        private TextView titleView;
        private View rootView;


        public DealViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            imageView = (ImageView) itemView.findViewById(R.id.deal_image);
            titleView = (TextView) itemView.findViewById(R.id.deal_title);
        }
    }
}
