package com.dalteria.atam.apiCommunication.services.parkingSubscriptions.activeVehicle;

import android.content.Context;

import com.dalteria.atam.dao.ParkingSubscription;

/**
 * OnActiveVehicleReadyCallback is an interface to callback the vehicle activation
 */
public interface OnActiveVehicleReadyCallback {

    /**
     * A method that make the REST call to activate a vehicle in a parking zone
     * @param context context from where the method is called
     * @param listener callbacks
     */
    void activeVehicle(final Context context, long parkingSubscriptionId, long newVehicleId, OnActiveVehicleReady listener);

    /**
     * Per request at most one of these runs. Neither runs after a 401 or for an error response
     * that has no body. Retrofit invokes them on the Android main thread.
     */
    interface OnActiveVehicleReady {

        /**
         * A method to handle the success execution of the REST call
         * @param parkingSubscription resulting parking subscription
         */
        void OnActiveVehicleSuccess(ParkingSubscription parkingSubscription);

        /**
         * A method to handle the error in the REST call
         * @param error message of the API
         */
        void OnActiveVehicleServiceError(String error);

    }
}
