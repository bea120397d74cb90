/*
 * Contract for starting a parking session from a vehicle id, end date, zone id, address,
 * coordinates and a sticker flag. Its nested listener receives either the returned parking or an
 * error message.
 */
package com.dalteria.atam.apiCommunication.services.parking.start;

import android.content.Context;

import com.dalteria.atam.dao.Parking;

public interface OnStartParkingReadyCallback {
    void startParking(Context context, long vehicleId, long endDate, long zoneId, String address,
                      double latitude, double longitude, boolean isSticker,
                      OnStartParkingReadyCallback.OnStartParkingReady onStartParkingReady);

    interface OnStartParkingReady {
        void OnStartSuccess(Parking parking);

        void OnStartServiceError(String message);
    }
}
