package com.dalteria.atam.DTO;

import com.dalteria.atam.model.NewsWithCategories;

import java.util.List;

/**
 * This class is a Data Transfer Object for the retrieval of news list.
 */
public class NewsResponse extends GenericResponse {
    /**
     * Payload list of news items, each carrying its categories; GenericResponse adds common
     * fields.
     */
    private List<NewsWithCategories> data;

    public List<NewsWithCategories> getData() {
        return data;
    }

    public void setData(List<NewsWithCategories> data) {
        this.data = data;
    }
}
