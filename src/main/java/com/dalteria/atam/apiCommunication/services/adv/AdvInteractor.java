/*
 * Fetches an advertisement for a type and a latitude/longitude pair, and reports to a listener
 * once the asynchronous call completes. Each reply triggers at most one listener method: a non-2xx
 * reply without an error body triggers none.
 */
package com.dalteria.atam.apiCommunication.services.adv;

import android.util.Log;

import com.dalteria.atam.DTO.AdvResponse;
import com.dalteria.atam.apiCommunication.ApiService;
import com.dalteria.atam.apiCommunication.ServiceGenerator;
import com.dalteria.atam.model.Adv;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AdvInteractor implements OnAdvReadyCallback {


    @Override
    public void getAdv(final OnAdvReadyCallback.OnAdvReady listener,String type,Double latitude,Double longitude) {

        ApiService apiService = ServiceGenerator.createService(ApiService.class);
        Call<AdvResponse> call = apiService.getAdv(type,latitude,longitude);

        call.enqueue(new Callback<AdvResponse>() {
            @Override
            public void onResponse(Call<AdvResponse> call, Response<AdvResponse> response) {

                // isSuccessful means a status from 200 to 299. For any other status, the HTTP
                // reason phrase is passed on and the error body content is never read.
                if(!response.isSuccessful()){
                    if(response.errorBody() != null)
                        listener.onAdvServiceError(response.message());
                }else{
                    Adv adv = response.body().getData();
                    listener.onAdvSuccess(adv);

                }

            }

            @Override
            public void onFailure(Call<AdvResponse> call, Throwable t) {

                // Network and conversion errors arrive here with no response, and the throwable's
                // text becomes the error message.
                Log.d("onFailure",t.toString());
                listener.onAdvServiceError(t.toString());

            }
        });

    }
}
