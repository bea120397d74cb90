/*
 * Deletes one vehicle by id and reports the outcome to an OnDeleteVehicleReady listener. The
 * request path is built from a template and the id, then queued asynchronously through Retrofit. A
 * 2xx reply yields only the server's message text. Failed replies are routed by status code
 * through ApiErrorUtils. Transport failures pass the exception text to the error callback.
 */
package com.dalteria.atam.apiCommunication.services.vehicles.delete;

import android.content.Context;
import android.util.Log;

import com.dalteria.atam.DTO.ErrorResponse;
import com.dalteria.atam.DTO.GenericResponse;
import com.dalteria.atam.apiCommunication.ApiService;
import com.dalteria.atam.apiCommunication.ServiceGenerator;
import com.dalteria.atam.configuration.Constant;
import com.dalteria.atam.utils.ApiErrorUtils;

import java.net.HttpURLConnection;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DeleteVehicleInteractor implements OnDeleteVehicleReadyCallback {

    @Override
    public void deleteVehicle(Context context, long vehicleId, OnDeleteVehicleReady onDeleteVehicleReady) {

        // The vehicleId is substituted by String.format into the
        // Constant.URL_DELETE_VEHICLE_SERVICE template, and the full path is sent as the request
        // target.
        String fullPath = String.format(Constant.URL_DELETE_VEHICLE_SERVICE, vehicleId);

        ApiService apiService = ServiceGenerator.createService(ApiService.class);

        apiService.deleteVehicle(fullPath).enqueue(new Callback<GenericResponse>() {
            @Override
            public void onResponse(Call<GenericResponse> call, Response<GenericResponse> response) {
                if (!response.isSuccessful()) {
                    // An unsuccessful reply without an error body calls neither listener method.
                    if (response.errorBody() != null) {

                        // Parse response error body to detect errors
                        ErrorResponse errorResponse = ApiErrorUtils.parseError(response);

                        if (response.code() == HttpURLConnection.HTTP_PRECON_FAILED) {
                            // 412: show the server's error message in a dialog.
                            ApiErrorUtils.showDialog(context, errorResponse.getError());
                        } else if (response.code() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                            // 401: log the user out without notifying the listener.
                            ApiErrorUtils.forceLogout(context);
                            return;
                        }
                        // A 412 reaches this line after its dialog, so the user sees the dialog
                        // and the listener also gets the error. Any other non-2xx code except 401
                        // comes straight here.
                        onDeleteVehicleReady.OnDeleteVehicleReadyServiceError(errorResponse.getError());
                    }
                } else {
                    GenericResponse vehicleResponse = response.body();
                    // Success carries only the message field of GenericResponse, not a vehicle
                    // object.
                    String result = vehicleResponse.getMessage();
                    onDeleteVehicleReady.OnDeleteVehicleSuccess(result);
                }
            }

            @Override
            public void onFailure(Call<GenericResponse> call, Throwable t) {
                Log.d("onFailure", t.toString());
                onDeleteVehicleReady.OnDeleteVehicleReadyServiceError(t.toString());

            }
        });


    }



}
