/*
 * Sends a request to attach another vehicle to a parking subscription and reports the result
 * through the OnActiveVehicleReady listener it is given. The request is queued with Retrofit's
 * enqueue, so activeVehicle returns before either listener method runs.
 */
package com.dalteria.atam.apiCommunication.services.parkingSubscriptions.activeVehicle;

import android.content.Context;
import android.util.Log;

import com.dalteria.atam.DTO.ErrorResponse;
import com.dalteria.atam.DTO.SubscriptionResponse;
import com.dalteria.atam.apiCommunication.ApiService;
import com.dalteria.atam.apiCommunication.ServiceGenerator;
import com.dalteria.atam.dao.ParkingSubscription;
import com.dalteria.atam.utils.ApiErrorUtils;

import java.net.HttpURLConnection;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Interactor that activates a vehicle in a parking zone
 */
public class ActiveVehicleInteractor implements OnActiveVehicleReadyCallback {

    /**
     * A method that activates the vehicle in the parking zone
     */
    @Override
    public void activeVehicle(final Context context, long parkingSubscriptionId, long newVehicleId, final OnActiveVehicleReady listener) {
        ApiService service = ServiceGenerator.createService(ApiService.class);
        Call<SubscriptionResponse> call = service.activeVehicle(parkingSubscriptionId, newVehicleId);
        call.enqueue(new Callback<SubscriptionResponse>() {
            @Override
            public void onResponse(Call<SubscriptionResponse> call, Response<SubscriptionResponse> response) {
                // If the status is not successful and there is no error body, neither listener
                // method is called, so the caller gets no answer in that case.
                if (!response.isSuccessful()) {
                    if (response.errorBody() != null) {
                        ErrorResponse errorResponse = ApiErrorUtils.parseError(response);
                        // On a 412 the server's error text is first shown in a dialog, and then it
                        // still goes on to the listener below.
                        if (response.code() == HttpURLConnection.HTTP_PRECON_FAILED)
                            ApiErrorUtils.showDialog(context, errorResponse.getError());
                        else if (response.code() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                            // On a 401 the user is logged out and the early return skips the
                            // listener, so callers get no error callback after an unauthorized
                            // response.
                            ApiErrorUtils.forceLogout(context);
                            return;
                        }
                        listener.OnActiveVehicleServiceError(errorResponse.getError());
                    }

                } else {
                    ParkingSubscription parkingSubscription = response.body().getData();
                    listener.OnActiveVehicleSuccess(parkingSubscription);
                }
            }

            @Override
            public void onFailure(Call<SubscriptionResponse> call, Throwable t) {
                // Network and response-conversion failures end up here, and the throwable's text
                // becomes the error string.
                Log.d("onFailure", t.toString());
                listener.OnActiveVehicleServiceError(t.toString());
            }
        });
    }
}
