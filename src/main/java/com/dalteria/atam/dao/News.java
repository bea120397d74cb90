/*
 * A greenDAO entity for one news item with title, description, timestamp and status columns; its
 * categories are not stored here but are linked through NewsCategory.newsId.
 */
package com.dalteria.atam.dao;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;

/**
 * One news item. date is in epoch seconds; status "deleted" marks rows that dropNewsDeleted removes.
 * Its categories are kept in NewsCategory rows.
 */
@Entity
public class News {

    /**
     * Boxed so that it can be null before the row is first inserted.
     */
    @Id
    private Long id;
    private String title;
    private String description;
    /**
     * Nullable Long in epoch seconds; it must be multiplied by 1000 for Java millisecond APIs, so
     * 1500000000 becomes 1500000000000.
     */
    private Long date;
    private String status;

    public News() {
    }

    public News(Long id, String title, String description, Long date, String status) {
        this.id = id;
        this.title = title;
        this.description = description;
        this.date = date;
        this.status = status;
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

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Long getDate() {
        return date;
    }

    public void setDate(Long date) {
        this.date = date;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

}
