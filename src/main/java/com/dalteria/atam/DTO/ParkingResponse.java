/*
 * Holds a single Parking entity as the data payload on top of GenericResponse.
 */
package com.dalteria.atam.DTO;

import com.dalteria.atam.dao.Parking;

public class ParkingResponse extends GenericResponse {
    private Parking data;

    public Parking getData() {
        return data;
    }

    public void setData(Parking data) {
        this.data = data;
    }
}
