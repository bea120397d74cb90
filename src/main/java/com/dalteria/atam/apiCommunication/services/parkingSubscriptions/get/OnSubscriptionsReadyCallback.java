package com.dalteria.atam.apiCommunication.services.parkingSubscriptions.get;

import android.content.Context;

import com.dalteria.atam.dao.ParkingSubscription;

import java.util.List;

/**
 * OnSubscriptionsReadyCallback is an interface to callback the parking subscriptions
 */
public interface OnSubscriptionsReadyCallback {

    /**
     * A method that make the REST call get the parking subscriptions of the user
     * @param context context from where the method is called
     * @param listener callbacks
     */
    void getSubscriptions(final Context context, OnSubscriptionsReady listener);

    /**
     * At most one of these runs per request. A 401 or an error response lacking a body triggers
     * neither. The error text is a server message or a throwable description.
     */
    interface OnSubscriptionsReady {

        /**
         * A method to handle the success execution of the REST call
         * @param parkingSubscriptions parking subscriptions of the user
         */
        void OnSubscriptionsSuccess(List<ParkingSubscription> parkingSubscriptions);

        /**
         * A method to handle the error in the REST call
         * @param error message of the API
         */
        void OnSubscriptionsServiceError(String error);

    }
}
