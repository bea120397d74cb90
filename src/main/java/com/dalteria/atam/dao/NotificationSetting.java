/*
 * A greenDAO entity for one reminder setting: how long before a parking ends it applies, the text
 * it shows, and whether it is switched on. The row holds plain columns with no relations, and a
 * missingMinutes of 15 means the reminder is for 15 minutes before the end.
 */
package com.dalteria.atam.dao;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;

/**
 * A parking reminder: missingMinutes before the end of a parking, with its title and message.
 * Stored only locally (seeded by DbOpenHelper).
 */
@Entity
public class NotificationSetting {

    @Id
    private Long id;
    /**
     * Whole minutes as an int, so a reminder cannot be set at a finer step than one minute.
     */
    private int missingMinutes;
    private String title;
    private String message;
    private boolean active;

    public NotificationSetting() {
    }

    public NotificationSetting(Long id, int missingMinutes, String title, String message,
            boolean active) {
        this.id = id;
        this.missingMinutes = missingMinutes;
        this.title = title;
        this.message = message;
        this.active = active;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public int getMissingMinutes() {
        return missingMinutes;
    }

    public void setMissingMinutes(int missingMinutes) {
        this.missingMinutes = missingMinutes;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public boolean getActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

}
