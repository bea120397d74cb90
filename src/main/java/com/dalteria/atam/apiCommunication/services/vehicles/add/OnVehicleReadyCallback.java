/*
 * Defines how a vehicle is added: addVehicle takes the name, licence plate and sticker flag, and
 * reports the result later through the nested OnVehicleReady listener.
 */
package com.dalteria.atam.apiCommunication.services.vehicles.add;

import android.content.Context;

import com.dalteria.atam.dao.Vehicles;

public interface OnVehicleReadyCallback {
    interface OnVehicleReady {
        void OnVehicleSuccess(Vehicles vehicles);
        void OnVehicleServiceError(String message);
    }

    void addVehicle(Context context, String name, String licensePlate, boolean isSticker, OnVehicleReady onVehicleReady);
}
