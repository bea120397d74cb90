package com.dalteria.atam.apiCommunication.services.routes.calculate;

import android.content.Context;

import com.dalteria.atam.model.AtamPlace;
import com.dalteria.atam.model.Itinerary;

import java.util.List;

/**
 * OnCalculateRouteReadyCallback is an interface to callback the calculated routes
 */
public interface OnCalculateRouteReadyCallback {

    /**
     * A method that make the REST call to calculate the routes between two places
     * @param context context from where the method is called
     * @param listener callbacks
     */
    void calculateRoute(final Context context, AtamPlace origin, AtamPlace destination,
                        long time, OnRouteReady listener);

    /**
     * Each request ends in at most one of these. An error response without a body triggers
     * neither, and a 401 arrives as OnCalculateRouteServiceError.
     */
    interface OnRouteReady {

        /**
         * A method to handle the success execution of the REST call
         */
        void OnCalculateRouteSuccess(List<Itinerary> routes);

        /**
         * A method to handle the error in the REST call
         * @param error message of the API
         */
        void OnCalculateRouteServiceError(String error);
    }
}
