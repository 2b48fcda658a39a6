/*
 * Shows hotel items in a vertical RecyclerView and passes paging requests on to its host activity.
 * Data arrives through updateHotels. If that call comes before onCreateView has built the adapter,
 * the list is stored in hotels and hasPendingData is set, and onCreateView then gives that stored
 * list to the new adapter. Page choices from the adapter go through loadPage, and the scroll
 * listener's onLoadMore calls loadMore on the host.
 */
package ir.Branerex.App.localhotel.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ir.Branerex.App.R;
import ir.Branerex.App.localhotel.adapter.HotelLocalListAdapter;
import ir.Branerex.App.localhotel.object.HotelLocalListObject;
import ir.Branerex.App.ui.EndlessScrollListener;

import java.util.ArrayList;

/**
 * Shows hotel results. The parent returned by getActivity() must implement ListPagingListener; the cast in
 * onCreateView fails otherwise.
 */
public class HotelLocalListFragment extends Fragment implements HotelLocalListAdapter.HotelLocalListListener {

    ListPagingListener listener;
    RecyclerView recyclerView;
    HotelLocalListAdapter adapter;
    ArrayList<HotelLocalListObject> hotels;
    /**
     * Set only by updateHotels when it runs before the adapter exists, telling onCreateView to
     * start from the stored hotels.
     */
    boolean hasPendingData;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_hotels_local_list, container, false);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(rootView.getContext());
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // Assigned before the adapter and the scroll listener are built, since both call back into
        // it.
        listener = (ListPagingListener) getActivity();
        // For example, updateHotels(list, true) arriving before the view exists makes the adapter
        // start with list; otherwise it starts empty.
        adapter = new HotelLocalListAdapter(rootView.getContext(), hasPendingData ? hotels : new ArrayList<HotelLocalListObject>(), this);
        recyclerView.setAdapter(adapter);
        // The page number given to onLoadMore is not passed on; the host decides what loadMore
        // fetches.
        recyclerView.setOnScrollListener(new EndlessScrollListener(linearLayoutManager) {
            @Override
            public void onLoadMore(int page) {
                listener.loadMore();
            }
        });
        return rootView;
    }

    @Override
    public void loadPage(int page) {
        listener.loadPage(page);
    }


    /**
     * Replaces the adapter's items outright; with pageReset true the list also jumps back to the
     * first row.
     */
    public void updateHotels(ArrayList<HotelLocalListObject> hotels, boolean pageReset) {
        // Keep the list until the adapter is created in onCreateView
        if (adapter == null) {
            hasPendingData = true;
            this.hotels = hotels;
            return;
        }
        adapter.setItems(hotels);
        adapter.notifyDataSetChanged();
        if (pageReset) {
            recyclerView.scrollToPosition(0);
        }
    }


    public interface ListPagingListener {
        void loadPage(int page);

        void loadMore();

    }


}
