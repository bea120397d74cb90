package com.dalteria.atam.model;

/**
 * The wallet's suspended_at (epoch seconds) sent inside RevalidateTicketModel.
 */
public class Suspension {
    private Long suspended_at;

    public Suspension(Long suspended_at) {
        this.suspended_at = suspended_at;
    }
}
