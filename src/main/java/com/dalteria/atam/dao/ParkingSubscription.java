/*
 * Holds one parking subscription as a greenDAO entity that serves both as a database row and as
 * the object read from the server's JSON. Scalar fields map to columns. vehicleIds goes into a
 * single text column through the nested VehicleIdsConverter, while the vehicles list lives only in
 * memory. The active vehicle and the notification list are relations whose getters read through
 * the DaoSession given by __setDaoSession, so the entity must be attached first unless the value
 * is already cached. pickActiveVehicle and getVehicles return fields directly, with no database
 * access.
 */
package com.dalteria.atam.dao;

import com.dalteria.atam.DaoSession;
import com.dalteria.atam.ParkingSubscriptionNotificationDao;
import com.dalteria.atam.VehiclesDao;

import org.greenrobot.greendao.DaoException;
import org.greenrobot.greendao.annotation.Convert;
import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;
import org.greenrobot.greendao.annotation.ToMany;
import org.greenrobot.greendao.annotation.ToOne;
import org.greenrobot.greendao.annotation.Transient;
import org.greenrobot.greendao.converter.PropertyConverter;

import java.util.ArrayList;
import java.util.List;

/**
 * A parking subscription of the user (GET api/v2/parking/subscriptions). Dates are epoch seconds.
 * The JSON carries "vehicles" (not stored: their ids go to vehicleIds), "active_vehicle" and
 * "schedule_notifications".
 */
@Entity
public class ParkingSubscription {

    /**
     * Boxed Long so that a null id lets greenDAO assign the row key on insert.
     */
    @Id
    private Long id;
    private String title;
    private String name;
    private String color;
    private float cost;
    private String status;
    private String typology;
    private String validity;
    private String zone;
    /**
     * The three timestamps are primitive longs: they are never null, and a value that was never
     * set reads as 0.
     */
    private long start_at;
    private long end_at;
    private long purchased_at;
    /**
     * Both minute counts are primitive ints, so an unset value stays 0 rather than null.
     */
    private int capacity_minutes;
    private int residue_minutes;
    private String subscription_period;
    private String description;
    /**
     * The converter turns the list into one String column. A null list stays null in the database,
     * and an empty list is stored as "".
     */
    @Convert(converter = VehicleIdsConverter.class, columnType = String.class)
    private List<String> vehicleIds;
    /**
     * Foreign key into the Vehicles table. getActive_vehicle loads by this key.
     */
    private Long activeVehicleId;

    /**
     * Cache of the active vehicle. It is filled either by JSON parsing or by getActive_vehicle,
     * which overwrites it when the key changes.
     */
    @ToOne(joinProperty = "activeVehicleId")
    private Vehicles active_vehicle;

    /**
     * Holds the notification rows whose parkingSubscriptionId equals this entity's id.
     */
    @ToMany(referencedJoinProperty = "parkingSubscriptionId")
    private List<ParkingSubscriptionNotification> schedule_notifications;

    @Transient
    private List<Vehicles> vehicles;

    /**
     * Java transient, so greenDAO does not store it as a column. It stays null until
     * __setDaoSession is called, and until then the relation getters throw when they have to load.
     */
    private transient DaoSession daoSession;
    /**
     * The activeVehicleId that active_vehicle was last loaded for. Null means nothing has been
     * loaded yet.
     */
    private transient Long active_vehicle__resolvedKey;

    public ParkingSubscription() {
    }

