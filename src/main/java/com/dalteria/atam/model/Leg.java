package com.dalteria.atam.model;

import java.io.Serializable;
import java.util.List;

/**
 * One stretch of an itinerary, on foot ("walk") or by bus ("bus"). Times are epoch seconds (long,
 * since callers multiply them by an int 1000); nextTransitTime 0 means none. Points are
 * [latitude, longitude] pairs. Distance is in metres.
 */
public class Leg implements Serializable {
    private String mode;
    private String startPlace;
    private String endPlace;
    private long startTime;
    private long endTime;
    private long nextTransitTime;
    private Long routeId;
    private Long stopId;
    private String line;
    private int distance;
    private int stopsNumber;
    private List<List<Double>> points;

    public String getMode() {
        return mode;
    }

    public String getStartPlace() {
        return startPlace;
    }

    public String getEndPlace() {
        return endPlace;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public long getNextTransitTime() {
        return nextTransitTime;
    }

    public Long getRouteId() {
        return routeId;
    }

    public Long getStopId() {
        return stopId;
    }

    public String getLine() {
        return line;
    }

    public int getDistance() {
        return distance;
    }

    public int getStopsNumber() {
        return stopsNumber;
    }

    public List<List<Double>> getPoints() {
        return points;
    }
}
