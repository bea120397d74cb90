/*
 * Declares how to ask for the parking time a vehicle has left in a zone, with a success callback
 * that carries that time as an int.
 */
package com.dalteria.atam.apiCommunication.services.parkingSubscriptions.residureParkingTime;

import android.content.Context;

import com.dalteria.atam.dao.Vehicles;
import com.dalteria.atam.dao.Zone;

public interface OnResidueParkingTimeReadyCallback {

    void getResidueParkingTime(Context context, Vehicles vehicle, Zone parkingZone, OnResidueParkingTimeReady  listener);

    interface OnResidueParkingTimeReady {

        void OnResidueParkingTimeSuccess(int parkingTime);

        void OnResidueParkingTimeError(String error);

    }
}
