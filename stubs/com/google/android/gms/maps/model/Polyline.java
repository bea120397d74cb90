// Stand-in for the Google Maps SDK class Polyline (play-services-maps, renderer not rebuilt): a
// line that GoogleMap.addPolyline keeps in its list, with its points, width, colour and pattern.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {

    private final List<LatLng> points;
    private final float width;
    private final int color;
    private List<PatternItem> pattern;

    /** Made by GoogleMap.addPolyline. */
    public Polyline(PolylineOptions options) {
        this.points = new ArrayList<>(options.getPoints());
        this.width = options.getWidth();
        this.color = options.getColor();
    }

    public void setPattern(List<PatternItem> pattern) {
        this.pattern = pattern;
    }

    // ---- Host access: what the map would draw. ----

    public List<LatLng> getPoints() {
        return points;
    }

    public float getWidth() {
        return width;
    }

    public int getColor() {
        return color;
    }

    /** Null for a solid line. */
    public List<PatternItem> getPattern() {
        return pattern;
    }
}
