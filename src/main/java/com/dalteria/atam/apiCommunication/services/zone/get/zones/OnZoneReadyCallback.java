/*
 * Defines how a single Zone is fetched by id, code and coordinates, with the result delivered
 * through the nested OnZoneReady listener.
 */
package com.dalteria.atam.apiCommunication.services.zone.get.zones;

import android.content.Context;

import com.dalteria.atam.dao.Zone;

public interface OnZoneReadyCallback {
    interface OnZoneReady {
        void OnZoneSuccess(Zone zone);
        void OnZoneServiceError(String message);
    }

    void getZone(Context context, OnZoneReady onZoneReady, long id, String code, Double latitude, Double longitude);
}
