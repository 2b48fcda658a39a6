/*
 * Rows are the manager's rooms followed by one add row. The count is therefore the room count plus
 * one, and the view type comes from comparing the position with the room count. Each room row
 * shows its title, its counts and its children's ages from the HotelRoomInfo. Its buttons change
 * that room object, or the manager's list, in place and then ask the list to redraw. The caller's
 * manager is edited directly, so it holds the result once editing ends.
 */
package ir.Branerex.App.booking.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import ir.Branerex.App.R;
import ir.Branerex.App.hotel.object.HotelRoomInfo;
import ir.Branerex.App.hotel.object.HotelRoomManager;

import java.util.Locale;

/**
 * Edits the rooms of a HotelRoomManager in place: one row per room with its adults and children
 * (a child is added with the age chosen in the row), and a last row that adds a room.
 */
public class RoomInfoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View types for a room row and for the add row at the end.
     */
    private static final int TYPE_ROOM = 0, TYPE_ADD = 1;
    /**
     * The ages a child can be given, 1 to 11.
     */
    private static final Integer[] CHILD_AGES = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11};

    private HotelRoomManager roomManager;

    public RoomInfoAdapter(HotelRoomManager roomManager) {
        this.roomManager = roomManager;
    }

    @Override
    public int getItemViewType(int position) {
        // With two rooms, positions 0 and 1 are rooms and position 2 is the add row.
        return position < roomManager.getRooms().size() ? TYPE_ROOM : TYPE_ADD;
    }

    @Override
    public int getItemCount() {
        // The extra one is the add row; with zero rooms the list still shows that single row.
        return roomManager.getRooms().size() + 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == TYPE_ADD)
            return new AddViewHolder(inflater.inflate(R.layout.activity_roominfo_recycler_add, parent, false));
        return new RoomViewHolder(inflater.inflate(R.layout.activity_roominfo_recycler_content, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        if (viewHolder instanceof AddViewHolder) {
            // addRoom changes the count, so the whole list is redrawn. That moves the add row down
            // and shows the remove buttons now that more than one room exists.
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    roomManager.addRoom(new HotelRoomInfo());
                    notifyDataSetChanged();
                }
            });
            return;
        }
        final RoomViewHolder holder = (RoomViewHolder) viewHolder;
        final Context context = holder.itemView.getContext();
        final HotelRoomInfo room = roomManager.getRooms().get(position);

        // Titles are numbered from the position, so a full redraw after a removal renumbers the
        // rooms below it.
        holder.titleView.setText(String.format(Locale.ENGLISH, "%s %d", context.getString(R.string.room), position + 1));
        holder.adultsView.setText(String.valueOf(room.getnAdult()));
        holder.childrenView.setText(String.valueOf(room.getnChilds()));
        // Ages 3 and 7 show as "3, 7"; a room with no children shows an empty string.
        holder.agesView.setText(TextUtils.join(", ", room.getChildrenAges()));
        // The only room can't be removed.
        holder.removeView.setVisibility(roomManager.getRooms().size() > 1 ? View.VISIBLE : View.GONE);
        // The spinner adapter is set only once per holder, so a recycled row keeps its current
        // choice instead of resetting.
        if (holder.ageSpinner.getAdapter() == null)
            holder.ageSpinner.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_spinner_dropdown_item, CHILD_AGES));

        holder.removeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the holder's current position, since the row may have moved since it was
                // bound. The full redraw then renumbers titles and may hide the last remaining
                // remove button.
                roomManager.removeRoom(holder.getAdapterPosition());
                notifyDataSetChanged();
            }
        });
        // A room keeps at least one adult.
        holder.adultMinusView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // At 1 adult, minus gives max(1, 0) = 1, so the count stays.
                room.setnAdult(Math.max(1, room.getnAdult() - 1));
                // Only this row's numbers changed, so only it is rebound.
                notifyItemChanged(holder.getAdapterPosition());
            }
        });
        holder.adultPlusView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No upper limit is applied here.
                room.setnAdult(room.getnAdult() + 1);
                notifyItemChanged(holder.getAdapterPosition());
            }
        });
        holder.childMinusView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                room.removeChild();
                notifyItemChanged(holder.getAdapterPosition());
            }
        });
        holder.childPlusView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The new child's age is the spinner's current choice; the cast holds because the
                // spinner's adapter is built from the Integer array CHILD_AGES.
                room.addChild((Integer) holder.ageSpinner.getSelectedItem());
                notifyItemChanged(holder.getAdapterPosition());
            }
        });
    }

    public class RoomViewHolder extends RecyclerView.ViewHolder {
        private TextView titleView, removeView;
        private TextView adultMinusView, adultsView, adultPlusView;
        private TextView childMinusView, childrenView, childPlusView, agesView;
        private Spinner ageSpinner;

        public RoomViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.roominfo_title);
            removeView = (TextView) itemView.findViewById(R.id.roominfo_remove);
            adultMinusView = (TextView) itemView.findViewById(R.id.roominfo_adult_minus);
            adultsView = (TextView) itemView.findViewById(R.id.roominfo_adults);
            adultPlusView = (TextView) itemView.findViewById(R.id.roominfo_adult_plus);
            childMinusView = (TextView) itemView.findViewById(R.id.roominfo_child_minus);
            childrenView = (TextView) itemView.findViewById(R.id.roominfo_children);
            childPlusView = (TextView) itemView.findViewById(R.id.roominfo_child_plus);
            agesView = (TextView) itemView.findViewById(R.id.roominfo_child_ages);
            ageSpinner = (Spinner) itemView.findViewById(R.id.roominfo_child_age);
        }
    }

    /**
     * Holds no views; the whole item is the click target set in onBindViewHolder.
     */
    public class AddViewHolder extends RecyclerView.ViewHolder {
        public AddViewHolder(View itemView) {
            super(itemView);
        }
    }
}
