// Stand-in for the Google Maps SDK class LatLngBounds (play-services-maps, renderer not rebuilt):
// keeps its south-west and north-east corners; the longitude range may cross the 180th meridian
// (west > east), as in the SDK.
package com.google.android.gms.maps.model;

public final class LatLngBounds {

    public final LatLng southwest;
    public final LatLng northeast;

    public LatLngBounds(LatLng southwest, LatLng northeast) {
        this.southwest = southwest;
        this.northeast = northeast;
    }

    public static Builder builder() {
        return new Builder();
    }

    public boolean contains(LatLng point) {
        return southwest.latitude <= point.latitude && point.latitude <= northeast.latitude
                && containsLongitude(southwest.longitude, northeast.longitude, point.longitude);
    }

    private static boolean containsLongitude(double west, double east, double lng) {
        if (west <= east) return west <= lng && lng <= east;
        return west <= lng || lng <= east;
    }

    /**
     * Grows to the smallest bounds holding every included point, going round the shorter way in
     * longitude, as the SDK's builder does.
     */
    public static final class Builder {
        private double south = Double.POSITIVE_INFINITY;
        private double north = Double.NEGATIVE_INFINITY;
        private double west = Double.NaN;
        private double east = Double.NaN;

        public Builder() {
        }

        public Builder include(LatLng point) {
            south = Math.min(south, point.latitude);
            north = Math.max(north, point.latitude);
            double lng = point.longitude;
            if (Double.isNaN(west)) {
                west = lng;
                east = lng;
            } else if (!containsLongitude(west, east, lng)) {
                // Extend the side that needs the smaller step to reach the point.
                if (((west - lng) + 360) % 360 < ((lng - east) + 360) % 360) {
                    west = lng;
                } else {
                    east = lng;
                }
            }
            return this;
        }

        public LatLngBounds build() {
            if (Double.isNaN(west)) throw new IllegalStateException("no included points");
            return new LatLngBounds(new LatLng(south, west), new LatLng(north, east));
        }
    }
}
