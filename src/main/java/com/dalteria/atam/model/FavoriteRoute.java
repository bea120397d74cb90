package com.dalteria.atam.model;

import java.io.Serializable;

/**
 * A starred route, kept as JSON by SharedPreference and handed back to the planner in a Bundle.
 */
public class FavoriteRoute implements Serializable {
    private AtamPlace from;
    private AtamPlace to;

    public FavoriteRoute(AtamPlace from, AtamPlace to) {
        this.from = from;
        this.to = to;
    }

    public AtamPlace getFrom() {
        return from;
    }

    public AtamPlace getTo() {
        return to;
    }
}
