/*
 * Defines how a vehicle is restored by its id, with success returning the server's message and
 * failure returning error text.
 */
package com.dalteria.atam.apiCommunication.services.vehicles.restore;

import android.content.Context;

public interface OnRestoreVehicleReadyCallback {
    interface OnRestoreVehicleReady {
        void OnRestoreVehicleSuccess(String result);
        void OnRestoreVehicleReadyServiceError(String message);
    }

    void restoreVehicle(Context context, long vehicleId, OnRestoreVehicleReady onRestoreVehicleReady);
}
