/*
 * Extends a parking record by a duration and reports the parking returned by the server to a
 * listener. The record's id is placed into the request URL and the duration is sent with the
 * request. An error reply is parsed centrally: a 412 shows a dialog and is then reported, while a
 * 401 forces logout and returns without notifying the listener.
 */
package com.dalteria.atam.apiCommunication.services.parking.extend;

import android.content.Context;
import android.util.Log;

import com.dalteria.atam.DTO.ErrorResponse;
import com.dalteria.atam.DTO.ParkingResponse;
import com.dalteria.atam.apiCommunication.ApiService;
import com.dalteria.atam.apiCommunication.ServiceGenerator;
import com.dalteria.atam.configuration.Constant;
import com.dalteria.atam.dao.Parking;
import com.dalteria.atam.utils.ApiErrorUtils;

import java.net.HttpURLConnection;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ExtendParkingInteractor implements OnExtendParkingReadyCallback {


    @Override
    public void extendParking(final Context context, long id, long duration, final OnExtendParkingReadyCallback.OnExtendParkingReady listener) {

        // The id is substituted into a format template, so the template's placeholder must accept
        // a long; for id 42, a %d placeholder is replaced by 42.
        String url = String.format(Constant.URL_EXTEND_PARKING,id);

        ApiService apiService = ServiceGenerator.createService(ApiService.class);
        // The full URL built above is passed to the service method rather than a fixed path,
        // because the id changes with every call.
        Call<ParkingResponse> call = apiService.extendParking(url,duration);

        call.enqueue(new Callback<ParkingResponse>() {
            @Override
            public void onResponse(Call<ParkingResponse> call, Response<ParkingResponse> response) {

                if(!response.isSuccessful()){
                    if(response.errorBody() != null) {
                        ErrorResponse error = ApiErrorUtils.parseError(response);
                        if(response.code() == HttpURLConnection.HTTP_PRECON_FAILED)
                            ApiErrorUtils.showDialog(context,error.getError());
                        else if(response.code() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                            ApiErrorUtils.forceLogout(context);
                            return;
                        }
                        listener.OnExtendServiceError(error.getError());
                    }
                }else{
                    // The body's data field holds the parking, which is handed to the listener as
                    // is.
                    Parking parking  = response.body().getData();
                    listener.OnExtendSuccess(parking);

                }

            }

            @Override
            public void onFailure(Call<ParkingResponse> call, Throwable t) {

                Log.d("onFailure",t.toString());
                listener.OnExtendServiceError(t.toString());

            }
        });

    }
}
