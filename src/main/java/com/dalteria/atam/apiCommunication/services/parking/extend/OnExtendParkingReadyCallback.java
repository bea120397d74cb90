/*
 * Contract for extending a parking by id and duration; the listener receives the resulting parking
 * or an error message.
 */
package com.dalteria.atam.apiCommunication.services.parking.extend;

import android.content.Context;

import com.dalteria.atam.dao.Parking;

public interface OnExtendParkingReadyCallback {


    interface OnExtendParkingReady {
        void OnExtendSuccess(Parking parking);
        void OnExtendServiceError(String errorMessage);
    }

    void extendParking(Context context, long id, long duration, OnExtendParkingReady listener);

}
