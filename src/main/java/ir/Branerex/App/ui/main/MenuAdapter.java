/*
 * Turns a list of service types into home-screen tiles. onCreateViewHolder inflates one tile,
 * MenuViewHolder looks up its icon and title views once, and onBindViewHolder fills them from the
 * type at that position and wires the tap to the listener. The adapter holds the caller's list by
 * reference, not a copy, so the list's size and order are always the tile count and tile order.
 */
package ir.Branerex.App.ui.main;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import ir.Branerex.App.R;
import ir.Branerex.App.ui.Splash;

import java.util.ArrayList;

/**
 * The home screen's service tiles, one per enabled service in the order given. A tap reports the
 * service to the listener.
 */
public class MenuAdapter extends RecyclerView.Adapter<MenuAdapter.MenuViewHolder> {

    /**
     * Receives the service type of the tapped tile from the click handler set in onBindViewHolder.
     */
    public interface MenuItemListener {
        void onAppTypeSelected(Splash.AppType appType);
    }

    private Context context;
    /**
     * Not copied: later changes to this list by the caller show up only once RecyclerView is told
     * to rebind.
     */
    private ArrayList<Splash.AppType> appTypes;
    /**
     * May be null; taps are then ignored.
     */
    private MenuItemListener listener;

    // Every caller passes false for the flag; the code shows no use of it.
    public MenuAdapter(Context context, ArrayList<Splash.AppType> appTypes, boolean flag, MenuItemListener listener) {
        this.context = context;
        this.appTypes = appTypes;
        this.listener = listener;
    }

    @Override
    public MenuViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches and recycles the view itself;
        // passing parent still gives the view its layout params.
        View view = LayoutInflater.from(context).inflate(R.layout.layout_menu_item, parent, false);
        return new MenuViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MenuViewHolder holder, int position) {
        // Final so the anonymous click listener below can capture the type of this particular
        // binding.
        final Splash.AppType appType = appTypes.get(position);
        switch (appType) {
            case FLIGHT:
                holder.iconView.setImageResource(R.drawable.menu_flight);
                holder.titleView.setText(R.string.menu_flight);
                break;
            case HOTEL:
                holder.iconView.setImageResource(R.drawable.menu_hotel);
                holder.titleView.setText(R.string.menu_hotel);
                break;
            case TRAIN:
                holder.iconView.setImageResource(R.drawable.menu_train);
                holder.titleView.setText(R.string.menu_train);
                break;
            case BUS:
                holder.iconView.setImageResource(R.drawable.menu_bus);
                holder.titleView.setText(R.string.menu_bus);
                break;
            case TOUR:
                holder.iconView.setImageResource(R.drawable.menu_tour);
                holder.titleView.setText(R.string.menu_tour);
                break;
            case TRAVEL_INSURANCE:
                holder.iconView.setImageResource(R.drawable.menu_travel_insurance);
                holder.titleView.setText(R.string.menu_travel_insurance);
                break;
            // Any type without its own case gets the generic custom-tab icon and title, so an
            // unhandled type still shows a tile instead of failing.
            default:
                holder.iconView.setImageResource(R.drawable.menu_custom_tab);
                holder.titleView.setText(R.string.menu_custom_tab);
                break;
        }
        // A new listener replaces the old one on every bind, so a recycled tile reports the type
        // it shows now, not the one from its previous position.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onAppTypeSelected(appType);
            }
        });
    }

    @Override
    public int getItemCount() {
        return appTypes.size();
    }

    /**
     * Finds the two child views once per inflated tile, so binding does not search the view tree
     * each time.
     */
    public class MenuViewHolder extends RecyclerView.ViewHolder {
        private ImageView iconView;
        private TextView titleView;

        public MenuViewHolder(View itemView) {
            super(itemView);
            iconView = (ImageView) itemView.findViewById(R.id.menu_item_icon);
            titleView = (TextView) itemView.findViewById(R.id.menu_item_title);
        }
    }
}
