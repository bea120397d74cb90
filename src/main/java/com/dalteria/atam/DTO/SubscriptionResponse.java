/*
 * Holds a single ParkingSubscription as its data field and, unlike its siblings, extends nothing.
 */
package com.dalteria.atam.DTO;

import com.dalteria.atam.dao.ParkingSubscription;

public class SubscriptionResponse {
    private ParkingSubscription data;

    public ParkingSubscription getData() {
        return data;
    }

    public void setData(ParkingSubscription data) {
        this.data = data;
    }
}
