package com.dalteria.atam.mainFragment.parking;

import com.dalteria.atam.dao.Vehicles;
import com.dalteria.atam.dao.Zone;
import com.google.android.gms.maps.model.LatLng;

/**
 * The choices of the new-parking flow, shared by its pages and ParkingDetailActivity: the position
 * and its address, the zone, the vehicle and the free minutes left to that vehicle in that zone.
 * deleteInstance starts a new flow with nothing chosen.
 */
public class AddressDataSingleton {

    private static AddressDataSingleton instance;

    private LatLng position;
    private String address;
    private Zone zone;
    private Vehicles vehicle;
    private int freeMinutes;

    private AddressDataSingleton() {
    }

    public static AddressDataSingleton getInstance() {
        if (instance == null) {
            instance = new AddressDataSingleton();
        }
        return instance;
    }

    public static void deleteInstance() {
        instance = null;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public Zone getZone() {
        return zone;
    }

    public void setZone(Zone zone) {
        this.zone = zone;
    }

    public Vehicles getVehicle() {
        return vehicle;
    }

    public void setVehicle(Vehicles vehicle) {
        this.vehicle = vehicle;
    }

    public int getFreeMinutes() {
        return freeMinutes;
    }

    public void setFreeMinutes(int freeMinutes) {
        this.freeMinutes = freeMinutes;
    }
}
