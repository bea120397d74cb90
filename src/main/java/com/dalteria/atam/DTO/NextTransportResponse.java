package com.dalteria.atam.DTO;

import com.dalteria.atam.model.Transport;

import java.util.List;

/**
 * Envelope whose payload is a list of upcoming transits, plus GenericResponse fields.
 */
public class NextTransportResponse extends GenericResponse {
    private List<Transport> data;

    public List<Transport> getData() {
        return data;
    }

    public void setData(List<Transport> data) {
        this.data = data;
    }
}
