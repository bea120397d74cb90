/*
 * Contract for loading the parking settings, with a nested listener that receives either the
 * settings object or an error message.
 */
package com.dalteria.atam.apiCommunication.services.parking.settings;

import android.content.Context;

import com.dalteria.atam.model.ParkingSettings;

public interface OnSettingsReadyCallback {

    void getSettings(Context context, OnSettingsReadyCallback.OnSettingsReady onSettingsReady);

    interface OnSettingsReady {
        void OnSettingsSuccess(ParkingSettings settings);

        void OnSettingsServiceError(String message);
    }
}
