/*
 * A greenDAO link entity pairing one news id with one category id, so a news item in three
 * categories has three rows. No relation is declared here; the join is made by matching newsId to
 * News.id and categoryId to Category.id.
 */
package com.dalteria.atam.dao;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;

/**
 * Link row between a news item and one of its categories.
 */
@Entity
public class NewsCategory {

    @Id
    private Long id;
    private Long newsId;
    private Long categoryId;

    public NewsCategory() {
    }

    public NewsCategory(Long id, Long newsId, Long categoryId) {
        this.id = id;
        this.newsId = newsId;
        this.categoryId = categoryId;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getNewsId() {
        return newsId;
    }

    public void setNewsId(Long newsId) {
        this.newsId = newsId;
    }

    public Long getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(Long categoryId) {
        this.categoryId = categoryId;
    }

}
