package com.dalteria.atam.DTO;

import com.dalteria.atam.model.Line;

import java.util.List;

/**
 * Envelope whose payload is the list of bus lines of a pole, plus GenericResponse fields.
 */
public class LinesResponse extends GenericResponse {
    private List<Line> data;

    public List<Line> getData() {
        return data;
    }

    public void setData(List<Line> data) {
        this.data = data;
    }
}
