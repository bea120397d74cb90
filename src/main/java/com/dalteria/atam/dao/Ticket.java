/*
 * Describes a ticket type as a greenDAO entity. Wallet rows point to it through ticketId. It has
 * no relations of its own, so it needs no session. Because Wallet's ticket field is not transient,
 * a Ticket is serialized along with its Wallet.
 */
package com.dalteria.atam.dao;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;

import java.io.Serializable;

/**
 * A ticket type (JSON: the "ticket" object of a wallet). early_validation_flash_duration and
 * max_validation_age are in seconds. Serializable because it travels inside a Wallet.
 */
@Entity
public class Ticket implements Serializable {

    /**
     * Boxed Long so that a null id lets greenDAO assign the key on insert. Wallet.ticketId stores
     * this value.
     */
    @Id
    private Long id;
    private String name;
    /**
     * Kept as a String, so the price is stored exactly as received and is not parsed into a
     * number.
     */
    private String price;
    private String logo;
    private String description;
    private String color;
    private String typology;
    /**
     * A free-form String, unlike the two int durations below.
     */
    private String duration;
    /**
     * A primitive int, so a value that was never set reads as 0 seconds.
     */
    private int early_validation_flash_duration;
    /**
     * Also primitive: when never set it is 0, not null.
     */
    private int max_validation_age;

    public Ticket() {
    }

    /**
     * Sets every column in declaration order. There are no relation fields to leave empty.
     */
    public Ticket(Long id, String name, String price, String logo, String description, String color,
            String typology, String duration, int early_validation_flash_duration,
            int max_validation_age) {
        this.id = id;
        this.name = name;
        this.price = price;
        this.logo = logo;
        this.description = description;
        this.color = color;
        this.typology = typology;
        this.duration = duration;
        this.early_validation_flash_duration = early_validation_flash_duration;
        this.max_validation_age = max_validation_age;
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

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getTypology() {
        return typology;
    }

    public void setTypology(String typology) {
        this.typology = typology;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public int getEarly_validation_flash_duration() {
        return early_validation_flash_duration;
    }

    public void setEarly_validation_flash_duration(int early_validation_flash_duration) {
        this.early_validation_flash_duration = early_validation_flash_duration;
    }

    public int getMax_validation_age() {
        return max_validation_age;
    }

    public void setMax_validation_age(int max_validation_age) {
        this.max_validation_age = max_validation_age;
    }

}
