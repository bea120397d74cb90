/*
 * Looks up the remaining parking time for one vehicle in one zone and reports it as an int through
 * OnResidueParkingTimeReady. It builds the full request URL itself from a format template and
 * hands that URL to the service, and the response is handled asynchronously by enqueue.
 */
package com.dalteria.atam.apiCommunication.services.parkingSubscriptions.residureParkingTime;

import android.content.Context;
import android.util.Log;

import com.dalteria.atam.DTO.ErrorResponse;
import com.dalteria.atam.DTO.ResidueParkingTimeResponse;
import com.dalteria.atam.apiCommunication.ApiService;
import com.dalteria.atam.apiCommunication.ServiceGenerator;
import com.dalteria.atam.configuration.Constant;
import com.dalteria.atam.dao.Vehicles;
import com.dalteria.atam.dao.Zone;
import com.dalteria.atam.utils.ApiErrorUtils;

import java.net.HttpURLConnection;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ResidueParkingTimeInteractor implements OnResidueParkingTimeReadyCallback {

    @Override
    public void getResidueParkingTime(final Context context, Vehicles vehicle,
                                      Zone parkingZone, final OnResidueParkingTimeReady listener) {
        // Both ids are read before anything is sent, so vehicle and parkingZone must be non-null.
        // The template's placeholders are filled in order, with the vehicle id first and the zone
        // id second.
        String url = String.format(Constant.URL_RESIDUE_PARKING_TIME_SUBSCRIPCTIONS,
                vehicle.getId(), parkingZone.getId());
        ApiService service = ServiceGenerator.createService(ApiService.class);
        Call<ResidueParkingTimeResponse> call = service.getResidueParkingTime(url);
        call.enqueue(new Callback<ResidueParkingTimeResponse>() {
            @Override
            public void onResponse(Call<ResidueParkingTimeResponse> call, Response<ResidueParkingTimeResponse> response) {
                // An unsuccessful status without an error body reaches neither listener method.
                if (!response.isSuccessful()) {
                    if (response.errorBody() != null) {
                        ErrorResponse errorResponse = ApiErrorUtils.parseError(response);
                        // A 412 shows the parsed message in a dialog and still passes it to the
                        // listener. A 401 forces a logout and returns without notifying the
                        // listener.
                        if (response.code() == HttpURLConnection.HTTP_PRECON_FAILED)
                            ApiErrorUtils.showDialog(context, errorResponse.getError());
                        else if (response.code() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                            ApiErrorUtils.forceLogout(context);
                            return;
                        }
                        listener.OnResidueParkingTimeError(errorResponse.getError());
                    }
                } else {
                    // The body's data is assigned to an int and passed on unchanged as the
                    // remaining time.
                    int parkingTime = response.body().getData();
                    listener.OnResidueParkingTimeSuccess(parkingTime);
                }
            }

            @Override
            public void onFailure(Call<ResidueParkingTimeResponse> call, Throwable t) {
                // Failures before a usable response arrives are reported with the throwable's text
                // as the error.
                Log.d("onFailure", t.toString());
                listener.OnResidueParkingTimeError(t.toString());
            }
        });
    }
}
