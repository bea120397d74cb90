/*
 * Holds a user's vehicle as a greenDAO entity. ParkingSubscription refers to it by id through
 * activeVehicleId and lists allowed vehicles by id in vehicleIds.
 */
package com.dalteria.atam.dao;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;

/**
 * A vehicle of the user (api/v2/user/vehicles); status is "active" or "deleted".
 */
@Entity
public class Vehicles {

    /**
     * Boxed Long so that a null id lets greenDAO assign the key.
     * ParkingSubscription.getActive_vehicle loads rows by this id.
     */
    @Id
    private Long id;
    private String name;
    private String licensePlate;
    /**
     * A plain String: the code keeps no check that limits it to the two documented values.
     */
    private String status;

    public Vehicles() {
    }

    public Vehicles(Long id, String name, String licensePlate, String status) {
        this.id = id;
        this.name = name;
        this.licensePlate = licensePlate;
        this.status = status;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLicensePlate() {
        return licensePlate;
    }

    public void setLicensePlate(String licensePlate) {
        this.licensePlate = licensePlate;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

}
