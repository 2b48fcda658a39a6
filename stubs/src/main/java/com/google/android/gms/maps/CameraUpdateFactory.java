// Stand-in for Google Maps (play-services-maps): the real map needs Google Play services on a
// device, which is not here. It hands the code a map object that keeps its markers, camera and
// listeners, so the app's own map code runs; nothing is drawn.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

/**
 * Works without MapsInitializer, where the real factory throws until Maps has been initialized.
 */
public final class CameraUpdateFactory {

    public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
        return new CameraUpdate(new CameraPosition.Builder().target(latLng).zoom(zoom).build());
    }

    public static CameraUpdate newCameraPosition(CameraPosition position) {
        return new CameraUpdate(position);
    }
}
