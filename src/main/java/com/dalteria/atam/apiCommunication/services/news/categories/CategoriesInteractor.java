/*
 * Loads the list of news categories from the API and hands it to a listener asynchronously. No
 * error bodies are parsed and no session handling happens here. A failed reply yields only its
 * HTTP reason phrase, and one without an error body yields no callback at all.
 */
package com.dalteria.atam.apiCommunication.services.news.categories;

import android.util.Log;

import com.dalteria.atam.DTO.CategoriesResponse;
import com.dalteria.atam.apiCommunication.ApiService;
import com.dalteria.atam.apiCommunication.ServiceGenerator;
import com.dalteria.atam.dao.Category;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CategoriesInteractor implements OnCategoriesReadyCallback {


    @Override
    public void getCategories(final OnCategoriesReadyCallback.OnCategoriesReady listener) {

        ApiService apiService = ServiceGenerator.createService(ApiService.class);
        Call<CategoriesResponse> call = apiService.getCategories();

        call.enqueue(new Callback<CategoriesResponse>() {
            @Override
            public void onResponse(Call<CategoriesResponse> call, Response<CategoriesResponse> response) {

                // For example, a 404 reply with a body passes the reply's status message, while
                // the body itself is never read.
                if(!response.isSuccessful()){
                    if(response.errorBody() != null)
                        listener.onCategoriesServiceError(response.message());
                }else{
                    // A 2xx reply is expected to have a body, and its data list is forwarded as
                    // returned.
                    List<Category> categories  = response.body().getData();
                    listener.onCategoriesSuccess(categories);

                }

            }

            @Override
            public void onFailure(Call<CategoriesResponse> call, Throwable t) {

                // Network failures and conversion errors arrive here with no response, and the
                // throwable's string is both logged and reported.
                Log.d("onFailure",t.toString());
                listener.onCategoriesServiceError(t.toString());

            }
        });

    }
}
