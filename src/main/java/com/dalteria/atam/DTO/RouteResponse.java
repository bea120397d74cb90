/*
 * Holds a Shape as the data payload on top of GenericResponse.
 */
package com.dalteria.atam.DTO;

import com.dalteria.atam.model.Shape;

public class RouteResponse extends GenericResponse{
    private Shape data;

    public Shape getData() {
        return data;
    }

    public void setData(Shape data) {
        this.data = data;
    }
}
