/*
 * Defines how the list of zones is fetched, with success delivering a List of Zone and failure
 * delivering an error message.
 */
package com.dalteria.atam.apiCommunication.services.zones.get.zones;

import android.content.Context;

import com.dalteria.atam.dao.Zone;

import java.util.List;

public interface OnZonesReadyCallback {
    interface OnZonesReady {
        void OnZonesSuccess(List<Zone> zones);
        void OnZonesServiceError(String message);
    }

    void getZones(Context context, OnZonesReady onZonesReady);
}
