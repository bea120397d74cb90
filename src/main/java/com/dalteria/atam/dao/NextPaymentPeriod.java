/*
 * A greenDAO entity for one rate period of a parking zone, tied to its zone through the
 * zoneIdForNextPaymentPeriod column that the @ToOne relation joins on. The period length in
 * seconds is endDate minus startDate, so a period from 1000 to 4600 lasts 3600 seconds, or 60
 * minutes.
 */
package com.dalteria.atam.dao;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;
import org.greenrobot.greendao.annotation.ToOne;

/**
 * A rate period of a zone (JSON: inside the zone's "nextPaymentPeriods"). startDate and endDate are
 * epoch seconds; costPerMinute 0 means a free period.
 */
@Entity
public class NextPaymentPeriod {

    @Id
    private Long id;
    private long startDate;
    private long endDate;
    private String description;
    private float costPerMinute;
    /**
     * Foreign key to Zone.id; setZone keeps it in step with the zone field.
     */
    private Long zoneIdForNextPaymentPeriod;

    @ToOne(joinProperty = "zoneIdForNextPaymentPeriod")
    private Zone zone;

    public NextPaymentPeriod() {
    }

    public NextPaymentPeriod(Long id, long startDate, long endDate, String description,
            float costPerMinute, Long zoneIdForNextPaymentPeriod) {
        this.id = id;
        this.startDate = startDate;
        this.endDate = endDate;
        this.description = description;
        this.costPerMinute = costPerMinute;
        this.zoneIdForNextPaymentPeriod = zoneIdForNextPaymentPeriod;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public long getStartDate() {
        return startDate;
    }

    public void setStartDate(long startDate) {
        this.startDate = startDate;
    }

    public long getEndDate() {
        return endDate;
    }

    public void setEndDate(long endDate) {
        this.endDate = endDate;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public float getCostPerMinute() {
        return costPerMinute;
    }

    public void setCostPerMinute(float costPerMinute) {
        this.costPerMinute = costPerMinute;
    }

    public Long getZoneIdForNextPaymentPeriod() {
        return zoneIdForNextPaymentPeriod;
    }

    public void setZoneIdForNextPaymentPeriod(Long zoneIdForNextPaymentPeriod) {
        this.zoneIdForNextPaymentPeriod = zoneIdForNextPaymentPeriod;
    }

    /**
     * Sets the object and its key together under the entity's lock, so a reader synchronized on
     * the same object never sees one without the other. A null zone clears the key as well.
     */
    public void setZone(Zone zone) {
        synchronized (this) {
            this.zone = zone;
            zoneIdForNextPaymentPeriod = zone == null ? null : zone.getId();
        }
    }

}
