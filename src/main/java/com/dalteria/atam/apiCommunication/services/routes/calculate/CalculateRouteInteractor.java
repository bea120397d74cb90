/*
 * Requests itineraries between two places for a given time and delivers them as a list to
 * OnRouteReady. Each place is sent both by name and as a coordinate string, and origin and
 * destination must be non-null because their fields are read while the call is built.
 */
package com.dalteria.atam.apiCommunication.services.routes.calculate;

import android.content.Context;
import android.util.Log;

import com.dalteria.atam.DTO.CalculateRouteResponse;
import com.dalteria.atam.DTO.ErrorResponse;
import com.dalteria.atam.apiCommunication.ApiService;
import com.dalteria.atam.apiCommunication.ServiceGenerator;
import com.dalteria.atam.model.AtamPlace;
import com.dalteria.atam.model.Itinerary;
import com.dalteria.atam.utils.ApiErrorUtils;

import java.net.HttpURLConnection;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Interactor that calculates routes between two places
 */
public class CalculateRouteInteractor implements OnCalculateRouteReadyCallback {

    /**
     * A method that calculates the routes from origin to destination
     */
    @Override
    public void calculateRoute(final Context context, AtamPlace origin, AtamPlace destination,
                               long time, final OnRouteReady listener) {
        ApiService service = ServiceGenerator.createService(ApiService.class);
        Call<CalculateRouteResponse> call = service.calculateRoute(
                origin.getName(),
                destination.getName(),
                origin.getLatitude() + "," + origin.getLongitude(),
                destination.getLatitude() + "," + destination.getLongitude(),
                time);
        call.enqueue(new Callback<CalculateRouteResponse>() {
            @Override
            public void onResponse(Call<CalculateRouteResponse> call, Response<CalculateRouteResponse> response) {
                if (!response.isSuccessful()) {
                    // With no error body on an unsuccessful status, no listener method is called.
                    if (response.errorBody() != null) {
                        ErrorResponse errorResponse = ApiErrorUtils.parseError(response);

                        // A 412 gets a dialog here, and its error still goes to the listener.
                        // Every other code, 401 included, goes straight to the listener with no
                        // logout.
                        if (response.code() == HttpURLConnection.HTTP_PRECON_FAILED)
                            ApiErrorUtils.showDialog(context, errorResponse.getError());

                        listener.OnCalculateRouteServiceError(errorResponse.getError());
                    }

                } else {
                    // The itineraries list is taken from the body as is and handed to the
                    // listener.
                    List<Itinerary> itineraries = response.body().getItineraries();
                    listener.OnCalculateRouteSuccess(itineraries);
                }
            }

            @Override
            public void onFailure(Call<CalculateRouteResponse> call, Throwable t) {
                // Network or conversion failures pass the throwable's text on as the error.
                Log.d("onFailure", t.toString());
                listener.OnCalculateRouteServiceError(t.toString());
            }
        });
    }
}
