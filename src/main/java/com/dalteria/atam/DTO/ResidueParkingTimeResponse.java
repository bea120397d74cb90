package com.dalteria.atam.DTO;

/**
 * Envelope whose payload is the residue parking time in minutes, plus GenericResponse fields.
 * A missing data field reads as 0.
 */
public class ResidueParkingTimeResponse extends GenericResponse {
    private int data;

    public int getData() {
        return data;
    }

    public void setData(int data) {
        this.data = data;
    }
}
