/*
 * Starts a parking session on the server by sending the vehicle, end date, zone, address,
 * coordinates and sticker flag through Retrofit. The returned parking goes to the caller's
 * listener. The call is queued, so startParking returns immediately. The result takes one of four
 * routes: success with the parking, a dialog plus an error on 412, a forced logout on 401, or an
 * error message for other failures.
 */
package com.dalteria.atam.apiCommunication.services.parking.start;

import android.content.Context;
import android.util.Log;

import com.dalteria.atam.DTO.ErrorResponse;
import com.dalteria.atam.DTO.ParkingResponse;
import com.dalteria.atam.apiCommunication.ApiService;
import com.dalteria.atam.apiCommunication.ServiceGenerator;
import com.dalteria.atam.dao.Parking;
import com.dalteria.atam.utils.ApiErrorUtils;

import java.net.HttpURLConnection;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class StartParkingInteractor implements OnStartParkingReadyCallback {

    @Override
    public void startParking(final Context context, final long vehicleId, final long endDate, final long zoneId, final String address,
                             final double latitude, final double longitude, final boolean isSticker,
                             final OnStartParkingReady listener) {

        ApiService apiService = ServiceGenerator.createService(ApiService.class);
        // Every argument is forwarded to the API method in the same order. This class does not
        // check or change any of them.
        Call<ParkingResponse> call = apiService.startParking(vehicleId, endDate, zoneId, address, latitude, longitude, isSticker);
        call.enqueue(new Callback<ParkingResponse>() {
            @Override
            public void onResponse(Call<ParkingResponse> call, Response<ParkingResponse> response) {
                if (response.isSuccessful()) {
                    // The parking sent back by the server is unwrapped from the response's data
                    // field.
                    Parking parking = response.body().getData();
                    listener.OnStartSuccess(parking);
                } else {
                    // An unsuccessful response lacking an error body ends here with no listener
                    // call.
                    if (response.errorBody() != null) {
                        ErrorResponse errorResponse = ApiErrorUtils.parseError(response);
                        // A 412 shows the server's error in a dialog and then reports it. A 401
                        // forces logout and returns without notifying the listener.
                        if (response.code() == HttpURLConnection.HTTP_PRECON_FAILED) {
                            ApiErrorUtils.showDialog(context, errorResponse.getError());
                        } else if (response.code() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                            ApiErrorUtils.forceLogout(context);
                            return;
                        }
                        listener.OnStartServiceError(errorResponse.getError());
                    }
                }
            }

            @Override
            public void onFailure(Call<ParkingResponse> call, Throwable t) {
                Log.d("onFailure", t.toString());
                listener.OnStartServiceError(t.toString());
            }
        });
    }
}
