/*
 * Shows Magazine items in a RecyclerView that repeats them without end. getItemCount reports
 * Integer.MAX_VALUE, and each position is folded onto the list by remainder. A bound row shows the
 * Picasso-loaded image and the title. Tapping anywhere on the row starts an ACTION_VIEW intent for
 * the magazine's link.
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

public class MagazineAdapter extends RecyclerView.Adapter<MagazineAdapter.MagazineViewHolder> {
    private Context context;
    private List<Magazine> magazines;

    public MagazineAdapter(Context context, List<Magazine> magazines) {
        this.context = context;
        this.magazines = magazines;
    }

    @Override
    public void onBindViewHolder(MagazineViewHolder holder, int position) {
        // An empty list would make the remainder below divide by zero, so the row is left as
        // inflated.
        if (magazines.size() == 0) return;
        // For example, with 4 magazines, position 10 gives 10 % 4 = 2, the third magazine.
        final Magazine magazine = magazines.get(position % magazines.size());

        Picasso.with(context)
                .load(magazine.getImageUrl())
                .into(holder.imageView);

        holder.titleView.setText(magazine.getTitle());

        // The listener is set again on every bind, so a recycled row opens the link of the
        // magazine it currently shows.
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = magazine.getLink();
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                context.startActivity(i);
            }
        });
    }

    @Override
    public MagazineViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_magazine_item, parent, false);
        return new MagazineViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return Integer.MAX_VALUE;
    }

    public class MagazineViewHolder extends RecyclerView.ViewHolder {
        private ImageView imageView;
        private TextView titleView;
        private View rootView;


        public MagazineViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            imageView = (ImageView) itemView.findViewById(R.id.magazine_image);
            titleView = (TextView) itemView.findViewById(R.id.magazine_title);
        }
    }
}
