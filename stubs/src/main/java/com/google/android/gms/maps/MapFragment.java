// Stand-in for Google Maps (play-services-maps): the real map needs Google Play services on a
// device, which is not here. It hands the code a map object that keeps its markers, camera and
// listeners, so the app's own map code runs; nothing is drawn.
package com.google.android.gms.maps;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class MapFragment extends Fragment {

    private final GoogleMap map = new GoogleMap();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Returns an empty frame with no map in it, where the real fragment returns the map's own
        // view.
        return new FrameLayout(inflater.getContext());
    }

    /** As on a device, the map is handed over later, after the caller's own setup has run. */
    public void getMapAsync(final OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(map);
            }
        });
    }
}
