/*
 * Loads one parking record from the server by its id through Retrofit and reports the outcome to
 * the caller's listener. The request path comes from a format constant. The call is queued, so
 * getParking returns before any result arrives. The response then goes down one of four routes:
 * the parking on success, a dialog plus an error on 412, a forced logout on 401, or an error
 * message for other failures.
 */
package com.dalteria.atam.apiCommunication.services.parking.get_detail;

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

public class ParkingInteractor implements OnParkingReadyCallback {

    public ParkingInteractor() {

    }

    @Override
    public void getParking(final Context context, final long parkingId, final OnParkingReady listener) {
        // The parking id is substituted into the placeholder of the detail-URL format constant, so
        // each record gets its own path.
        String endpoint = String.format(Constant.URL_PARKING_DETAIL, parkingId);

        ApiService apiService = ServiceGenerator.createService(ApiService.class);
        Call<ParkingResponse> call = apiService.getParking(endpoint);
        // enqueue runs the request asynchronously, and exactly one of the two callbacks below
        // handles its outcome.
        call.enqueue(new Callback<ParkingResponse>() {
            @Override
            public void onResponse(Call<ParkingResponse> call, Response<ParkingResponse> response) {
                if (response.isSuccessful()) {
                    Parking parking = response.body().getData();
                    listener.OnParkingSuccess(parking);
                } else {
                    // An unsuccessful response with no error body reaches neither listener method.
                    if (response.errorBody() != null) {
                        ErrorResponse errorResponse = ApiErrorUtils.parseError(response);
                        // A 412 shows the server's error text in a dialog and then still reports
                        // it to the listener. A 401 forces logout and returns, so the listener
                        // hears nothing.
                        if (response.code() == HttpURLConnection.HTTP_PRECON_FAILED) {
                            ApiErrorUtils.showDialog(context, errorResponse.getError());
                        } else if (response.code() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                            ApiErrorUtils.forceLogout(context);
                            return;
                        }
                        listener.OnParkingServiceError(errorResponse.getError());
                    }
                }
            }

            @Override
            public void onFailure(Call<ParkingResponse> call, Throwable t) {
                Log.d("onFailure", t.toString());
                listener.OnParkingServiceError(t.toString());
            }
        });
    }
}
