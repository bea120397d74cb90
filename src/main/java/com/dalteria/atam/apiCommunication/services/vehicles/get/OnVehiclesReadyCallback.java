/*
 * Defines how the vehicle list is fetched, with success delivering a List of Vehicles and failure
 * delivering an error message.
 */
package com.dalteria.atam.apiCommunication.services.vehicles.get;

import android.content.Context;

import com.dalteria.atam.dao.Vehicles;

import java.util.List;

public interface OnVehiclesReadyCallback {
    interface OnVehiclesReady {
        void OnVehiclesSuccess(List<Vehicles> vehicles);
        void OnVehiclesServiceError(String message);
    }

    void getVehicles(Context context, OnVehiclesReady onVehiclesReady);
}
