/*
 * Holds a single Vehicles entity as the data payload on top of GenericResponse.
 */
package com.dalteria.atam.DTO;

import com.dalteria.atam.dao.Vehicles;

public class VehicleResponse extends GenericResponse {

    private Vehicles data;

    public Vehicles getData() {
        return data;
    }

    public void setData(Vehicles data) {
        this.data = data;
    }
}
