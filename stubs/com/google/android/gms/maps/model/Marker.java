// Stand-in for the Google Maps SDK class Marker (play-services-maps, renderer not rebuilt): a
// marker that GoogleMap.addMarker keeps in its list. It holds its position, title, snippet, icon,
// tag, visibility and info window anchor; showInfoWindow asks the map's InfoWindowAdapter for the
// window as the SDK does when it renders one, and keeps the View it got for the host to read.
package com.google.android.gms.maps.model;

import android.view.View;

import com.google.android.gms.maps.GoogleMap;

public final class Marker {

    /** Stand-in wiring (not in the SDK): what a marker asks of the map that holds it. */
    public interface Holder {
        void remove(Marker marker);

        GoogleMap.InfoWindowAdapter getInfoWindowAdapter();

        /** The map shows one info window at a time: it hides the one shown before. */
        void onInfoWindowShown(Marker marker);
    }

    private final Holder holder;
    private LatLng position;
    private final String title;
    private String snippet;
    private BitmapDescriptor icon;
    private Object tag;
    private boolean visible = true;
    private float infoWindowAnchorU = 0.5f;
    private float infoWindowAnchorV = 0f;
    private boolean infoWindowShown;
    private View infoWindowView;

    /** Made by GoogleMap.addMarker. */
    public Marker(Holder holder, MarkerOptions options) {
        this.holder = holder;
        this.position = options.getPosition();
        this.title = options.getTitle();
        this.snippet = options.getSnippet();
        this.icon = options.getIcon();
    }

    public void remove() {
        hideInfoWindow();
        holder.remove(this);
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    public void setSnippet(String snippet) {
        this.snippet = snippet;
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
        if (!visible) hideInfoWindow();
    }

    public void setInfoWindowAnchor(float anchorU, float anchorV) {
        this.infoWindowAnchorU = anchorU;
        this.infoWindowAnchorV = anchorV;
    }

    /**
     * Renders the window as the SDK does: the adapter's getInfoWindow, else its getInfoContents,
     * else the map's own window with the title and snippet (none when both are null). Does
     * nothing for a hidden marker.
     */
    public void showInfoWindow() {
        if (!visible) return;
        GoogleMap.InfoWindowAdapter adapter = holder.getInfoWindowAdapter();
        View view = null;
        if (adapter != null) {
            view = adapter.getInfoWindow(this);
            if (view == null) view = adapter.getInfoContents(this);
        }
        if (view == null && title == null && snippet == null) return;
        holder.onInfoWindowShown(this);
        infoWindowView = view;
        infoWindowShown = true;
    }

    public void hideInfoWindow() {
        infoWindowShown = false;
        infoWindowView = null;
    }

    public boolean isInfoWindowShown() {
        return infoWindowShown;
    }

    public boolean isVisible() {
        return visible;
    }

    // ---- Host access (not in the SDK): what the map would draw. ----

    public BitmapDescriptor getIcon() {
        return icon;
    }

    /** The info window anchor as {u, v}, in fractions of the icon size. */
    public float[] getInfoWindowAnchor() {
        return new float[]{infoWindowAnchorU, infoWindowAnchorV};
    }

    /**
     * The View the InfoWindowAdapter returned for the window now shown, or null when no window is
     * shown or the map's own title/snippet window is.
     */
    public View getInfoWindowView() {
        return infoWindowView;
    }
}
