// Stand-in for the Google Maps SDK class Dash (play-services-maps, renderer not rebuilt): a dash
// of a stroke pattern, keeping its length in pixels.
package com.google.android.gms.maps.model;

public final class Dash extends PatternItem {

    public final float length;

    public Dash(float length) {
        this.length = length;
    }
}
