/*
 * Holds a WalletWithScheduleNotification as the data payload on top of GenericResponse.
 */
package com.dalteria.atam.DTO;

import com.dalteria.atam.model.WalletWithScheduleNotification;

public class ValidateTicketResponse extends GenericResponse {

    private WalletWithScheduleNotification data;

    public WalletWithScheduleNotification getData() {
        return data;
    }

    public void setData(WalletWithScheduleNotification data) {
        this.data = data;
    }
}
