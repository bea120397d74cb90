// Stand-in for the Places SDK for Android (com.google.android.libraries.places:places), which no
// registry serves. Its client answers from a small gazetteer of places in and around Reggio
// Calabria, the class-path resource com/google/android/libraries/places/gazetteer.json (entries
// of id, name, address, lat, lng), instead of Google's servers.
package com.google.android.libraries.places.api;

import android.content.Context;
import android.location.Location;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.libraries.places.api.model.AutocompletePrediction;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.api.model.RectangularBounds;
import com.google.android.libraries.places.api.net.FetchPlaceRequest;
import com.google.android.libraries.places.api.net.FetchPlaceResponse;
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsRequest;
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsResponse;
import com.google.android.libraries.places.api.net.PlacesClient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * The first createClient reads the gazetteer once, and every later client shares that same list;
 * initialize must be called before createClient, which throws otherwise.
 */
public final class Places {

    private static final String GAZETTEER = "/com/google/android/libraries/places/gazetteer.json";
    // The most suggestions one query returns, as in the SDK.
    private static final int MAX_PREDICTIONS = 5;

    private static boolean initialized;
    private static List<Place> gazetteer;

    private Places() {
    }

    public static synchronized void initialize(Context context, String apiKey) {
        // The context and API key are ignored in this stub, unlike the SDK, which sends the key
        // with its requests to Google's servers.
        initialized = true;
    }

    public static synchronized boolean isInitialized() {
        return initialized;
    }

    public static synchronized PlacesClient createClient(Context context) {
        if (!initialized) throw new IllegalStateException("Places must be initialized first.");
        if (gazetteer == null) gazetteer = loadGazetteer();
        return new GazetteerClient(gazetteer);
    }

    private static List<Place> loadGazetteer() {
        try (InputStream in = Places.class.getResourceAsStream(GAZETTEER)) {
            if (in == null) throw new IllegalStateException("Missing class-path resource " + GAZETTEER);
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) bytes.write(buffer, 0, n);
            JSONArray entries = new JSONArray(bytes.toString("UTF-8"));
            List<Place> places = new ArrayList<>();
            for (int i = 0; i < entries.length(); i++) {
                JSONObject entry = entries.getJSONObject(i);
                places.add(new Place(entry.getString("id"), entry.getString("name"), entry.getString("address"),
                        new LatLng(entry.getDouble("lat"), entry.getDouble("lng"))));
            }
            return places;
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("Cannot read " + GAZETTEER, e);
        }
    }

    private static final class GazetteerClient implements PlacesClient {
        private final List<Place> places;

        GazetteerClient(List<Place> places) {
            this.places = places;
        }

        /**
         * A place matches when every word of the query is found, ignoring case, in its name or
         * address. Places inside the bias rectangle come first, then the nearest to the origin.
         */
        @Override
        public Task<FindAutocompletePredictionsResponse> findAutocompletePredictions(FindAutocompletePredictionsRequest request) {
            String query = request.getQuery() == null ? "" : request.getQuery().trim().toLowerCase(Locale.ROOT);
            List<String> words = query.isEmpty() ? Collections.<String>emptyList() : Arrays.asList(query.split("\\s+"));
            List<Place> matches = new ArrayList<>();
            for (Place place : places) {
                String text = (place.getName() + " " + place.getAddress()).toLowerCase(Locale.ROOT);
                boolean all = true;
                for (String word : words) {
                    if (!text.contains(word)) {
                        all = false;
                        break;
                    }
                }
                if (all) matches.add(place);
            }
            final RectangularBounds bias = request.getLocationBias();
            final LatLng origin = request.getOrigin();
            Collections.sort(matches, new Comparator<Place>() {
                @Override
                public int compare(Place a, Place b) {
                    if (bias != null) {
                        int byBounds = Boolean.compare(!contains(bias, a.getLatLng()), !contains(bias, b.getLatLng()));
                        if (byBounds != 0) return byBounds;
                    }
                    if (origin != null) return Float.compare(distance(origin, a.getLatLng()), distance(origin, b.getLatLng()));
                    return 0;
                }
            });
            List<AutocompletePrediction> predictions = new ArrayList<>();
            for (Place place : matches.subList(0, Math.min(MAX_PREDICTIONS, matches.size()))) {
                predictions.add(new AutocompletePrediction(place.getId(), place.getName(), place.getAddress(), words));
            }
            // This task is already complete when it is returned, unlike the SDK's, which completes
            // only after a network request.
            return Tasks.forResult(FindAutocompletePredictionsResponse.newInstance(predictions));
        }

        /**
         * Only the fields asked for are filled in; an unknown id fails with an ApiException.
         */
        @Override
        public Task<FetchPlaceResponse> fetchPlace(FetchPlaceRequest request) {
            List<Place.Field> fields = request.getPlaceFields();
            for (Place place : places) {
                if (place.getId().equals(request.getPlaceId())) {
                    // The found place and the failure below both come back as finished tasks, with
                    // no network request such as the SDK makes.
                    return Tasks.forResult(FetchPlaceResponse.newInstance(new Place(
                            fields.contains(Place.Field.ID) ? place.getId() : null,
                            fields.contains(Place.Field.NAME) ? place.getName() : null,
                            fields.contains(Place.Field.ADDRESS) ? place.getAddress() : null,
                            fields.contains(Place.Field.LAT_LNG) ? place.getLatLng() : null)));
                }
            }
            return Tasks.forException(new ApiException(new Status(CommonStatusCodes.ERROR,
                    "NOT_FOUND: no place has the id " + request.getPlaceId())));
        }

        private static boolean contains(RectangularBounds bounds, LatLng point) {
            return point.latitude >= bounds.getSouthwest().latitude && point.latitude <= bounds.getNortheast().latitude
                    && point.longitude >= bounds.getSouthwest().longitude && point.longitude <= bounds.getNortheast().longitude;
        }

        private static float distance(LatLng from, LatLng to) {
            float[] results = new float[1];
            Location.distanceBetween(from.latitude, from.longitude, to.latitude, to.longitude, results);
            return results[0];
        }
    }
}
