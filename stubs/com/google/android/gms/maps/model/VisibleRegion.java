// Stand-in for the Google Maps SDK class VisibleRegion (play-services-maps, renderer not rebuilt):
// keeps only the bounds of the map view's area, made by Projection.getVisibleRegion.
package com.google.android.gms.maps.model;

public final class VisibleRegion {

    public final LatLngBounds latLngBounds;

    public VisibleRegion(LatLngBounds latLngBounds) {
        this.latLngBounds = latLngBounds;
    }
}
