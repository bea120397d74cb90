package com.dalteria.atam.DTO;

/**
 * Envelope whose payload is the user's balance as text, plus GenericResponse fields.
 */
public class BalanceResponse extends GenericResponse {
    private String data;

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
