package com.dalteria.atam.DTO;

import com.dalteria.atam.dao.Parking;

import java.util.List;

/**
 * Envelope whose payload is a list of Parking entities, plus GenericResponse fields.
 */
public class ParkingsResponse extends GenericResponse {
    private List<Parking> data;

    public List<Parking> getData() {
        return data;
    }

    public void setData(List<Parking> data) {
        this.data = data;
    }
}
