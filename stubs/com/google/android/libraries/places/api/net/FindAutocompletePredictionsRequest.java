// Stand-in for the Places SDK for Android (com.google.android.libraries.places:places), which no
// registry serves: an autocomplete query, with the rectangle that biases the ranking and the point
// that distances are taken from.
package com.google.android.libraries.places.api.net;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.api.model.AutocompleteSessionToken;
import com.google.android.libraries.places.api.model.RectangularBounds;

public final class FindAutocompletePredictionsRequest {

    private final String query;
    private final RectangularBounds locationBias;
    private final LatLng origin;

    private FindAutocompletePredictionsRequest(String query, RectangularBounds locationBias, LatLng origin) {
        this.query = query;
        this.locationBias = locationBias;
        this.origin = origin;
    }

    public static Builder builder() {
        return new Builder();
    }

    public String getQuery() {
        return query;
    }

    public RectangularBounds getLocationBias() {
        return locationBias;
    }

    public LatLng getOrigin() {
        return origin;
    }

    public static final class Builder {
        private String query;
        private RectangularBounds locationBias;
        private LatLng origin;

        private Builder() {
        }

        public Builder setQuery(String query) {
            this.query = query;
            return this;
        }

        public Builder setLocationBias(RectangularBounds locationBias) {
            this.locationBias = locationBias;
            return this;
        }

        public Builder setOrigin(LatLng origin) {
            this.origin = origin;
            return this;
        }

        /**
         * This stub ignores the token, unlike the SDK, where the built request keeps it
         * (getSessionToken) and it groups this query with the session's other requests for
         * billing.
         */
        public Builder setSessionToken(AutocompleteSessionToken sessionToken) {
            return this;
        }

        public FindAutocompletePredictionsRequest build() {
            return new FindAutocompletePredictionsRequest(query, locationBias, origin);
        }
    }
}
