/*
 * Fetches the vehicle list with an asynchronous Retrofit call and reports it to an OnVehiclesReady
 * listener. A 2xx reply hands the data list to OnVehiclesSuccess. A non-2xx reply is parsed by
 * ApiErrorUtils and then handled by status code. A network or conversion failure sends the
 * throwable's text to OnVehiclesServiceError. The Context is used only for the error dialog and
 * the forced logout.
 */
package com.dalteria.atam.apiCommunication.services.vehicles.get;

import android.content.Context;
import android.util.Log;

import com.dalteria.atam.DTO.ErrorResponse;
import com.dalteria.atam.DTO.VehiclesResponse;
import com.dalteria.atam.apiCommunication.ApiService;
import com.dalteria.atam.apiCommunication.ServiceGenerator;
import com.dalteria.atam.dao.Vehicles;
import com.dalteria.atam.utils.ApiErrorUtils;

import java.net.HttpURLConnection;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class VehiclesInteractor implements OnVehiclesReadyCallback {

    @Override
    public void getVehicles(Context context, OnVehiclesReady onVehiclesReady) {

        // ServiceGenerator.createService is called on each getVehicles call, and no service is
        // stored on the interactor.
        ApiService apiService = ServiceGenerator.createService(ApiService.class);

        apiService.getVehicles().enqueue(new Callback<VehiclesResponse>() {
            @Override
            public void onResponse(Call<VehiclesResponse> call, Response<VehiclesResponse> response) {
                if (!response.isSuccessful()) {
                    // If the error body is null, the reply is dropped and neither listener method
                    // runs.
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
                        // Every non-2xx code except 401 ends here, including a 412 after its
                        // dialog has been shown.
                        onVehiclesReady.OnVehiclesServiceError(errorResponse.getError());
                    }
                } else {
                    VehiclesResponse vehiclesResponse = response.body();
                    // The list from getData goes to the listener without copying or filtering in
                    // this method.
                    List<Vehicles> vehicles = vehiclesResponse.getData();
                    onVehiclesReady.OnVehiclesSuccess(vehicles);
                }
            }

            @Override
            public void onFailure(Call<VehiclesResponse> call, Throwable t) {
                Log.d("onFailure", t.toString());
                onVehiclesReady.OnVehiclesServiceError(t.toString());

            }
        });

    }


}
