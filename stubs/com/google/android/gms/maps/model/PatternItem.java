// Stand-in for the Google Maps SDK class PatternItem (play-services-maps, renderer not rebuilt):
// one element of a stroke pattern (Dash, Dot or Gap).
package com.google.android.gms.maps.model;

public class PatternItem {

    PatternItem() {
    }
}
