// Stand-in for the Google Maps SDK class Dot (play-services-maps, renderer not rebuilt): a dot of
// a stroke pattern.
package com.google.android.gms.maps.model;

public final class Dot extends PatternItem {

    public Dot() {
    }
}
