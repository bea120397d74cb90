/*
 * Holds a Wifi object as the data payload on top of GenericResponse.
 */
package com.dalteria.atam.DTO;

import com.dalteria.atam.model.Wifi;

public class WifiResponse extends GenericResponse {
    private Wifi data;

    public Wifi getData() {
        return data;
    }

    public void setData(Wifi data) {
        this.data = data;
    }
}
