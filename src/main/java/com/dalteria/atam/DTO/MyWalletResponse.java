package com.dalteria.atam.DTO;

import com.dalteria.atam.dao.Wallet;

import java.util.List;

/**
 * Envelope whose payload is the user's wallet (each item carries its ticket), plus GenericResponse fields.
 */
public class MyWalletResponse extends GenericResponse {
    private List<Wallet> data;

    public List<Wallet> getData() {
        return data;
    }

    public void setData(List<Wallet> data) {
        this.data = data;
    }
}
