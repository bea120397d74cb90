/*
 * Holds a list of Vehicles entities as the data payload on top of GenericResponse.
 */
package com.dalteria.atam.DTO;

import com.dalteria.atam.dao.Vehicles;

import java.util.List;

public class VehiclesResponse extends GenericResponse {

    private List<Vehicles> data;

    public List<Vehicles> getData() {
        return data;
    }

    public void setData(List<Vehicles> data) {
        this.data = data;
    }
}
