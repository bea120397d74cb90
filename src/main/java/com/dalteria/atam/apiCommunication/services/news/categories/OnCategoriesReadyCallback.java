/*
 * Contract for fetching news categories; the nested listener receives either the category list or
 * an error message.
 */
package com.dalteria.atam.apiCommunication.services.news.categories;

import com.dalteria.atam.dao.Category;

import java.util.List;

public interface OnCategoriesReadyCallback {


    interface OnCategoriesReady {
        void onCategoriesSuccess(List<Category> categories);
        void onCategoriesServiceError(String errorMessage);
    }

    void getCategories(OnCategoriesReady listener);

}
