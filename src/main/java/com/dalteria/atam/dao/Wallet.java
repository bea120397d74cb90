/*
 * Records a purchased ticket as a greenDAO entity. It links to its Ticket through ticketId,
 * resolved lazily by getTicket using the DaoSession given by __setDaoSession. setTicket sets the
 * object, the key and the resolved key in one step, so a ticket set that way is returned without a
 * load. pickTicket reads the field as filled from JSON, without database access. Because
 * daoSession and ticket__resolvedKey are transient, a Wallet that went through serialization
 * arrives detached: pickTicket still works, but getTicket throws.
 */
package com.dalteria.atam.dao;

import com.dalteria.atam.DaoSession;
import com.dalteria.atam.TicketDao;

import org.greenrobot.greendao.DaoException;
import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;
import org.greenrobot.greendao.annotation.ToOne;

import java.io.Serializable;

/**
 * A purchased ticket of the user, with its nested "ticket" object in the JSON. The *_at values are
 * epoch seconds. Serializable because it is put in Bundles.
 */
@Entity
public class Wallet implements Serializable {

    /**
     * Boxed Long so that a null id lets greenDAO assign the key on insert.
     */
    @Id
    private Long id;
    private Long user_id;
    private String status;
    private Long order_id;
    private String qr_code;
    private String validator_udid;
    /**
     * The timestamps are boxed, so a step that has not happened yet can stay null rather than 0.
     */
    private Long purchased_at;
    private Long validated_at;
    private Long expired_at;
    private Long suspended_at;
    private Long revalidated_at;
    /**
     * Foreign key into the Ticket table. getTicket loads by it.
     */
    private Long ticketId;

    /**
     * Cached ticket. It is filled by JSON parsing, by setTicket, or by getTicket's load.
     */
    @ToOne(joinProperty = "ticketId")
    private Ticket ticket;

    /**
     * Java transient, so it is dropped when the Wallet is serialized and must be set again before
     * getTicket can load.
     */
    private transient DaoSession daoSession;
    /**
     * The ticketId that ticket was last resolved for. Null means it has not been resolved, so
     * getTicket will go to the database.
     */
    private transient Long ticket__resolvedKey;

    public Wallet() {
    }

    public Wallet(Long id, Long user_id, String status, Long order_id, String qr_code,
            String validator_udid, Long purchased_at, Long validated_at, Long expired_at,
            Long suspended_at, Long revalidated_at, Long ticketId) {
        // Sets every stored column. The ticket object stays null, to be resolved later through
        // ticketId.
        this.id = id;
        this.user_id = user_id;
        this.status = status;
        this.order_id = order_id;
        this.qr_code = qr_code;
        this.validator_udid = validator_udid;
        this.purchased_at = purchased_at;
        this.validated_at = validated_at;
        this.expired_at = expired_at;
        this.suspended_at = suspended_at;
        this.revalidated_at = revalidated_at;
        this.ticketId = ticketId;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getUser_id() {
        return user_id;
    }

    public void setUser_id(Long user_id) {
        this.user_id = user_id;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public Long getOrder_id() {
        return order_id;
    }

    public void setOrder_id(Long order_id) {
        this.order_id = order_id;
    }

    public String getQr_code() {
        return qr_code;
    }

    public void setQr_code(String qr_code) {
        this.qr_code = qr_code;
    }

    public String getValidator_udid() {
        return validator_udid;
    }

    public void setValidator_udid(String validator_udid) {
        this.validator_udid = validator_udid;
    }

    public Long getPurchased_at() {
        return purchased_at;
    }

    public void setPurchased_at(Long purchased_at) {
        this.purchased_at = purchased_at;
    }

    public Long getValidated_at() {
        return validated_at;
    }

    public void setValidated_at(Long validated_at) {
        this.validated_at = validated_at;
    }

    public Long getExpired_at() {
        return expired_at;
    }

    public void setExpired_at(Long expired_at) {
        this.expired_at = expired_at;
    }

    public Long getSuspended_at() {
        return suspended_at;
    }

    public void setSuspended_at(Long suspended_at) {
        this.suspended_at = suspended_at;
    }

    public Long getRevalidated_at() {
        return revalidated_at;
    }

    public void setRevalidated_at(Long revalidated_at) {
        this.revalidated_at = revalidated_at;
    }

    public Long getTicketId() {
        return ticketId;
    }

    public void setTicketId(Long ticketId) {
        this.ticketId = ticketId;
    }

    /** To-one relationship, resolved on first access. */
    public Ticket getTicket() {
        // The key is read once so that the loaded ticket and the recorded resolved key match.
        Long __key = this.ticketId;
        // Reloads when nothing has been resolved or ticketId has changed since. A ticket filled
        // only from JSON has no resolved key, so it triggers a load here.
        if (ticket__resolvedKey == null || !ticket__resolvedKey.equals(__key)) {
            final DaoSession daoSession = this.daoSession;
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            TicketDao targetDao = daoSession.getTicketDao();
            // Loads the Ticket row whose primary key equals __key. The result is null when none
            // exists.
            Ticket ticketNew = targetDao.load(__key);
            // Only the two writes are locked, so the ticket and its resolved key never disagree.
            // The load runs outside the lock.
            synchronized (this) {
                ticket = ticketNew;
                ticket__resolvedKey = __key;
            }
        }
        return ticket;
    }

    public void setTicket(Ticket ticket) {
        synchronized (this) {
            this.ticket = ticket;
            // Example: for a ticket with id 5, ticketId and ticket__resolvedKey both become 5, and
            // getTicket returns that object without a session. For a null ticket all three become
            // null, so the next getTicket tries to load again.
            ticketId = ticket == null ? null : ticket.getId();
            ticket__resolvedKey = ticketId;
        }
    }

    /**
     * The ticket as parsed from the JSON. Unlike getTicket(), this needs neither a DAO session nor
     * ticketId, which an object parsed by Gson does not have.
     */
    public Ticket pickTicket() {
        return ticket;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        // Until this has been called, getTicket throws whenever it has to load.
        this.daoSession = daoSession;
    }

}
