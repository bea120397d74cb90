/*
 * Supplies place suggestions for a search field. getFilter's background pass asks the Places SDK
 * for predictions for the typed text, biased to a fixed rectangle. publishResults then swaps in
 * the new list and redraws. Each row shows a prediction's primary and secondary text. A tap
 * fetches the place's id, name, coordinates, address and address components, and hands them with
 * the tapped suggestion to the ClickListener. One session token, made in the constructor, is
 * shared by every prediction query and place fetch. setClickListener has to be called before rows
 * are tapped, because the success callback calls the listener directly.
 */
package com.dalteria.atam.utils.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.text.style.CharacterStyle;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.AutocompletePrediction;
import com.google.android.libraries.places.api.model.AutocompleteSessionToken;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.api.model.RectangularBounds;
import com.google.android.libraries.places.api.net.FetchPlaceRequest;
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsRequest;
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsResponse;
import com.google.android.libraries.places.api.net.PlacesClient;
import com.dalteria.atam.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class GooglePlacesAutocompleteAdapter extends RecyclerView.Adapter<GooglePlacesAutocompleteAdapter.PredictionHolder> implements Filterable {

    private static final String TAG = "PlacesAutoAdapter";
    private final PlacesClient placesClient;
    private Context mContext;
    /**
     * Passed to getPrimaryText and getSecondaryText; getPredictions turns the returned text into a
     * String, which keeps the characters only.
     */
    private CharacterStyle STYLE_BOLD;
    private CharacterStyle STYLE_NORMAL;
    /**
     * Replaced as a whole in publishResults, not edited in place. It is read by bind, count,
     * getItem and the tap handler.
     */
    private ArrayList<PlaceAutocomplete> mResultList;
    /**
     * Created once for the adapter's lifetime, so every query and fetch below is sent with the
     * same token.
     */
    private AutocompleteSessionToken token;
    private ClickListener clickListener;

    public GooglePlacesAutocompleteAdapter(Context mContext) {
        this.mResultList = new ArrayList<>();
        this.mContext = mContext;
        STYLE_BOLD = new StyleSpan(Typeface.BOLD);
        STYLE_NORMAL = new StyleSpan(Typeface.NORMAL);

        // Create a new Places client instance.
        placesClient = Places.createClient(mContext);

        token = AutocompleteSessionToken.newInstance();

    }

    public void setClickListener(ClickListener itemClickListener) {
        this.clickListener = itemClickListener;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults filterResults = new FilterResults();
                // A null constraint leaves values null and count 0. publishResults then keeps the
                // previous list but still redraws.
                if (constraint != null) {
                    // Query the autocomplete API for the entered constraint. The list that backs
                    // the rows is replaced in publishResults, on the main thread.
                    ArrayList<PlaceAutocomplete> resultList = getPredictions(constraint);
                    filterResults.values = resultList;
                    filterResults.count = resultList.size();
                }
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // An empty result redraws too, so no suggestion of an earlier query stays listed.
                if (results != null) {
                    if (results.values != null) {
                        mResultList = (ArrayList<PlaceAutocomplete>) results.values;
                    }
                    notifyDataSetChanged();
                }
            }
        };

    }

    /**
     * Runs on the filter's worker thread and blocks there for up to 60 seconds in Tasks.await. On
     * timeout, interruption or failure the stack trace is printed, isSuccessful is false, and an
     * empty list is returned.
     */
    private ArrayList<PlaceAutocomplete> getPredictions(CharSequence query) {
        ArrayList<PlaceAutocomplete> resultList = new ArrayList<>();

        // The rectangle runs from its south-west corner to its north-east corner. As a location
        // bias it ranks places inside it higher but does not exclude others.
        RectangularBounds rectangularBounds = RectangularBounds.newInstance(new LatLng(37.9122, 15.6259)
                , new LatLng(38.2276, 15.8424));


        FindAutocompletePredictionsRequest request = FindAutocompletePredictionsRequest.builder()
                .setLocationBias(rectangularBounds)
                .setOrigin(new LatLng(38.108961, 15.644074))
                .setSessionToken(token)
                .setQuery(query.toString())
                .build();


        Task<FindAutocompletePredictionsResponse> task = placesClient.findAutocompletePredictions(request);
        try {
            Tasks.await(task, 60, TimeUnit.SECONDS);
        } catch (ExecutionException | InterruptedException | TimeoutException e) {
            e.printStackTrace();
        }

        if (task.isSuccessful()) {
            FindAutocompletePredictionsResponse predictionsResponse = task.getResult();
            if (predictionsResponse != null) {
                for (AutocompletePrediction prediction : predictionsResponse.getAutocompletePredictions()) {
                    Log.i(TAG, prediction.getPlaceId());
                    // The constructor order is id, area, address. The secondary text therefore
                    // becomes area and the primary text becomes address; for example, primary
                    // "Main Street 5" and secondary "City, Country".
                    resultList.add(new PlaceAutocomplete(prediction.getPlaceId(), prediction.getSecondaryText(STYLE_NORMAL).toString(), prediction.getPrimaryText(STYLE_BOLD).toString()));
                }
            }
        }
        return resultList;
    }

    @Override
    public PredictionHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Inflates with the adapter's own context rather than the parent's, attaching the view to
        // nothing.
        View convertView = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.place_recycler_item_layout, viewGroup, false);
        return new PredictionHolder(convertView);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull PredictionHolder predictionHolder, int i) {
        // The address view gets the primary text and the area view gets the secondary text.
        predictionHolder.address.setText(mResultList.get(i).address);
        predictionHolder.area.setText(mResultList.get(i).area);
    }

    @Override
    public int getItemCount() {
        return mResultList.size();
    }

    /**
     * Indexes the current list directly, so the position must be inside it.
     */
    public PlaceAutocomplete getItem(int position) {
        return mResultList.get(position);
    }

    public class PredictionHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView area, address;

        PredictionHolder(View itemView) {
            super(itemView);
            this.area = itemView.findViewById(R.id.place_area);
            this.address = itemView.findViewById(R.id.place_address);

            // The whole row receives taps. onClick acts only when the tapped view's id is
            // place_item_view, so the row layout's root needs that id.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {

            // Guards against a tap arriving while the list is empty, or on a row with no position
            // during a data change.
            if (getItemCount() <= 0 || getAdapterPosition() == RecyclerView.NO_POSITION)
                return;

            // The suggestion is captured before the asynchronous fetch, so the callback reports
            // the tapped item even if a later filter pass replaces the list.
            final PlaceAutocomplete item = mResultList.get(getAdapterPosition());
            if (v.getId() == R.id.place_item_view) {

                // Define a Place ID.
                String placeId = String.valueOf(item.placeId);

                // Specify the fields to return.
                List<Place.Field> placeFields = Arrays.asList(Place.Field.ID, Place.Field.NAME,
                        Place.Field.LAT_LNG, Place.Field.ADDRESS, Place.Field.ADDRESS_COMPONENTS);

                // Construct a request object, passing the place ID and fields array.
                FetchPlaceRequest request = FetchPlaceRequest.builder(placeId, placeFields).setSessionToken(token).build();

                // The listeners are added without an executor, so they run on the main thread once
                // the fetch completes.
                placesClient.fetchPlace(request).addOnSuccessListener(response -> {
                    Place place = response.getPlace();


                    clickListener.click(place, item);

                }).addOnFailureListener(exception -> {
                    // Only ApiException failures show a toast with their message; other failures
                    // produce no output.
                    if (exception instanceof ApiException) {
                        Toast.makeText(mContext, "" + exception.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });


            }
        }


    }

    public interface ClickListener {
        void click(Place place, PlaceAutocomplete placeAutocomplete);
    }

    /**
     * One prediction's id and display text. toString returns the area, the secondary text.
     */
    public static class PlaceAutocomplete {
        public CharSequence placeId;

        public CharSequence area;

        public CharSequence address;


        PlaceAutocomplete(CharSequence placeId, CharSequence area, CharSequence address) {
            this.placeId = placeId;
            this.area = area;
            this.address = address;
        }

        @Override
        public String toString() {
            return area.toString();
        }
    }


}
