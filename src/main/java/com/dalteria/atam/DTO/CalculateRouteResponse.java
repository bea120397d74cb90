package com.dalteria.atam.DTO;

import com.dalteria.atam.model.Itinerary;

import java.util.List;

/**
 * Unlike the other envelopes, the payload sits under "itineraries", not "data".
 */
public class CalculateRouteResponse extends GenericResponse {
    private List<Itinerary> itineraries;

    public List<Itinerary> getItineraries() {
        return itineraries;
    }

    public void setItineraries(List<Itinerary> itineraries) {
        this.itineraries = itineraries;
    }
}
