/*
 * Adapts a MarkerOptions to the clustering library's ClusterItem. Position, title and snippet are
 * read from the options on every call, and the Pole is kept alongside so it can be read back from
 * the item.
 */
package com.dalteria.atam.utils.MapUtils;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.ClusterItem;
import com.dalteria.atam.dao.Pole;

/**
 * A stop on the map: the options its marker is drawn with and the pole it stands for.
 */
public class MarkerItem implements ClusterItem {

    private MarkerOptions markerOptions;
    private Pole pole;

    public MarkerItem(MarkerOptions markerOptions, Pole pole) {
        this.markerOptions = markerOptions;
        this.pole = pole;
    }

    @Override
    public LatLng getPosition() {
        return markerOptions.getPosition();
    }

    @Override
    public String getTitle() {
        return markerOptions.getTitle();
    }

    @Override
    public String getSnippet() {
        return markerOptions.getSnippet();
    }

    /**
     * Returns the same options object given to the constructor. ClusterRenderer copies its icon
     * onto each rendered stop marker.
     */
    public MarkerOptions getMarkerOptions() {
        return markerOptions;
    }

    public Pole getPole() {
        return pole;
    }
}
