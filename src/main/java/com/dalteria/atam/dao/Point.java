/*
 * Stores one polygon vertex as a greenDAO row. zoneIdForPoint links the vertex to its Zone, and
 * Zone.getPoints queries on it. setZone keeps the object reference and that key column consistent.
 */
package com.dalteria.atam.dao;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;
import org.greenrobot.greendao.annotation.ToOne;

/**
 * A vertex of a zone's polygon (JSON: inside the zone's "points").
 */
@Entity
public class Point {

    @Id
    private Long id;
    private double latitude;
    private double longitude;
    /**
     * Foreign key column that Zone.points joins on.
     */
    private Long zoneIdForPoint;

    /**
     * Referenced object for zoneIdForPoint, which is the stored value.
     */
    @ToOne(joinProperty = "zoneIdForPoint")
    private Zone zone;

    public Point() {
    }

    public Point(Long id, double latitude, double longitude, Long zoneIdForPoint) {
        this.id = id;
        this.latitude = latitude;
        this.longitude = longitude;
        this.zoneIdForPoint = zoneIdForPoint;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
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

    public Long getZoneIdForPoint() {
        return zoneIdForPoint;
    }

    public void setZoneIdForPoint(Long zoneIdForPoint) {
        this.zoneIdForPoint = zoneIdForPoint;
    }

    /**
     * Copies the zone's id into the key. A null zone, or a zone without an id yet, leaves
     * zoneIdForPoint null and detaches the point from every zone.
     */
    public void setZone(Zone zone) {
        // Locked so the reference and the key change together.
        synchronized (this) {
            this.zone = zone;
            zoneIdForPoint = zone == null ? null : zone.getId();
        }
    }

}
