package com.dalteria.atam.DTO;

import java.util.List;

/**
 * Envelope whose payload is the list of report typologies, plus GenericResponse fields.
 */
public class TypologyResponse extends GenericResponse {
    private List<String> data;

    public List<String> getData() {
        return data;
    }

    public void setData(List<String> data) {
        this.data = data;
    }
}
