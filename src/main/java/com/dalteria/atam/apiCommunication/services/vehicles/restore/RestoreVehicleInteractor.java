/*
 * Restores a vehicle by id and reports the result to an OnRestoreVehicleReady listener. The path
 * comes from Constant.URL_RESTORE_VEHICLE_SERVICE formatted with the id. It is sent
 * asynchronously, and the reply is handled like the other vehicle calls. A 2xx reply yields
 * GenericResponse's message, and failed replies are routed by status code through ApiErrorUtils.
 * The Context is used only for the 412 dialog and the 401 logout.
 */
package com.dalteria.atam.apiCommunication.services.vehicles.restore;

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

public class RestoreVehicleInteractor implements OnRestoreVehicleReadyCallback {

    @Override
    public void restoreVehicle(Context context, long vehicleId, OnRestoreVehicleReady onRestoreVehicleReady) {

        // String.format places vehicleId into the restore template. The resulting string is the
        // whole request target, so the template decides which server endpoint is hit.
        String fullPath = String.format(Constant.URL_RESTORE_VEHICLE_SERVICE, vehicleId);

        ApiService apiService = ServiceGenerator.createService(ApiService.class);

        // The restore path is sent through the same dynamic-URL call used for deletion.
        apiService.deleteVehicle(fullPath).enqueue(new Callback<GenericResponse>() {
            @Override
            public void onResponse(Call<GenericResponse> call, Response<GenericResponse> response) {
                if (!response.isSuccessful()) {
                    // A failed reply with a null error body ends here silently, and neither
                    // listener method runs.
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
                        // Reached for a 412 after the dialog, and for each non-2xx code other than
                        // 401. So a 412 both shows the dialog and calls the error callback.
                        onRestoreVehicleReady.OnRestoreVehicleReadyServiceError(errorResponse.getError());
                    }
                } else {
                    GenericResponse vehicleResponse = response.body();
                    // Only the message text of the reply is passed on as the restore result.
                    String result = vehicleResponse.getMessage();
                    onRestoreVehicleReady.OnRestoreVehicleSuccess(result);
                }
            }

            @Override
            public void onFailure(Call<GenericResponse> call, Throwable t) {
                Log.d("onFailure", t.toString());
                onRestoreVehicleReady.OnRestoreVehicleReadyServiceError(t.toString());

            }
        });


    }



}
