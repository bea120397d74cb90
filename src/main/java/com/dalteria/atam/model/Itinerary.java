package com.dalteria.atam.model;

import java.io.Serializable;
import java.util.List;

/**
 * One solution of the route planner. Duration is in minutes, start and end times in epoch
 * seconds. Serializable because it is handed to RouteIndicationActivity in a Bundle.
 */
public class Itinerary implements Serializable {
    private int duration;
    private long startTime;
    private long endTime;
    private String fromPlace;
    private String toPlace;
    private List<String> lines;
    private List<Leg> legs;

    public int getDuration() {
        return duration;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public String getFromPlace() {
        return fromPlace;
    }

    public String getToPlace() {
        return toPlace;
    }

    public List<String> getLines() {
        return lines;
    }

    public List<Leg> getLegs() {
        return legs;
    }
}
