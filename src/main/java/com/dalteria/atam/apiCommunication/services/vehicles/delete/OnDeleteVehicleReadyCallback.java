/*
 * Defines how a vehicle is deleted by its id, with success returning the server's message string
 * and failure returning error text.
 */
package com.dalteria.atam.apiCommunication.services.vehicles.delete;

import android.content.Context;

public interface OnDeleteVehicleReadyCallback {
    interface OnDeleteVehicleReady {
        void OnDeleteVehicleSuccess(String result);
        void OnDeleteVehicleReadyServiceError(String message);
    }

    void deleteVehicle(Context context, long vehicleId, OnDeleteVehicleReady onDeleteVehicleReady);
}
