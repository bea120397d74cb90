package com.dalteria.atam.DTO;

import com.dalteria.atam.model.Adv;

/**
 * Envelope whose payload is one Adv (the banner to show), plus GenericResponse fields.
 */
public class AdvResponse extends GenericResponse {
    private Adv data;

    public Adv getData() {
        return data;
    }

    public void setData(Adv data) {
        this.data = data;
    }
}
