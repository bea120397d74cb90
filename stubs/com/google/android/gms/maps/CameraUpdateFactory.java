// Stand-in for the Google Maps SDK class CameraUpdateFactory (play-services-maps, renderer not
// rebuilt): the camera changes the app asks for. newLatLngBounds fits the bounds into the given
// box (or the map view less its padding) at the greatest zoom, centred, as the SDK does.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {

    private CameraUpdateFactory() {
    }

    public static CameraUpdate newLatLng(final LatLng latLng) {
        return new CameraUpdate(map -> {
            CameraPosition camera = map.getCameraPosition();
            return new CameraPosition(latLng, camera.zoom, camera.tilt, camera.bearing);
        });
    }

    public static CameraUpdate zoomIn() {
        return new CameraUpdate(map -> {
            CameraPosition camera = map.getCameraPosition();
            return new CameraPosition(camera.target, Projection.clampZoom(camera.zoom + 1), camera.tilt, camera.bearing);
        });
    }

    public static CameraUpdate newCameraPosition(final CameraPosition camera) {
        return new CameraUpdate(map -> new CameraPosition(camera.target, Projection.clampZoom(camera.zoom), camera.tilt, camera.bearing));
    }

    public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int padding) {
        return new CameraUpdate(map -> fit(bounds,
                map.mapWidth() - map.padding[0] - map.padding[2] - 2 * padding,
                map.mapHeight() - map.padding[1] - map.padding[3] - 2 * padding,
                map.density(), "newLatLngBounds(LatLngBounds, int)"));
    }

    public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int width, final int height, final int padding) {
        return new CameraUpdate(map -> fit(bounds, width - 2 * padding, height - 2 * padding,
                map.density(), "newLatLngBounds(LatLngBounds, int, int, int)"));
    }

    private static CameraPosition fit(LatLngBounds bounds, int width, int height, float density, String call) {
        if (width <= 0 || height <= 0) {
            throw new IllegalStateException("Error using " + call + ": View size is too small after padding is applied.");
        }
        double west = Projection.x(bounds.southwest.longitude);
        double spanX = Projection.x(bounds.northeast.longitude) - west;
        if (spanX < 0) spanX += 1;
        double north = Projection.y(bounds.northeast.latitude);
        double south = Projection.y(bounds.southwest.latitude);
        double tile = 256 * density;
        // A span of 0 gives an infinite zoom, which the clamp turns into the greatest one.
        double zoom = Math.min(log2(width / (tile * spanX)), log2(height / (tile * (south - north))));
        return new CameraPosition(Projection.latLng(west + spanX / 2, (north + south) / 2), Projection.clampZoom(zoom), 0, 0);
    }

    private static double log2(double value) {
        return Math.log(value) / Math.log(2);
    }
}
