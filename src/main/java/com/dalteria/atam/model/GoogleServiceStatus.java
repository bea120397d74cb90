package com.dalteria.atam.model;

/**
 * Route service switch per platform; "off" (any case) disables the route planner.
 */
public class GoogleServiceStatus {
    private String android;

    public String getAndroid() {
        return android;
    }
}
