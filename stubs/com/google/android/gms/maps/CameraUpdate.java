// Stand-in for the Google Maps SDK class CameraUpdate (play-services-maps, renderer not rebuilt):
// a camera change made by CameraUpdateFactory, worked out against the map's camera, size and
// padding when GoogleMap.moveCamera/animateCamera applies it.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public final class CameraUpdate {

    interface Change {
        CameraPosition apply(GoogleMap map);
    }

    final Change change;

    CameraUpdate(Change change) {
        this.change = change;
    }
}
