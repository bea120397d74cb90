/*
 * Contract for loading one parking record by id, with a nested listener that receives either the
 * parking or an error message.
 */
package com.dalteria.atam.apiCommunication.services.parking.get_detail;

import android.content.Context;

import com.dalteria.atam.dao.Parking;

public interface OnParkingReadyCallback {
    void getParking(Context context, long parkingId, OnParkingReadyCallback.OnParkingReady onParkingReady);

    interface OnParkingReady {
        void OnParkingSuccess(Parking parking);

        void OnParkingServiceError(String message);
    }
}
