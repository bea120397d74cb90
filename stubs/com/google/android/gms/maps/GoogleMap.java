// Stand-in for the Google Maps SDK class GoogleMap (play-services-maps, renderer not rebuilt): no
// tiles are drawn. It keeps the markers, polylines and polygons added to it in lists, the
// listeners and info window adapter set on it, the padding and the camera. moveCamera and
// animateCamera apply a CameraUpdate and report the move to the listeners as the SDK does (move
// started at once; an animation ends after ANIMATION_MS on the main looper with its callback's
// onFinish, then camera idle). The host drives it like a user with the perform* methods below.
package com.google.android.gms.maps;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {

    /** Stand-in (not in the SDK): how long animateCamera takes, in ms of main-looper time. */
    public static final int ANIMATION_MS = 300;

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnMarkerDragListener {
        void onMarkerDragStart(Marker marker);

        void onMarkerDrag(Marker marker);

        void onMarkerDragEnd(Marker marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    public interface OnCameraMoveStartedListener {
        int REASON_GESTURE = 1;
        int REASON_API_ANIMATION = 2;
        int REASON_DEVELOPER_ANIMATION = 3;

        void onCameraMoveStarted(int reason);
    }

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    private final View view;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<>();
    private final List<Polyline> polylines = new ArrayList<>();
    private final List<Polygon> polygons = new ArrayList<>();
    final int[] padding = new int[4];
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), Projection.MIN_ZOOM, 0, 0);
    private boolean myLocationEnabled;

    private OnMarkerClickListener onMarkerClickListener;
    private OnInfoWindowClickListener onInfoWindowClickListener;
    private OnMapClickListener onMapClickListener;
    private OnCameraIdleListener onCameraIdleListener;
    private OnCameraMoveStartedListener onCameraMoveStartedListener;
    private InfoWindowAdapter infoWindowAdapter;

    private Marker infoWindowMarker;
    private Runnable animation;
    private CancelableCallback animationCallback;

    private final Runnable cameraIdle = new Runnable() {
        @Override
        public void run() {
            if (onCameraIdleListener != null) onCameraIdleListener.onCameraIdle();
        }
    };

    private final Marker.Holder markerHolder = new Marker.Holder() {
        @Override
        public void remove(Marker marker) {
            markers.remove(marker);
        }

        @Override
        public InfoWindowAdapter getInfoWindowAdapter() {
            return infoWindowAdapter;
        }

        @Override
        public void onInfoWindowShown(Marker marker) {
            if (infoWindowMarker != null && infoWindowMarker != marker) infoWindowMarker.hideInfoWindow();
            infoWindowMarker = marker;
        }
    };

    GoogleMap(View view) {
        this.view = view;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(markerHolder, options);
        markers.add(marker);
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(options);
        polylines.add(polyline);
        return polyline;
    }

    public Polygon addPolygon(PolygonOptions options) {
        Polygon polygon = new Polygon(options);
        polygons.add(polygon);
        return polygon;
    }

    /** Takes every marker, polyline and polygon off the map. */
    public void clear() {
        hideInfoWindow();
        markers.clear();
        polylines.clear();
        polygons.clear();
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        this.onMarkerClickListener = listener;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        this.onInfoWindowClickListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        this.onMapClickListener = listener;
    }

    public void setOnCameraIdleListener(OnCameraIdleListener listener) {
        this.onCameraIdleListener = listener;
    }

    public void setOnCameraMoveStartedListener(OnCameraMoveStartedListener listener) {
        this.onCameraMoveStartedListener = listener;
    }

    /** Null brings back the map's own window (title and snippet). */
    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        this.infoWindowAdapter = adapter;
    }

    public void setPadding(int left, int top, int right, int bottom) {
        padding[0] = left;
        padding[1] = top;
        padding[2] = right;
        padding[3] = bottom;
    }

    /** As in the SDK, this needs ACCESS_FINE_LOCATION or ACCESS_COARSE_LOCATION granted. */
    public void setMyLocationEnabled(boolean enabled) {
        if (enabled
                && ContextCompat.checkSelfPermission(view.getContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(view.getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            throw new SecurityException("my location requires permission ACCESS_FINE_LOCATION or ACCESS_COARSE_LOCATION");
        }
        this.myLocationEnabled = enabled;
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    /** A snapshot for the camera now; it does not follow later moves, as in the SDK. */
    public Projection getProjection() {
        return new Projection(camera, mapWidth(), mapHeight(), padding.clone(), density());
    }

    public void moveCamera(CameraUpdate update) {
        move(update, 0, null, OnCameraMoveStartedListener.REASON_DEVELOPER_ANIMATION);
    }

    public void animateCamera(CameraUpdate update) {
        move(update, ANIMATION_MS, null, OnCameraMoveStartedListener.REASON_DEVELOPER_ANIMATION);
    }

    public void animateCamera(CameraUpdate update, CancelableCallback callback) {
        move(update, ANIMATION_MS, callback, OnCameraMoveStartedListener.REASON_DEVELOPER_ANIMATION);
    }

    /**
     * A new move cancels the running animation (its callback gets onCancel). The camera goes to
     * the update's position at once (duration 0) or when the animation ends; idle is reported once
     * the camera rests.
     */
    private void move(CameraUpdate update, int durationMs, CancelableCallback callback, int reason) {
        final CameraPosition target = update.change.apply(this);
        handler.removeCallbacks(cameraIdle);
        if (animation != null) {
            handler.removeCallbacks(animation);
            CancelableCallback cancelled = animationCallback;
            animation = null;
            animationCallback = null;
            if (cancelled != null) cancelled.onCancel();
        }
        if (onCameraMoveStartedListener != null) onCameraMoveStartedListener.onCameraMoveStarted(reason);
        if (durationMs == 0) {
            camera = target;
            handler.post(cameraIdle);
            return;
        }
        animationCallback = callback;
        animation = new Runnable() {
            @Override
            public void run() {
                camera = target;
                CancelableCallback finished = animationCallback;
                animation = null;
                animationCallback = null;
                if (finished != null) finished.onFinish();
                // onFinish may have started another move, which reports idle itself.
                if (animation == null) {
                    handler.removeCallbacks(cameraIdle);
                    cameraIdle.run();
                }
            }
        };
        handler.postDelayed(animation, durationMs);
    }

    private void hideInfoWindow() {
        if (infoWindowMarker != null) infoWindowMarker.hideInfoWindow();
        infoWindowMarker = null;
    }

    int mapWidth() {
        int width = view.getWidth();
        return width > 0 ? width : view.getResources().getDisplayMetrics().widthPixels;
    }

    int mapHeight() {
        int height = view.getHeight();
        return height > 0 ? height : view.getResources().getDisplayMetrics().heightPixels;
    }

    float density() {
        return view.getResources().getDisplayMetrics().density;
    }

    // ---- Host access (not in the SDK): a user's gestures, and what the map holds. ----

    /** A tap on the map at point: closes the open info window, then the map click listener. */
    public void performMapClick(LatLng point) {
        hideInfoWindow();
        if (onMapClickListener != null) onMapClickListener.onMapClick(point);
    }

    /**
     * A tap on marker: the marker click listener; unless it returns true, the map's own answer:
     * the marker's info window opens and the camera pans to the marker.
     */
    public void performMarkerClick(Marker marker) {
        if (onMarkerClickListener != null && onMarkerClickListener.onMarkerClick(marker)) return;
        marker.showInfoWindow();
        move(CameraUpdateFactory.newLatLng(marker.getPosition()), ANIMATION_MS, null,
                OnCameraMoveStartedListener.REASON_API_ANIMATION);
    }

    /** A tap on marker's open info window: the info window click listener. */
    public void performInfoWindowClick(Marker marker) {
        if (onInfoWindowClickListener != null) onInfoWindowClickListener.onInfoWindowClick(marker);
    }

    /** A pan or zoom by the user's fingers, ending at update's position. */
    public void performCameraGesture(CameraUpdate update) {
        move(update, 0, null, OnCameraMoveStartedListener.REASON_GESTURE);
    }

    /** The markers on the map now, in the order they were added. */
    public List<Marker> getMarkers() {
        return new ArrayList<>(markers);
    }

    public List<Polyline> getPolylines() {
        return new ArrayList<>(polylines);
    }

    public List<Polygon> getPolygons() {
        return new ArrayList<>(polygons);
    }
}
