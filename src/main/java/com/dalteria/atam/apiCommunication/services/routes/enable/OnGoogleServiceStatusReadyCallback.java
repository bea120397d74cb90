package com.dalteria.atam.apiCommunication.services.routes.enable;

import android.content.Context;

import com.dalteria.atam.model.GoogleServiceStatus;

/**
 * OnGoogleServiceStatusReadyCallback is an interface to callback the Google service status request
 */
public interface OnGoogleServiceStatusReadyCallback {

    /**
     * A method that make the REST call to get the Google service status
     * @param context context from where the method is called
     * @param listener callbacks
     */
    void getGoogleServiceStatusRoute(final Context context, OnGoogleServiceStatusReady listener);

    /**
     * At most one of these runs per request, and an error response without a body triggers
     * neither. Errors, 401 included, arrive as OnIsEnableRouteServiceError.
     */
    interface OnGoogleServiceStatusReady {

        /**
         * A method to handle the success execution of the REST call
         */
        void OnGoogleServiceStatusSuccess(GoogleServiceStatus googleServiceStatus);

        /**
         * A method to handle the error in the REST call
         * @param error message of the API
         */
        void OnIsEnableRouteServiceError(String error);

    }
}
