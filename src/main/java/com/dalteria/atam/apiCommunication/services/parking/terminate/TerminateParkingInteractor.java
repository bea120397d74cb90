/*
 * Ends one parking session on the server by id through Retrofit and reports the returned parking
 * to the caller's listener. The endpoint is built by putting the id into a format constant, and
 * the call is queued, so terminateParking returns at once. The outcome is success with the
 * parking, a dialog plus an error on 412, a forced logout on 401, or an error message for other
 * failures.
 */
package com.dalteria.atam.apiCommunication.services.parking.terminate;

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

public class TerminateParkingInteractor implements  OnTerminateParkingReadyCallback {


    public  TerminateParkingInteractor(){

    }

    @Override
    public void terminateParking(final Context context, final long parkingId, final OnTerminateParkingReady listener) {

        // The parking id is placed into the terminate-URL format's placeholder, so the path names
        // the session being ended.
        String endpoint = String.format(Constant.URL_TERMINATE_PARKING, parkingId);


        ApiService apiService = ServiceGenerator.createService(ApiService.class);
        Call<ParkingResponse> call = apiService.terminateParking(endpoint);
        call.enqueue(new Callback<ParkingResponse>() {
            @Override
            public void onResponse(Call<ParkingResponse> call, Response<ParkingResponse> response) {
                if (response.isSuccessful()) {
                    // The parking sent back after termination is unwrapped from the response's
                    // data field.
                    Parking parking = response.body().getData();
                    listener.OnTerminateSuccess(parking);
                } else {
                    // When an unsuccessful response has no error body, the listener is never told.
                    if (response.errorBody() != null) {
                        ErrorResponse errorResponse = ApiErrorUtils.parseError(response);
                        // A 412 is shown in a dialog and still passed to the listener. A 401
                        // forces logout and returns early, so no listener method runs.
                        if (response.code() == HttpURLConnection.HTTP_PRECON_FAILED) {
                            ApiErrorUtils.showDialog(context, errorResponse.getError());
                        } else if (response.code() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                            ApiErrorUtils.forceLogout(context);
                            return;
                        }
                        listener.OnTerminateServiceError(errorResponse.getError());
                    }
                }
            }

            @Override
            public void onFailure(Call<ParkingResponse> call, Throwable t) {
                Log.d("onFailure", t.toString());
                // Transport failures are reported with the throwable's string form as the message.
                listener.OnTerminateServiceError(t.toString());
            }
        });
    }
}
