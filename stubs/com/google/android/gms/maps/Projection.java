// Stand-in for the Google Maps SDK class Projection (play-services-maps, renderer not rebuilt):
// a Web-Mercator mapping between LatLng and pixels of the map view for the camera at the moment
// GoogleMap.getProjection was called, as the SDK's is (no tilt or bearing here). As in the SDK,
// the world is 256 dp wide at zoom 0 and doubles with each zoom level, and the camera target sits
// at the centre of the view less the map's padding.
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

public final class Projection {

    static final float MIN_ZOOM = 2;
    static final float MAX_ZOOM = 21;
    private static final double MAX_LATITUDE = 85.05112878;

    private final int width;
    private final int height;
    private final double targetX;
    private final double targetY;
    private final double centerX;
    private final double centerY;
    private final double scale;

    Projection(CameraPosition camera, int width, int height, int[] padding, float density) {
        this.width = width;
        this.height = height;
        this.targetX = x(camera.target.longitude);
        this.targetY = y(camera.target.latitude);
        this.centerX = padding[0] + (width - padding[0] - padding[2]) / 2.0;
        this.centerY = padding[1] + (height - padding[1] - padding[3]) / 2.0;
        this.scale = 256 * density * Math.pow(2, camera.zoom);
    }

    public Point toScreenLocation(LatLng location) {
        double dx = x(location.longitude) - targetX;
        // The nearer copy of the point, across the 180th meridian if need be.
        if (dx > 0.5) dx -= 1;
        if (dx < -0.5) dx += 1;
        return new Point((int) Math.round(centerX + dx * scale),
                (int) Math.round(centerY + (y(location.latitude) - targetY) * scale));
    }

    public LatLng fromScreenLocation(Point point) {
        return latLng(targetX + (point.x - centerX) / scale, targetY + (point.y - centerY) / scale);
    }

    public VisibleRegion getVisibleRegion() {
        LatLng farLeft = fromScreenLocation(new Point(0, 0));
        LatLng nearRight = fromScreenLocation(new Point(width, height));
        return new VisibleRegion(new LatLngBounds(new LatLng(nearRight.latitude, farLeft.longitude),
                new LatLng(farLeft.latitude, nearRight.longitude)));
    }

    /** Web-Mercator x of a longitude, 0..1 across the world. */
    static double x(double longitude) {
        return (longitude + 180) / 360;
    }

    /** Web-Mercator y of a latitude, 0 (north edge) .. 1 (south edge). */
    static double y(double latitude) {
        double sin = Math.sin(Math.toRadians(Math.max(-MAX_LATITUDE, Math.min(MAX_LATITUDE, latitude))));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    static LatLng latLng(double x, double y) {
        return new LatLng(Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y)))), x * 360 - 180);
    }

    static float clampZoom(double zoom) {
        return (float) Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
    }
}
