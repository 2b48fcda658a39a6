/*
 * Displays hotels in a vertically scrolling RecyclerView and passes item taps and end-of-list
 * paging requests to the host activity through HotelListCallback. Hotels given to setHotels before
 * onCreateView has built the adapter are kept in fields and become the adapter's first items.
 * Later calls replace the adapter's items directly.
 */
package ir.Branerex.App.hotel.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ir.Branerex.App.R;
import ir.Branerex.App.hotel.object.HotelListObject;
import ir.Branerex.App.modules.hotel.HotelListAdapter;
import ir.Branerex.App.ui.EndlessScrollListener;

import java.util.ArrayList;

/**
 * Shows hotels in a RecyclerView and passes item clicks and end-of-list paging to the listener.
 * The object from getActivity() must implement HotelListCallback, or the cast throws ClassCastException.
 */
public class HotelListFragment extends Fragment implements HotelListAdapter.HotelListAdapterListener {
    HotelListAdapter adapter;
    RecyclerView recyclerView;
    HotelListCallback listener;

    /**
     * Holds the list passed to setHotels before the adapter exists; onCreateView reads it only
     * when hasPendingHotels is set.
     */
    ArrayList<HotelListObject> hotels;
    boolean hasPendingHotels;

    public void setHotels(ArrayList<HotelListObject> hotels, boolean scrollToTop) {
        if (adapter == null) {
            // Keep the list until the adapter has been created
            hasPendingHotels = true;
            this.hotels = hotels;
        } else {
            // Replaces the adapter's items and redraws every row with notifyDataSetChanged, since
            // no per-item change ranges are tracked.
            adapter.setItems(hotels);
            adapter.notifyDataSetChanged();
            if (scrollToTop)
                recyclerView.scrollToPosition(0);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_hotels_list, container, false);

        recyclerView = (RecyclerView) view.findViewById(R.id.recycler);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(view.getContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // The cast is done here, so the listener is set before any click or scroll callback can
        // reach it.
        listener = (HotelListCallback) getActivity();
        adapter = new HotelListAdapter(view.getContext(), hasPendingHotels ? hotels : new ArrayList<HotelListObject>(), this);
        recyclerView.setAdapter(adapter);
        // Each onLoadMore from EndlessScrollListener is passed on without its page number, so the
        // host activity tracks paging itself.
        recyclerView.setOnScrollListener(new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page) {
                listener.onLoadMore();
            }
        });
        return view;
    }

    @Override
    public void onItemClick(int position) {
        // The adapter position is passed through unchanged.
        listener.onHotelClick(position);
    }

    public interface HotelListCallback {
        void onHotelClick(int position);

        void onLoadMore();
    }
}
