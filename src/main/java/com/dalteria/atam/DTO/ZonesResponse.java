package com.dalteria.atam.DTO;

import com.dalteria.atam.dao.Zone;

import java.util.List;

/**
 * Envelope whose payload is a list of Zone entities with their points and payment periods, plus GenericResponse fields.
 */
public class ZonesResponse extends GenericResponse {
    private List<Zone> data;

    public List<Zone> getData() {
        return data;
    }

    public void setData(List<Zone> data) {
        this.data = data;
    }
}
