/*
 * Place-picking screen with four ways to choose a place: the current location, the map picker,
 * Google Places autocomplete and recent searches. Every successful path sets RESULT_OK with a
 * place under the same extra key and then finishes. The text field drives both adapters' filters.
 * Non-empty text shows both lists and a clear icon, and empty text hides them. A result from the
 * map picker, opened with request code 1, is forwarded unchanged as this screen's own result.
 */
package com.dalteria.atam.activity;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.Place;
import com.dalteria.atam.R;
import com.dalteria.atam.model.AtamPlace;
import com.dalteria.atam.utils.LocationTracker;
import com.dalteria.atam.utils.RecyclerViewUtils.DividerItemDecoration;
import com.dalteria.atam.utils.SharedPreference;
import com.dalteria.atam.utils.adapters.GooglePlacesAutocompleteAdapter;
import com.dalteria.atam.utils.adapters.RecentPlacesAdapter;

public class SearchPlacesActivity extends AppCompatActivity implements  GooglePlacesAutocompleteAdapter.ClickListener, RecentPlacesAdapter.ClickListener {

    private RecyclerView autocompletePlacesrecyclerView;
    /**
     * Filters its suggestions from the search text and calls back into click(Place,
     * PlaceAutocomplete).
     */
    private GooglePlacesAutocompleteAdapter mAutoCompleteAdapter;
    private LocationTracker locationTracker;
    private RecyclerView recentPlacesRecyclerView;
    /**
     * Filters stored recent places from the same search text and calls back into click(AtamPlace).
     */
    private RecentPlacesAdapter recentPlacesAdapter;
    private TextView recentPlacesTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_places);

        // Initialised with the key from resources before the autocomplete adapter below is built.
        Places.initialize(this,getResources().getString(R.string.google_maps_key));

        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back);

        locationTracker = new LocationTracker(this);

        // The location is read once, here. The click listener captures this value, so a fix that
        // arrives later is not used. A null value shows the no-position label and makes that row
        // do nothing.
        Location location = locationTracker.getLocation();
        if(location != null) {
            ((TextView) findViewById(R.id.your_position_text)).setText(getString(R.string.your_position));
        }else{
            ((TextView) findViewById(R.id.your_position_text)).setText(getString(R.string.no_position));
        }

        ((LinearLayout) findViewById(R.id.your_position)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(location != null) {
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    // The place uses the "your position" string as both its name and its address,
                    // with the current coordinates.
                    bundle.putSerializable("com.posytron.atam.place", new AtamPlace(getString(R.string.your_position),getString(R.string.your_position),location.getLatitude(),location.getLongitude()));
                    intent.putExtras(bundle);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        });
        ((LinearLayout) findViewById(R.id.choose_from_map)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(SearchPlacesActivity.this, SearchInMapActivity.class);
                // Request code 1 is the only code onActivityResult accepts.
                startActivityForResult(intent, 1);
            }
        });

        recentPlacesTitle = findViewById(R.id.recent_search_places);

        autocompletePlacesrecyclerView = findViewById(R.id.places_recycler_view);
        autocompletePlacesrecyclerView.setNestedScrollingEnabled(false);
        mAutoCompleteAdapter = new GooglePlacesAutocompleteAdapter(this);
        autocompletePlacesrecyclerView.setLayoutManager(new LinearLayoutManager(this));
        autocompletePlacesrecyclerView.setItemAnimator(new DefaultItemAnimator());
        autocompletePlacesrecyclerView.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));
        mAutoCompleteAdapter.setClickListener(this);
        autocompletePlacesrecyclerView.setAdapter(mAutoCompleteAdapter);
        mAutoCompleteAdapter.notifyDataSetChanged();

        recentPlacesRecyclerView = findViewById(R.id.recent_places_recycler_view);
        recentPlacesRecyclerView.setNestedScrollingEnabled(false);
        recentPlacesAdapter = new RecentPlacesAdapter(this);
        recentPlacesAdapter.getFilter().filter("");
        recentPlacesRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        recentPlacesRecyclerView.setItemAnimator(new DefaultItemAnimator());
        recentPlacesRecyclerView.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));
        recentPlacesAdapter.setClickListener(this);
        recentPlacesRecyclerView.setAdapter(recentPlacesAdapter);
        recentPlacesAdapter.notifyDataSetChanged();

        // The recent-places title is hidden when nothing is stored. Any later text change hides it
        // as well.
        if(SharedPreference.getRecentSearchPlaces().size() <= 0) recentPlacesTitle.setVisibility(View.GONE);
        EditText searchInput = (EditText) findViewById(R.id.search);
        searchInput.requestFocus();
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable e) {
                recentPlacesTitle.setVisibility(View.GONE);
                if(!e.toString().equals("")){
                    searchInput.setCompoundDrawablesWithIntrinsicBounds( 0, 0, R.drawable.exit_popup, 0);
                    mAutoCompleteAdapter.getFilter().filter(e.toString());
                    recentPlacesAdapter.getFilter().filter(e.toString());
                    if(autocompletePlacesrecyclerView.getVisibility() == View.GONE)
                     autocompletePlacesrecyclerView.setVisibility(View.VISIBLE);
                    if(recentPlacesRecyclerView.getVisibility() == View.GONE)
                        recentPlacesRecyclerView.setVisibility(View.VISIBLE);
                }else {
                    searchInput.setCompoundDrawablesWithIntrinsicBounds( 0, 0, 0, 0);
                    if(autocompletePlacesrecyclerView.getVisibility() == View.VISIBLE)
                        autocompletePlacesrecyclerView.setVisibility(View.GONE);
                    if(recentPlacesRecyclerView.getVisibility() == View.VISIBLE)
                        recentPlacesRecyclerView.setVisibility(View.GONE);

                }
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

        });
        // On finger-up, a touch whose raw x falls at or beyond the right edge minus the right
        // padding and the icon's width counts as a tap on the clear icon. The text is then
        // emptied, which runs the empty-text branch above.
        searchInput.setOnTouchListener((view, motionEvent) -> {

            if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                if (searchInput.getCompoundDrawables()[2] != null) {
                    if (motionEvent.getRawX() >= (searchInput.getRight() - searchInput.getPaddingRight() - searchInput.getCompoundDrawables()[2].getBounds().width())) {

                        searchInput.setText("");
                    }
                }
            }
            // Returning false lets the field handle the touch as usual, placing the cursor and
            // opening the keyboard.
            return false;
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Location updates stop whenever the screen leaves the foreground.
        locationTracker.stopUsingTracker();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void click(Place place, GooglePlacesAutocompleteAdapter.PlaceAutocomplete autocomplete) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        // The address is the area cut at its last comma, for example "Via X, City, Country"
        // becomes "Via X, City". An area without a comma is kept whole.
        String area = autocomplete.area.toString();
        AtamPlace atamPlace = new AtamPlace( autocomplete.address.toString(), area.contains(",") ? area.substring(0, area.lastIndexOf(",")) : area, place.getLatLng().latitude, place.getLatLng().longitude);

        // The place is saved only when no stored recent place has the same name and address,
        // ignoring case.
        if(!isInRecentSearch(atamPlace))
            SharedPreference.saveRecentSearchPlace(atamPlace);

        bundle.putSerializable("com.posytron.atam.place", atamPlace);
        intent.putExtras(bundle);
        setResult(RESULT_OK, intent);
        finish();
    }


    /**
     * The same case-insensitive name-and-address scan as in SearchInMapActivity. Coordinates are
     * ignored.
     */
    private boolean isInRecentSearch(AtamPlace place) {
        for (AtamPlace recentPlace: SharedPreference.getRecentSearchPlaces()) {
            if(recentPlace.getName().toLowerCase().equals(place.getName().toLowerCase()) &&
                    recentPlace.getAddress().toLowerCase().equals(place.getAddress().toLowerCase())){
                return true;
            }
        }
        return false;
    }

    @Override
    public void click(AtamPlace place) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putSerializable("com.posytron.atam.place", place);
        intent.putExtras(bundle);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK for request code 1 with non-null data is handled. The picked place's
        // extras are passed through unchanged as this screen's result. A cancelled map pick leaves
        // this screen open.
        if(resultCode == RESULT_OK ){
            if(requestCode == 1){
               if(data != null) {
                   Bundle extras = data.getExtras();
                   Intent intent = new Intent();
                   intent.putExtras(extras);
                   setResult(RESULT_OK, intent);
                   finish();
               }
            }
        }
    }
}
