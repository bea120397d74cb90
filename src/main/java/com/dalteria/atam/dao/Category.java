/*
 * A greenDAO entity for one news category row. The primary key is in id, and the display name,
 * sort priority and mute flag are plain columns. greenDAO uses the no-argument constructor and the
 * setters, while the all-field constructor builds a complete row in one step.
 */
package com.dalteria.atam.dao;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;

/**
 * News category (GET api/v2/news/categories), listed by priority; canBeMuted marks the ones the
 * user may switch off.
 */
@Entity
public class Category {

    @Id
    private Long id;
    private String name;
    private int priority;
    private boolean canBeMuted;

    public Category() {
    }

    public Category(Long id, String name, int priority, boolean canBeMuted) {
        this.id = id;
        this.name = name;
        this.priority = priority;
        this.canBeMuted = canBeMuted;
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

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public boolean getCanBeMuted() {
        return canBeMuted;
    }

    public void setCanBeMuted(boolean canBeMuted) {
        this.canBeMuted = canBeMuted;
    }

}
