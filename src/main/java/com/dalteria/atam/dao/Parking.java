/*
 * A greenDAO entity for one parking session that also serves as the Gson target for the server's
 * JSON. It holds the session's times, costs and place as columns, and it links to a Vehicles row
 * and a Zone row through vehicleId and parkingZoneId. The get relation methods load from the
 * database through the DaoSession that greenDAO passes in via __setDaoSession, and they cache the
 * result per key. The pick methods return whatever object was parsed. Which pair to use depends on
 * whether the instance came from the database or from the network.
 */
package com.dalteria.atam.dao;

import com.dalteria.atam.DaoSession;
import com.dalteria.atam.VehiclesDao;
import com.dalteria.atam.ZoneDao;

import org.greenrobot.greendao.DaoException;
import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;
import org.greenrobot.greendao.annotation.ToOne;

/**
 * A parking session (JSON from the api/v2/parking endpoints, with the nested "vehicle" and
 * "parkingZone" objects). startDate and endDate are epoch seconds, costs in euro, cost minutes the
 * prepaid minutes used.
 */
@Entity
public class Parking {

    @Id
    private Long id;
    private String status;
    private Long startDate;
    private Long endDate;
    private float estimatedCost;
    private int estimatedCostMinutes;
    private float actualCost;
    private int actualCostMinutes;
    private String address;
    private double latitude;
    private double longitude;
    /**
     * Join column for getVehicle; changing it makes the next getVehicle call reload.
     */
    private Long vehicleId;
    private Long parkingZoneId;

    @ToOne(joinProperty = "vehicleId")
    private Vehicles vehicle;

    @ToOne(joinProperty = "parkingZoneId")
    private Zone parkingZone;

    /**
     * Transient, so Gson and Java serialization skip it; it is set only for instances attached
     * through greenDAO and is null otherwise.
     */
    private transient DaoSession daoSession;
    /**
     * The key the cached vehicle was loaded for; it is null until the first load.
     */
    private transient Long vehicle__resolvedKey;
    private transient Long parkingZone__resolvedKey;

    public Parking() {
    }

    public Parking(Long id, String status, Long startDate, Long endDate, float estimatedCost,
            int estimatedCostMinutes, float actualCost, int actualCostMinutes, String address,
            double latitude, double longitude, Long vehicleId, Long parkingZoneId) {
        this.id = id;
        this.status = status;
        this.startDate = startDate;
        this.endDate = endDate;
        this.estimatedCost = estimatedCost;
        this.estimatedCostMinutes = estimatedCostMinutes;
        this.actualCost = actualCost;
        this.actualCostMinutes = actualCostMinutes;
        this.address = address;
        this.latitude = latitude;
        this.longitude = longitude;
        this.vehicleId = vehicleId;
        this.parkingZoneId = parkingZoneId;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public Long getStartDate() {
        return startDate;
    }

    public void setStartDate(Long startDate) {
        this.startDate = startDate;
    }

    public Long getEndDate() {
        return endDate;
    }

    public void setEndDate(Long endDate) {
        this.endDate = endDate;
    }

    public float getEstimatedCost() {
        return estimatedCost;
    }

    public void setEstimatedCost(float estimatedCost) {
        this.estimatedCost = estimatedCost;
    }

    public int getEstimatedCostMinutes() {
        return estimatedCostMinutes;
    }

    public void setEstimatedCostMinutes(int estimatedCostMinutes) {
        this.estimatedCostMinutes = estimatedCostMinutes;
    }

    public float getActualCost() {
        return actualCost;
    }

    public void setActualCost(float actualCost) {
        this.actualCost = actualCost;
    }

    public int getActualCostMinutes() {
        return actualCostMinutes;
    }

    public void setActualCostMinutes(int actualCostMinutes) {
        this.actualCostMinutes = actualCostMinutes;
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

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public Long getVehicleId() {
        return vehicleId;
    }

    public void setVehicleId(Long vehicleId) {
        this.vehicleId = vehicleId;
    }

    public Long getParkingZoneId() {
        return parkingZoneId;
    }

    public void setParkingZoneId(Long parkingZoneId) {
        this.parkingZoneId = parkingZoneId;
    }

    /** To-one relationship, resolved on first access. */
    public Vehicles getVehicle() {
        Long __key = this.vehicleId;
        // Reloads when nothing has been loaded yet or when vehicleId has changed since. With
        // vehicleId 7, the first call loads row 7 and later calls return it from the field, until
        // setVehicleId(9) makes the next call load row 9.
        if (vehicle__resolvedKey == null || !vehicle__resolvedKey.equals(__key)) {
            final DaoSession daoSession = this.daoSession;
            if (daoSession == null) {
                // Thrown for any instance whose session was never set, such as one built with a
                // constructor.
                throw new DaoException("Entity is detached from DAO context");
            }
            VehiclesDao targetDao = daoSession.getVehiclesDao();
            Vehicles vehicleNew = targetDao.load(__key);
            // The field and its key are written together under the lock, so a concurrent call
            // never pairs a vehicle with a different key.
            synchronized (this) {
                vehicle = vehicleNew;
                vehicle__resolvedKey = __key;
            }
        }
        return vehicle;
    }

    /**
     * The vehicle as parsed from the JSON. Unlike getVehicle(), this needs neither a DAO session
     * nor vehicleId, which an object parsed by Gson does not have.
     */
    public Vehicles pickVehicle() {
        return vehicle;
    }

    /** To-one relationship, resolved on first access. */
    public Zone getParkingZone() {
        Long __key = this.parkingZoneId;
        // Follows the same rule as getVehicle, keyed on parkingZoneId.
        if (parkingZone__resolvedKey == null || !parkingZone__resolvedKey.equals(__key)) {
            final DaoSession daoSession = this.daoSession;
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            ZoneDao targetDao = daoSession.getZoneDao();
            Zone parkingZoneNew = targetDao.load(__key);
            synchronized (this) {
                parkingZone = parkingZoneNew;
                parkingZone__resolvedKey = __key;
            }
        }
        return parkingZone;
    }

    /**
     * The parkingZone as parsed from the JSON. Unlike getParkingZone(), this needs neither a DAO
     * session nor parkingZoneId, which an object parsed by Gson does not have.
     */
    public Zone pickZone() {
        return parkingZone;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        // greenDAO calls this when it attaches the entity; without it, both get relation methods
        // throw.
        this.daoSession = daoSession;
    }

}
