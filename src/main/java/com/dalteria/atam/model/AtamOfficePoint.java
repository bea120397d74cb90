/*
 * Holds one fixed map marker as immutable fields. The constructor takes a position, title,
 * snippet, drawable resource id and type string, and the getters return every field except the
 * type.
 */
package com.dalteria.atam.model;

import com.google.android.gms.maps.model.LatLng;

/**
 * A fixed marker of the map (an office or a car-sharing area) with its drawable resource.
 */
public class AtamOfficePoint {
    private LatLng coordinate;
    private String title;
    private String snippet;
    /**
     * An Android drawable resource id (an int from R.drawable), not an image itself.
     */
    private int imageResource;
    private String type;

    public AtamOfficePoint(LatLng coordinate, String title, String snippet, int imageResource, String type) {
        this.coordinate = coordinate;
        this.title = title;
        this.snippet = snippet;
        this.imageResource = imageResource;
        this.type = type;
    }

    public LatLng getCoordinate() {
        return coordinate;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    public int getImageResource() {
        return imageResource;
    }
}
