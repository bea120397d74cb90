package com.dalteria.atam.model;

import java.util.List;

/**
 * A news item as GET api/v2/news returns it: the fields of a News plus the ids of its categories,
 * which are stored as NewsCategory rows. date is epoch seconds.
 */
public class NewsWithCategories {
    private Long id;
    private String title;
    private String description;
    private Long date;
    private String status;
    private List<Long> categories;

    public Long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public Long getDate() {
        return date;
    }

    public String getStatus() {
        return status;
    }

    public List<Long> getCategories() {
        return categories;
    }
}
