package com.dalteria.atam.DTO;

import com.dalteria.atam.dao.Zone;

/**
 * Envelope whose payload is a single Zone entity, plus GenericResponse fields.
 */
public class ZoneResponse extends GenericResponse {
    private Zone data;

    public Zone getData() {
        return data;
    }

    public void setData(Zone data) {
        this.data = data;
    }
}
