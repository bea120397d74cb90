/*
 * Fetches all zones with an asynchronous Retrofit call and reports the list to an OnZonesReady
 * listener. A 2xx reply hands getData's list to OnZonesSuccess. A non-2xx reply is parsed by
 * ApiErrorUtils and dispatched by status code. A transport failure logs the throwable and sends
 * its text to the error callback.
 */
package com.dalteria.atam.apiCommunication.services.zones.get.zones;

import android.content.Context;
import android.util.Log;

import com.dalteria.atam.DTO.ErrorResponse;
import com.dalteria.atam.DTO.ZonesResponse;
import com.dalteria.atam.apiCommunication.ApiService;
import com.dalteria.atam.apiCommunication.ServiceGenerator;
import com.dalteria.atam.dao.Zone;
import com.dalteria.atam.utils.ApiErrorUtils;

import java.net.HttpURLConnection;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ZonesInteractor implements OnZonesReadyCallback {

    @Override
    public void getZones(Context context, OnZonesReady onZonesReady) {

        // A new ApiService is obtained from ServiceGenerator each time getZones runs.
        ApiService apiService = ServiceGenerator.createService(ApiService.class);

        apiService.getZones().enqueue(new Callback<ZonesResponse>() {
            @Override
            public void onResponse(Call<ZonesResponse> call, Response<ZonesResponse> response) {
                if (!response.isSuccessful()) {
                    // A non-2xx reply without an error body reaches neither listener method.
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
                        // Any non-2xx code other than 401 lands here, and a 412 does so after its
                        // dialog.
                        onZonesReady.OnZonesServiceError(errorResponse.getError());
                    }
                } else {
                    ZonesResponse zonesResponse = response.body();
                    List<Zone> zones = zonesResponse.getData();
                    onZonesReady.OnZonesSuccess(zones);
                }
            }

            @Override
            public void onFailure(Call<ZonesResponse> call, Throwable t) {
                Log.d("onFailure", t.toString());
                // The error text is the throwable's toString, which is its class name plus its
                // message.
                onZonesReady.OnZonesServiceError(t.toString());
            }
        });


    }



}
