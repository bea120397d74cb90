package com.dalteria.atam.utils;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;

import com.google.android.gms.maps.model.LatLng;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * Address lookups through android.location.Geocoder, which needs a network connection.
 */
public class GeoCoderManager {

    private Geocoder geocoder;

    public GeoCoderManager(Context context) {
        geocoder = new Geocoder(context, Locale.getDefault());
    }

    /**
     * The first address line of the place at latLng. Every caller handles IOException, so a
     * point where the geocoder finds no address is reported the same way.
     */
    public String getAddressFromLatLng(LatLng latLng) throws IOException {
        List<Address> addresses = geocoder.getFromLocation(latLng.latitude, latLng.longitude, 1);
        if (addresses == null || addresses.isEmpty()) {
            throw new IOException("No address found");
        }
        return addresses.get(0).getAddressLine(0);
    }

    /**
     * The position of the first match for the address, or null when nothing matches.
     */
    public LatLng getLatLngFromAddress(String address) throws IOException {
        List<Address> addresses = geocoder.getFromLocationName(address, 1);
        if (addresses == null || addresses.isEmpty()) {
            return null;
        }
        return new LatLng(addresses.get(0).getLatitude(), addresses.get(0).getLongitude());
    }
}
