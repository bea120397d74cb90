/*
 * Contract for ending a parking session by id, with a nested listener that receives either the
 * returned parking or an error message.
 */
package com.dalteria.atam.apiCommunication.services.parking.terminate;

import android.content.Context;

import com.dalteria.atam.dao.Parking;

public interface OnTerminateParkingReadyCallback {
    void terminateParking(Context context, long parkingId, OnTerminateParkingReadyCallback.OnTerminateParkingReady onTerminateParkingReady);

    interface OnTerminateParkingReady {
        void OnTerminateSuccess(Parking parking);

        void OnTerminateServiceError(String message);
    }
}
