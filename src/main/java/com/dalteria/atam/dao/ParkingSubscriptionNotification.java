/*
 * Stores one scheduled reminder of a parking subscription as a greenDAO row. parkingSubscriptionId
 * is the foreign key that ParkingSubscription's schedule_notifications relation queries, so a
 * reminder is linked to its subscription through that value.
 */
package com.dalteria.atam.dao;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;

/**
 * A reminder of a parking subscription (JSON: inside "schedule_notifications"), keyed by the server's
 * notification_id. date is epoch seconds; active is the user's switch (null until set).
 */
@Entity
public class ParkingSubscriptionNotification {

    /**
     * A String key: the row id is the server's notification_id rather than a number generated by
     * greenDAO.
     */
    @Id
    private String notification_id;
    /**
     * Must hold the owning ParkingSubscription's id for the reminder to show up in that
     * subscription's schedule_notifications.
     */
    private Long parkingSubscriptionId;
    /**
     * Boxed, so a missing date stays null instead of 0.
     */
    private Long date;
    private String message;
    /**
     * A Boolean rather than a boolean, so "not set" can be told apart from false.
     */
    private Boolean active;

    public ParkingSubscriptionNotification() {
    }

    public ParkingSubscriptionNotification(String notification_id, Long parkingSubscriptionId,
            Long date, String message, Boolean active) {
        this.notification_id = notification_id;
        this.parkingSubscriptionId = parkingSubscriptionId;
        this.date = date;
        this.message = message;
        this.active = active;
    }

    public String getNotification_id() {
        return notification_id;
    }

    public void setNotification_id(String notification_id) {
        this.notification_id = notification_id;
    }

    public Long getParkingSubscriptionId() {
        return parkingSubscriptionId;
    }

    public void setParkingSubscriptionId(Long parkingSubscriptionId) {
        this.parkingSubscriptionId = parkingSubscriptionId;
    }

    public Long getDate() {
        return date;
    }

    public void setDate(Long date) {
        this.date = date;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public Boolean getActive() {
        return active;
    }

    public void setActive(Boolean active) {
        this.active = active;
    }

}
