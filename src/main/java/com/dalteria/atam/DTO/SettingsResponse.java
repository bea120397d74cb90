/*
 * Holds a ParkingSettings object as the data payload on top of GenericResponse.
 */
package com.dalteria.atam.DTO;

import com.dalteria.atam.model.ParkingSettings;

public class SettingsResponse extends GenericResponse {
    private ParkingSettings data;

    public ParkingSettings getData() {
        return data;
    }

    public void setData(ParkingSettings data) {
        this.data = data;
    }

}
