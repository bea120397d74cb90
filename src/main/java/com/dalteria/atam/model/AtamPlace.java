package com.dalteria.atam.model;

import java.io.Serializable;

/**
 * A place chosen as start or destination of a route. Serializable because it is put in Bundles;
 * the recent places are also kept as JSON by SharedPreference.
 */
public class AtamPlace implements Serializable {
    private String name;
    private String address;
    private double latitude;
    private double longitude;

    public AtamPlace(String name, String address, double latitude, double longitude) {
        this.name = name;
        this.address = address;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
