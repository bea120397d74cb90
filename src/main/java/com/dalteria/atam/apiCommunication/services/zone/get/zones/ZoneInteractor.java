/*
 * Fetches one Zone for the given id, code and coordinates and reports it to an OnZoneReady
 * listener. The request is queued with Retrofit, so getZone returns before any callback runs. A
 * 2xx reply passes the parsed Zone to OnZoneSuccess. A non-2xx reply is parsed by ApiErrorUtils
 * and then routed by status code. A transport failure passes the throwable's text to
 * OnZoneServiceError.
 */
package com.dalteria.atam.apiCommunication.services.zone.get.zones;

import android.content.Context;
import android.util.Log;

import com.dalteria.atam.DTO.ErrorResponse;
import com.dalteria.atam.DTO.ZoneResponse;
import com.dalteria.atam.apiCommunication.ApiService;
import com.dalteria.atam.apiCommunication.ServiceGenerator;
import com.dalteria.atam.dao.Zone;
import com.dalteria.atam.utils.ApiErrorUtils;

import java.net.HttpURLConnection;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ZoneInteractor implements OnZoneReadyCallback {

    @Override
    public void getZone(Context context, OnZoneReady onZoneReady, long id, String code, Double latitude, Double longitude) {

        ApiService apiService = ServiceGenerator.createService(ApiService.class);

        // The id, code and boxed latitude and longitude go to ApiService.getZone unchanged, and
        // nothing here checks them for null.
        apiService.getZone(id, code, latitude, longitude).enqueue(new Callback<ZoneResponse>() {
            @Override
            public void onResponse(Call<ZoneResponse> call, Response<ZoneResponse> response) {
                if (!response.isSuccessful()) {
                    // With no error body, a failed reply produces no callback at all.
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
                        // A 412 reaches this line after its dialog, and so does any other non-2xx
                        // code except 401. For example, a 404 only calls OnZoneServiceError.
                        onZoneReady.OnZoneServiceError(errorResponse.getError());
                    }
                } else {
                    ZoneResponse zoneResponse = response.body();
                    Zone zone = zoneResponse.getData();
                    onZoneReady.OnZoneSuccess(zone);
                }
            }

            @Override
            public void onFailure(Call<ZoneResponse> call, Throwable t) {
                Log.d("onFailure", t.toString());
                onZoneReady.OnZoneServiceError(t.toString());
            }
        });


    }



}
