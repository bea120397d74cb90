package com.dalteria.atam.model;

/**
 * A bus line stopping at a pole.
 */
public class Line {
    private String code;

    public String getCode() {
        return code;
    }
}
