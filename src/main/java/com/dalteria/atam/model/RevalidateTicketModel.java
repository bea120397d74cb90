package com.dalteria.atam.model;

/**
 * Request body of a revalidation that carries the time the ticket was suspended.
 */
public class RevalidateTicketModel {
    private String typology;
    private Suspension suspension;

    public void setTypology(String typology) {
        this.typology = typology;
    }

    public void setSuspension(Suspension suspension) {
        this.suspension = suspension;
    }
}
