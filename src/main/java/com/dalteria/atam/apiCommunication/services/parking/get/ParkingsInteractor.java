/*
 * Loads the parkings list and passes it to a listener once the asynchronous call finishes. A
 * failed reply with an error body is parsed into an ErrorResponse and routed by status. A 412
 * shows the error in a dialog and still reports it, a 401 forces logout and returns before the
 * listener is called, and other codes are simply reported. Transport failures report the
 * throwable's text.
 */
package com.dalteria.atam.apiCommunication.services.parking.get;

import android.content.Context;
import android.util.Log;

import com.dalteria.atam.DTO.ErrorResponse;
import com.dalteria.atam.DTO.ParkingsResponse;
import com.dalteria.atam.apiCommunication.ApiService;
import com.dalteria.atam.apiCommunication.ServiceGenerator;
import com.dalteria.atam.dao.Parking;
import com.dalteria.atam.utils.ApiErrorUtils;

import java.net.HttpURLConnection;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ParkingsInteractor implements OnParkingsReadyCallback {


    @Override
    public void getParkings(final Context context, final OnParkingsReadyCallback.OnParkingReady listener) {

        ApiService apiService = ServiceGenerator.createService(ApiService.class);
        Call<ParkingsResponse> call = apiService.getParkings();

        call.enqueue(new Callback<ParkingsResponse>() {
            @Override
            public void onResponse(Call<ParkingsResponse> call, Response<ParkingsResponse> response) {

                if(!response.isSuccessful()){
                    // With a null error body, nothing is parsed and the listener is not called at
                    // all.
                    if(response.errorBody() != null) {
                        ErrorResponse error = ApiErrorUtils.parseError(response);
                        if(response.code() == HttpURLConnection.HTTP_PRECON_FAILED)
                            ApiErrorUtils.showDialog(context,error.getError());
                        else if(response.code() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                            ApiErrorUtils.forceLogout(context);
                            return;
                        }
                        listener.OnParkingsServiceError(error.getError());
                    }
                }else{
                    // Success relies on the body being present, and its data list is forwarded
                    // unchanged.
                    List<Parking> parkings  = response.body().getData();
                    listener.OnParkingsSuccess(parkings);

                }

            }

            @Override
            public void onFailure(Call<ParkingsResponse> call, Throwable t) {

                Log.d("onFailure",t.toString());
                listener.OnParkingsServiceError(t.toString());

            }
        });

    }
}
