package com.dalteria.atam.DTO;

import com.dalteria.atam.dao.Category;

import java.util.List;

/**
 * Envelope whose payload is the list of news categories, plus GenericResponse fields.
 */
public class CategoriesResponse extends GenericResponse {
    private List<Category> data;

    public List<Category> getData() {
        return data;
    }

    public void setData(List<Category> data) {
        this.data = data;
    }
}
