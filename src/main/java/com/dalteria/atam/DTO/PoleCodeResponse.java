package com.dalteria.atam.DTO;

import java.util.List;

/**
 * Envelope whose payload is a list of pole codes, plus GenericResponse fields.
 */
public class PoleCodeResponse extends GenericResponse {
    private List<Long> data;

    public List<Long> getData() {
        return data;
    }

    public void setData(List<Long> data) {
        this.data = data;
    }
}