    /**
     * Sets every stored column. active_vehicle, schedule_notifications and vehicles stay null, so
     * the relations are loaded lazily on first access.
     */
    public ParkingSubscription(Long id, String title, String name, String color, float cost,
            String status, String typology, String validity, String zone, long start_at,
            long end_at, long purchased_at, int capacity_minutes, int residue_minutes,
            String subscription_period, String description, List<String> vehicleIds,
            Long activeVehicleId) {
        this.id = id;
        this.title = title;
        this.name = name;
        this.color = color;
        this.cost = cost;
        this.status = status;
        this.typology = typology;
        this.validity = validity;
        this.zone = zone;
        this.start_at = start_at;
        this.end_at = end_at;
        this.purchased_at = purchased_at;
        this.capacity_minutes = capacity_minutes;
        this.residue_minutes = residue_minutes;
        this.subscription_period = subscription_period;
        this.description = description;
        this.vehicleIds = vehicleIds;
        this.activeVehicleId = activeVehicleId;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public float getCost() {
        return cost;
    }

    public void setCost(float cost) {
        this.cost = cost;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getTypology() {
        return typology;
    }

    public void setTypology(String typology) {
        this.typology = typology;
    }

    public String getValidity() {
        return validity;
    }

    public void setValidity(String validity) {
        this.validity = validity;
    }

    public String getZone() {
        return zone;
    }

    public void setZone(String zone) {
        this.zone = zone;
    }

    public long getStart_at() {
        return start_at;
    }

    public void setStart_at(long start_at) {
        this.start_at = start_at;
    }

    public long getEnd_at() {
        return end_at;
    }

    public void setEnd_at(long end_at) {
        this.end_at = end_at;
    }

    public long getPurchased_at() {
        return purchased_at;
    }

    public void setPurchased_at(long purchased_at) {
        this.purchased_at = purchased_at;
    }

    public int getCapacity_minutes() {
        return capacity_minutes;
    }

    public void setCapacity_minutes(int capacity_minutes) {
        this.capacity_minutes = capacity_minutes;
    }

    public int getResidue_minutes() {
        return residue_minutes;
    }

    public void setResidue_minutes(int residue_minutes) {
        this.residue_minutes = residue_minutes;
    }

    public String getSubscription_period() {
        return subscription_period;
    }

    public void setSubscription_period(String subscription_period) {
        this.subscription_period = subscription_period;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public List<String> getVehicleIds() {
        return vehicleIds;
    }

    public void setVehicleIds(List<String> vehicleIds) {
        this.vehicleIds = vehicleIds;
    }

    public Long getActiveVehicleId() {
        return activeVehicleId;
    }

    /**
     * Changing the key makes the next getActive_vehicle call reload, because the key no longer
     * matches active_vehicle__resolvedKey.
     */
    public void setActiveVehicleId(Long activeVehicleId) {
        this.activeVehicleId = activeVehicleId;
    }

    /** To-one relationship, resolved on first access. */
    public Vehicles getActive_vehicle() {
        // The key is read once so that the load and the cached resolved key use the same value,
        // even if activeVehicleId changes meanwhile.
        Long __key = this.activeVehicleId;
        // A vehicle set only from JSON is not trusted here: resolvedKey is still null, so the
        // method goes to the DAO. Without a session it throws; pickActiveVehicle avoids this.
        if (active_vehicle__resolvedKey == null || !active_vehicle__resolvedKey.equals(__key)) {
            final DaoSession daoSession = this.daoSession;
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            VehiclesDao targetDao = daoSession.getVehiclesDao();
            // Loads the vehicle row whose primary key equals __key. The result is null when no row
            // matches.
            Vehicles active_vehicleNew = targetDao.load(__key);
            // Only the two writes are locked, so the cached vehicle and its key always change
            // together. The database load itself runs outside the lock.
            synchronized (this) {
                active_vehicle = active_vehicleNew;
                active_vehicle__resolvedKey = __key;
            }
        }
        return active_vehicle;
    }

    /**
     * The active_vehicle as parsed from the JSON. Unlike getActive_vehicle(), this needs neither a
     * DAO session nor activeVehicleId, which an object parsed by Gson does not have.
     */
    public Vehicles pickActiveVehicle() {
        return active_vehicle;
    }

    /**
     * To-many relationship, resolved on first access (a list that came in the JSON is returned as
     * it is).
     */
    public List<ParkingSubscriptionNotification> getSchedule_notifications() {
        // Null means not loaded. Once the field is non-null, that list is returned on every call
        // and no further query is made.
        if (schedule_notifications == null) {
            final DaoSession daoSession = this.daoSession;
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            ParkingSubscriptionNotificationDao targetDao = daoSession.getParkingSubscriptionNotificationDao();
            // Fetches the notifications whose parkingSubscriptionId equals id.
            List<ParkingSubscriptionNotification> schedule_notificationsNew = targetDao._queryParkingSubscription_Schedule_notifications(id);
            synchronized (this) {
                // Checked again inside the lock, because another thread may have filled the list
                // since the first check. The first list stored wins and later results are dropped.
                if (schedule_notifications == null) {
                    schedule_notifications = schedule_notificationsNew;
                }
            }
        }
        return schedule_notifications;
    }

    /** The vehicles the subscription allows, as they came in the JSON; not stored. */
    public List<Vehicles> getVehicles() {
        return vehicles;
    }

    /** Keeps vehicleIds in one TEXT column as comma-separated ids. */
    public static class VehicleIdsConverter implements PropertyConverter<List<String>, String> {

        /**
         * Splits the column on commas: "12,7" gives ["12","7"], "" gives [], and null gives null.
         */
        @Override
        public List<String> convertToEntityProperty(String databaseValue) {
            if (databaseValue == null) {
                return null;
            }
            List<String> ids = new ArrayList<>();
            for (String id : databaseValue.split(",")) {
                // An empty list is stored as "", which splits into one empty string.
                if (!id.isEmpty()) {
                    ids.add(id);
                }
            }
            return ids;
        }

        @Override
        public String convertToDatabaseValue(List<String> entityProperty) {
            if (entityProperty == null) {
                return null;
            }
            StringBuilder ids = new StringBuilder();
            for (String id : entityProperty) {
                // A comma is added only before the second and later ids, so there is no leading or
                // trailing separator.
                if (ids.length() > 0) {
                    ids.append(",");
                }
                ids.append(id);
            }
            return ids.toString();
        }
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        // Until this has been called, any relation getter that must load throws DaoException.
        this.daoSession = daoSession;
    }

}
