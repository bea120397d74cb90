// Stand-in for the Google Maps SDK interface OnMapReadyCallback (play-services-maps, renderer not
// rebuilt): SupportMapFragment.getMapAsync hands the map to it.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {

    void onMapReady(GoogleMap googleMap);
}
