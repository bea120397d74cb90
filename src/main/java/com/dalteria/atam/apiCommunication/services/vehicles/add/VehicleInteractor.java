/*
 * Sends an add-vehicle request with Retrofit and reports the answer to the OnVehicleReady
 * listener. enqueue returns at once, so the result arrives later in onResponse or onFailure. A 2xx
 * reply passes the parsed Vehicles to OnVehicleSuccess. A failed reply is parsed by ApiErrorUtils
 * and routed by status code. The Context is used only for the 412 dialog and the 401 logout.
 */
package com.dalteria.atam.apiCommunication.services.vehicles.add;

import android.content.Context;
import android.util.Log;

import com.dalteria.atam.DTO.ErrorResponse;
import com.dalteria.atam.DTO.VehicleResponse;
import com.dalteria.atam.apiCommunication.ApiService;
import com.dalteria.atam.apiCommunication.ServiceGenerator;
import com.dalteria.atam.dao.Vehicles;
import com.dalteria.atam.utils.ApiErrorUtils;

import java.net.HttpURLConnection;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class VehicleInteractor implements OnVehicleReadyCallback {

    @Override
    public void addVehicle(Context context, String name, String licensePlate, boolean isSticker, OnVehicleReady onVehicleReady) {

        // A new ApiService is requested from ServiceGenerator on each addVehicle call, and none is
        // kept in a field.
        ApiService apiService = ServiceGenerator.createService(ApiService.class);

        apiService.addVehicle(name, licensePlate, isSticker).enqueue(new Callback<VehicleResponse>() {
            @Override
            public void onResponse(Call<VehicleResponse> call, Response<VehicleResponse> response) {
                if (!response.isSuccessful()) {
                    // A non-2xx reply with no error body reaches neither listener callback.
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
                        // Reached for a 412 after its dialog and for every other non-2xx code
                        // except 401. A 412 therefore both shows the dialog and reports the error,
                        // while a 500 only reports it.
                        onVehicleReady.OnVehicleServiceError(errorResponse.getError());
                    }
                } else {
                    VehicleResponse vehicleResponse = response.body();
                    Vehicles vehicles = vehicleResponse.getData();

                    onVehicleReady.OnVehicleSuccess(vehicles);
                }
            }

            @Override
            public void onFailure(Call<VehicleResponse> call, Throwable t) {
                Log.d("onFailure", t.toString());
                // The listener gets t.toString(), which is the exception class name followed by
                // its message.
                onVehicleReady.OnVehicleServiceError(t.toString());
            }
        });
    }
}
