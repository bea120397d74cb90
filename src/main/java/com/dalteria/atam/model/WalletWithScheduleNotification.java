/*
 * Holds a ticket-validation reply in read-only fields, exposing the nested Ticket through
 * pickTicket. The reminder list is the only mutable part: it has a setter, so it can be swapped
 * after parsing.
 */
package com.dalteria.atam.model;

import com.dalteria.atam.dao.Ticket;

import java.util.ArrayList;

/**
 * The wallet returned by a ticket validation: the fields of a Wallet, its nested "ticket", and the
 * reminders to schedule in "schedule_notification". The *_at values are epoch seconds.
 */
public class WalletWithScheduleNotification {
    private Long id;
    private Long user_id;
    private String status;
    private Long order_id;
    private String qr_code;
    private String validator_udid;
    private Long purchased_at;
    private Long validated_at;
    private Long expired_at;
    /**
     * Epoch seconds, like the other *_at fields. Being a Long, it stays null when the reply sets
     * no value.
     */
    private Long suspended_at;
    private Ticket ticket;
    /**
     * Null until the reply or setSchedule_notification fills it, since nothing in this class gives
     * it a starting list.
     */
    private ArrayList<ScheduleNotification> schedule_notification;

    public Long getId() {
        return id;
    }

    public Long getUser_id() {
        return user_id;
    }

    public String getStatus() {
        return status;
    }

    public Long getOrder_id() {
        return order_id;
    }

    public String getQr_code() {
        return qr_code;
    }

    public String getValidator_udid() {
        return validator_udid;
    }

    public Long getPurchased_at() {
        return purchased_at;
    }

    public Long getValidated_at() {
        return validated_at;
    }

    public Long getExpired_at() {
        return expired_at;
    }

    public Long getSuspended_at() {
        return suspended_at;
    }

    public Ticket pickTicket() {
        return ticket;
    }

    public ArrayList<ScheduleNotification> getSchedule_notification() {
        return schedule_notification;
    }

    /**
     * Stores the list reference itself, so later changes to the passed list show through the
     * getter.
     */
    public void setSchedule_notification(ArrayList<ScheduleNotification> schedule_notification) {
        this.schedule_notification = schedule_notification;
    }
}
