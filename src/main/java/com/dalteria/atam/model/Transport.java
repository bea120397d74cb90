package com.dalteria.atam.model;

import java.io.Serializable;

/**
 * One upcoming transit at a pole. leftTime is in minutes (null when not known); latitude and
 * longitude 0 mean the vehicle position is unknown. Serializable because it is put in Bundles.
 */
public class Transport implements Serializable {
    private String line;
    private String startTerminal;
    private String terminal;
    private Integer leftTime;
    private String arrivalDateTime;
    private double latitude;
    private double longitude;

    public String getLine() {
        return line;
    }

    public String getStartTerminal() {
        return startTerminal;
    }

    public String getTerminal() {
        return terminal;
    }

    public Integer getLeftTime() {
        return leftTime;
    }

    public String getArrivalDateTime() {
        return arrivalDateTime;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
