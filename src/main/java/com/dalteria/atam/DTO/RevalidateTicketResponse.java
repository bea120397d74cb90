/*
 * Holds the Wallet entity as the data payload on top of GenericResponse.
 */
package com.dalteria.atam.DTO;

import com.dalteria.atam.dao.Wallet;

public class RevalidateTicketResponse extends GenericResponse {

    private Wallet data;

    public Wallet getData() {
        return data;
    }

    public void setData(Wallet data) {
        this.data = data;
    }
}
