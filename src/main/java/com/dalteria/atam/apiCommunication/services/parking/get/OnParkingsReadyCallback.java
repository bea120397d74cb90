/*
 * Contract for loading the list of parkings; a context is supplied alongside the listener, which
 * receives the list or an error message.
 */
package com.dalteria.atam.apiCommunication.services.parking.get;

import android.content.Context;

import com.dalteria.atam.dao.Parking;

import java.util.List;

public interface OnParkingsReadyCallback {


    interface OnParkingReady {
        void OnParkingsSuccess(List<Parking> parkings);
        void OnParkingsServiceError(String errorMessage);
    }

    void getParkings(Context context, OnParkingReady listener);

}
