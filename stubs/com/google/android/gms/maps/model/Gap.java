// Stand-in for the Google Maps SDK class Gap (play-services-maps, renderer not rebuilt): a gap of a
// stroke pattern, keeping its length in pixels.
package com.google.android.gms.maps.model;

public final class Gap extends PatternItem {

    public final float length;

    public Gap(float length) {
        this.length = length;
    }
}
