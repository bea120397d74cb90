/*
 * Models a parking zone as a greenDAO entity with two one-to-many relations: polygon vertices
 * (Point, joined on zoneIdForPoint) and payment periods (NextPaymentPeriod, joined on
 * zoneIdForNextPaymentPeriod). Both lists may come already filled from JSON. Otherwise they are
 * queried on first access through the DaoSession given by __setDaoSession and then cached. Once a
 * list is non-null, its getter returns it without touching the database again.
 */
package com.dalteria.atam.dao;

import com.dalteria.atam.DaoSession;
import com.dalteria.atam.NextPaymentPeriodDao;
import com.dalteria.atam.PointDao;

import org.greenrobot.greendao.DaoException;
import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;
import org.greenrobot.greendao.annotation.ToMany;

import java.util.List;

/**
 * A parking zone (GET api/v2/parking/zones and api/v2/parking/zone), with its polygon "points" and
 * rate periods "nextPaymentPeriods" in the JSON.
 */
@Entity
public class Zone {

    /**
     * Boxed Long so that a null id lets greenDAO assign the key. Points and payment periods
     * reference it.
     */
    @Id
    private Long id;
    private String name;
    private String code;
    private String color;
    private String description;

    /**
     * Holds the Point rows whose zoneIdForPoint equals this zone's id.
     */
    @ToMany(referencedJoinProperty = "zoneIdForPoint")
    private List<Point> points;

    /**
     * Holds the NextPaymentPeriod rows whose zoneIdForNextPaymentPeriod equals this zone's id.
     */
    @ToMany(referencedJoinProperty = "zoneIdForNextPaymentPeriod")
    private List<NextPaymentPeriod> nextPaymentPeriods;

    /**
     * Java transient, so it is not stored as a column. It is null until __setDaoSession is called,
     * and the list getters throw if they need to load before then.
     */
    private transient DaoSession daoSession;

    public Zone() {
    }

    /**
     * Sets the stored columns only. points and nextPaymentPeriods stay null, so they are queried
     * on first access.
     */
    public Zone(Long id, String name, String code, String color, String description) {
        this.id = id;
        this.name = name;
        this.code = code;
        this.color = color;
        this.description = description;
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

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * To-many relationship, resolved on first access (a list that came in the JSON is returned as
     * it is).
     */
    public List<Point> getPoints() {
        // A null list means not loaded. A non-null list, whether from JSON or an earlier query, is
        // returned as it is.
        if (points == null) {
            final DaoSession daoSession = this.daoSession;
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            PointDao targetDao = daoSession.getPointDao();
            // Queries the points of this zone by id. If id is null the query matches no stored
            // zone.
            List<Point> pointsNew = targetDao._queryZone_Points(id);
            synchronized (this) {
                // Checked again under the lock, because another thread may have stored a list
                // first. That earlier list is kept and this query result is dropped.
                if (points == null) {
                    points = pointsNew;
                }
            }
        }
        return points;
    }

    /**
     * To-many relationship, resolved on first access (a list that came in the JSON is returned as
     * it is).
     */
    public List<NextPaymentPeriod> getNextPaymentPeriods() {
        if (nextPaymentPeriods == null) {
            final DaoSession daoSession = this.daoSession;
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            NextPaymentPeriodDao targetDao = daoSession.getNextPaymentPeriodDao();
            // Queries this zone's payment periods by its id.
            List<NextPaymentPeriod> nextPaymentPeriodsNew = targetDao._queryZone_NextPaymentPeriods(id);
            synchronized (this) {
                // Same double check as in getPoints: the first list stored is the one every caller
                // sees.
                if (nextPaymentPeriods == null) {
                    nextPaymentPeriods = nextPaymentPeriodsNew;
                }
            }
        }
        return nextPaymentPeriods;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        // Gives the entity the session that getPoints and getNextPaymentPeriods need before they
        // can load.
        this.daoSession = daoSession;
    }

}
