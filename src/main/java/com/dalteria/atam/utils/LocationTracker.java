package com.dalteria.atam.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import androidx.core.content.ContextCompat;

import com.dalteria.atam.configuration.Constant;

/**
 * Device position from LocationManager. The constructor reads the last known location and, when a
 * location permission is granted, asks the enabled providers for updates until stopUsingTracker()
 * is called. GPS needs the fine permission; the network provider works with either.
 */
public class LocationTracker implements LocationListener {

    private final Context context;
    private LocationManager locationManager;
    private Location location;
    // 0 while no position is known.
    private double latitude;
    private double longitude;

    public LocationTracker(Context context) {
        this.context = context;
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (hasFinePermission() && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
                    Constant.MIN_TIME_BW_UPDATES, Constant.MIN_DISTANCE_CHANGE_FOR_UPDATES, this);
        }
        if (hasCoarsePermission() && locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER,
                    Constant.MIN_TIME_BW_UPDATES, Constant.MIN_DISTANCE_CHANGE_FOR_UPDATES, this);
        }
        getLocation();
    }

    /**
     * The newest of the last known GPS and network fixes and the updates received so far, or null
     * when there is none (no permission, providers off, or no fix yet).
     */
    public Location getLocation() {
        if (hasFinePermission()) {
            keepIfNewer(locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER));
        }
        if (hasCoarsePermission()) {
            keepIfNewer(locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER));
        }
        return location;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void stopUsingTracker() {
        locationManager.removeUpdates(this);
    }

    private void keepIfNewer(Location candidate) {
        if (candidate != null && (location == null || candidate.getTime() > location.getTime())) {
            setLocation(candidate);
        }
    }

    private void setLocation(Location newLocation) {
        location = newLocation;
        latitude = newLocation.getLatitude();
        longitude = newLocation.getLongitude();
    }

    // Fine location includes coarse.
    private boolean hasCoarsePermission() {
        return hasFinePermission() || ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    private boolean hasFinePermission() {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void onLocationChanged(Location newLocation) {
        setLocation(newLocation);
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
