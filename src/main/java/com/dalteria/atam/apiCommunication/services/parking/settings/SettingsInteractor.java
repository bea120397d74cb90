/*
 * Loads the parking settings from the server through Retrofit and delivers them to the caller's
 * listener. No id or path is needed, so the request comes straight from the API method. It is
 * queued, and getSettings returns before a result. The response is sorted into success, a dialog
 * followed by an error on 412, a forced logout on 401, or an error message.
 */
package com.dalteria.atam.apiCommunication.services.parking.settings;

import android.content.Context;
import android.util.Log;

import com.dalteria.atam.DTO.ErrorResponse;
import com.dalteria.atam.DTO.SettingsResponse;
import com.dalteria.atam.apiCommunication.ApiService;
import com.dalteria.atam.apiCommunication.ServiceGenerator;
import com.dalteria.atam.model.ParkingSettings;
import com.dalteria.atam.utils.ApiErrorUtils;

import java.net.HttpURLConnection;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SettingsInteractor implements OnSettingsReadyCallback {

    public SettingsInteractor() {

    }

    @Override
    public void getSettings(final Context context, final OnSettingsReady listener) {
        ApiService apiService = ServiceGenerator.createService(ApiService.class);
        // The settings request takes no arguments, so unlike the id-based calls no endpoint string
        // is formatted here.
        Call<SettingsResponse> call = apiService.getParkingSettings();
        call.enqueue(new Callback<SettingsResponse>() {
            @Override
            public void onResponse(Call<SettingsResponse> call, Response<SettingsResponse> response) {
                if (response.isSuccessful()) {
                    // The settings object is unwrapped from the response's data field before it
                    // reaches the listener.
                    ParkingSettings settings = response.body().getData();
                    listener.OnSettingsSuccess(settings);
                } else {
                    // If an unsuccessful response carries no error body, neither listener method
                    // is called.
                    if (response.errorBody() != null) {
                        ErrorResponse errorResponse = ApiErrorUtils.parseError(response);
                        // On 412 the error text is shown in a dialog and still sent to the
                        // listener. On 401 logout is forced and the early return skips the
                        // listener.
                        if (response.code() == HttpURLConnection.HTTP_PRECON_FAILED) {
                            ApiErrorUtils.showDialog(context, errorResponse.getError());
                        } else if (response.code() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                            ApiErrorUtils.forceLogout(context);
                            return;
                        }
                        listener.OnSettingsServiceError(errorResponse.getError());
                    }
                }
            }

            @Override
            public void onFailure(Call<SettingsResponse> call, Throwable t) {
                Log.d("onFailure", t.toString());
                listener.OnSettingsServiceError(t.toString());
            }
        });
    }
}
