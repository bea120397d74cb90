/*
 * Asks the backend for a Google service status and hands the resulting GoogleServiceStatus object
 * to the OnGoogleServiceStatusReady listener. Server errors that have a body, and transport
 * failures, are both reported through OnIsEnableRouteServiceError.
 */
package com.dalteria.atam.apiCommunication.services.routes.enable;

import android.content.Context;
import android.util.Log;

import com.dalteria.atam.DTO.ErrorResponse;
import com.dalteria.atam.DTO.GoogleServiceStatusResponse;
import com.dalteria.atam.apiCommunication.ApiService;
import com.dalteria.atam.apiCommunication.ServiceGenerator;
import com.dalteria.atam.model.GoogleServiceStatus;
import com.dalteria.atam.utils.ApiErrorUtils;

import java.net.HttpURLConnection;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Interactor that loads the Google service status
 */
public class GoogleServiceStatusInteractor implements OnGoogleServiceStatusReadyCallback {

    /**
     * A method that gets the Google service status
     */
    @Override
    public void getGoogleServiceStatusRoute(final Context context,
                                final OnGoogleServiceStatusReady listener) {
        ApiService service = ServiceGenerator.createService(ApiService.class);
        Call<GoogleServiceStatusResponse> call = service.getGoogleServiceStatus();
        call.enqueue(new Callback<GoogleServiceStatusResponse>() {
            @Override
            public void onResponse(Call<GoogleServiceStatusResponse> call, Response<GoogleServiceStatusResponse> response) {
                if (!response.isSuccessful()) {
                    // An unsuccessful status with a null error body produces no callback at all.
                    if (response.errorBody() != null) {
                        ErrorResponse errorResponse = ApiErrorUtils.parseError(response);
                        // A 412 shows the message in a dialog and then still reports it to the
                        // listener. No status code, 401 included, triggers a logout here.
                        if (response.code() == HttpURLConnection.HTTP_PRECON_FAILED)
                            ApiErrorUtils.showDialog(context, errorResponse.getError());

                        listener.OnIsEnableRouteServiceError(errorResponse.getError());
                    }

                } else {
                    // On success the status object is read from the body's data and passed on
                    // unchanged.
                    GoogleServiceStatus res = response.body().getData();
                    listener.OnGoogleServiceStatusSuccess(res);
                }
            }

            @Override
            public void onFailure(Call<GoogleServiceStatusResponse> call, Throwable t) {
                // A failed call reports the throwable's text as the error string.
                Log.d("onFailure", t.toString());
                listener.OnIsEnableRouteServiceError(t.toString());
            }
        });
    }
}
