package com.dalteria.atam.model;

/**
 * Minimum durations, in minutes, of a new parking and of an extension. Integral, because they are
 * stored as text and read back with Integer.parseInt.
 */
public class ParkingSettings {
    private int minDuration;
    private int extensionMinDuration;

    public int getMinDuration() {
        return minDuration;
    }

    public int getExtensionMinDuration() {
        return extensionMinDuration;
    }
}
