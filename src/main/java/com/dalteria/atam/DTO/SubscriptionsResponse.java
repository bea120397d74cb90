/*
 * Holds a list of ParkingSubscription entities as its data field and, unlike most siblings,
 * extends nothing.
 */
package com.dalteria.atam.DTO;

import com.dalteria.atam.dao.ParkingSubscription;

import java.util.List;

public class SubscriptionsResponse {
    private List<ParkingSubscription> data;

    public List<ParkingSubscription> getData() {
        return data;
    }

    public void setData(List<ParkingSubscription> data) {
        this.data = data;
    }
}
