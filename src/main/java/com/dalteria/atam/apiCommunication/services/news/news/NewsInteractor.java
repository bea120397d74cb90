/*
 * Fetches a list of NewsWithCategories and delivers it to a listener once the asynchronous call
 * completes. Success passes the body's data list. A failed reply with an error body passes its
 * HTTP status message, and a network or parsing failure passes the throwable's text.
 */
package com.dalteria.atam.apiCommunication.services.news.news;

import android.util.Log;

import com.dalteria.atam.DTO.NewsResponse;
import com.dalteria.atam.apiCommunication.ApiService;
import com.dalteria.atam.apiCommunication.ServiceGenerator;
import com.dalteria.atam.model.NewsWithCategories;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Loads news for the given last update date string, which is passed to the API unchanged.
 */
public class NewsInteractor implements OnNewsReadyCallback {


    @Override
    public void getNews(final OnNewsReadyCallback.OnNewsReady listener,String lastUpdateDate) {

        ApiService apiService = ServiceGenerator.createService(ApiService.class);
        Call<NewsResponse> call = apiService.getNews(lastUpdateDate);

        call.enqueue(new Callback<NewsResponse>() {
            @Override
            public void onResponse(Call<NewsResponse> call, Response<NewsResponse> response) {

                // A non-2xx reply whose error body is null produces no callback, so a caller
                // waiting on the listener gets no signal.
                if(!response.isSuccessful()){
                    if(response.errorBody() != null)
                        listener.onNewsServiceError(response.message());
                }else{
                    List<NewsWithCategories> news  = response.body().getData();
                    listener.onNewsSuccess(news);

                }

            }

            @Override
            public void onFailure(Call<NewsResponse> call, Throwable t) {

                // The error is logged under the tag onFailure before the listener is told, in the
                // same way as the other interactors.
                Log.d("onFailure",t.toString());
                listener.onNewsServiceError(t.toString());

            }
        });

    }
}
