/*
 * Contract for fetching news given a last update date; the listener receives the resulting list or
 * an error message.
 */
package com.dalteria.atam.apiCommunication.services.news.news;

import com.dalteria.atam.model.NewsWithCategories;

import java.util.List;

public interface OnNewsReadyCallback {


    interface OnNewsReady {
        void onNewsSuccess(List<NewsWithCategories> news);
        void onNewsServiceError(String errorMessage);
    }

    void getNews(OnNewsReady listener,String lastUpdateDate);

}
