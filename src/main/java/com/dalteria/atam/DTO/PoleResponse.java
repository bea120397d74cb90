/*
 * Holds a list of Pole entities as the data payload on top of GenericResponse.
 */
package com.dalteria.atam.DTO;

import com.dalteria.atam.dao.Pole;

import java.util.List;

public class PoleResponse extends GenericResponse{
    private List<Pole> data;

    public List<Pole> getData() {
        return data;
    }

    public void setData(List<Pole> data) {
        this.data = data;
    }
}
