/*
 * Holds a bus stop as a plain greenDAO entity with an id, a code, a name and coordinates. It has
 * no relations, so it needs no DaoSession, and all its fields are Serializable types or
 * primitives.
 */
package com.dalteria.atam.dao;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;

import java.io.Serializable;

/**
 * A bus stop (GET atam/poles). Serializable because it is put in Bundles.
 */
@Entity
public class Pole implements Serializable {

    /**
     * Boxed Long so that a null id lets greenDAO assign the key on insert.
     */
    @Id
    private Long id;
    /**
     * Boxed, so it can be null, unlike the primitive coordinates.
     */
    private Long code;
    private String name;
    /**
     * Primitive doubles: coordinates that were never set read as 0.0.
     */
    private double latitude;
    private double longitude;

    public Pole() {
    }

    public Pole(Long id, Long code, String name, double latitude, double longitude) {
        this.id = id;
        this.code = code;
        this.name = name;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getCode() {
        return code;
    }

    public void setCode(Long code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

}
