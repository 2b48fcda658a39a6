// Stand-in for Google Maps (play-services-maps): the real map needs Google Play services on a
// device, which is not here. It hands the code a map object that keeps its markers, camera and
// listeners, so the app's own map code runs; nothing is drawn.
package com.google.android.gms.maps;

import android.content.Context;

public final class MapsInitializer {

    public static int initialize(Context context) {
        // Does nothing and always returns 0, where the real call loads the Maps API.
        return 0;
    }
}
