/*
 * Lets the user pick a point by tapping a map, then turns that point into a place and returns it
 * as the activity result. Each tap stores the position and enables the confirm button. Confirm
 * reverse-geocodes the stored position into a name and an address line, saves the place to recent
 * searches unless an equal one is already there, and finishes with the place in the result. The
 * map is centred on the tracker's location, or on a fixed fallback point when there is none, both
 * at start and from the floating button. The location tracker is stopped on every pause.
 */
package com.dalteria.atam.activity;

import android.Manifest;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.dalteria.atam.R;
import com.dalteria.atam.model.AtamPlace;
import com.dalteria.atam.utils.LocationTracker;
import com.dalteria.atam.utils.SharedPreference;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

import static android.content.pm.PackageManager.PERMISSION_GRANTED;

public class SearchInMapActivity extends AppCompatActivity implements OnMapReadyCallback {

    /**
     * Stays null until the first tap, and confirm does nothing while it is null.
     */
    private LatLng position;
    private SupportMapFragment mapFragment;
    /**
     * Stays null until onMapReady. centerMap returns early on null, so pressing the button before
     * the map is ready has no effect.
     */
    private GoogleMap googleMap;
    private Geocoder geocoder;
    private Button confirm;
    private LocationTracker locationTracker;

    /**
     * Fallback centre used when the tracker has no location. Its coordinates are set in onCreate.
     */
    private Location PIAZZAITALIA = new Location("");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_in_map);

        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back);

        locationTracker = new LocationTracker(this);

        PIAZZAITALIA.setLatitude(38.108961);
        PIAZZAITALIA.setLongitude(15.644074);

        mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);
        geocoder = new Geocoder(this, Locale.getDefault());
        FloatingActionButton centerMap = findViewById(R.id.fab);
        centerMap.setOnClickListener(view -> {
            centerMap(googleMap);
        });
        confirm = findViewById(R.id.confirm);
        confirm.setOnClickListener(view -> {
            if(position == null) return;
            try {
                // A null address means either no geocoder is present or there was no result, and
                // both cases show the generic error and keep the screen open.
                Address address = getAddressFromLatLng(position);
                if(address == null) {
                    Toast.makeText(this,getString(R.string.generic_error),Toast.LENGTH_SHORT).show();
                    return;
                }
                StringBuilder name = new StringBuilder();
                StringBuilder addressBuilder = new StringBuilder();
                // The name is the street, plus ", " and the number only when the street exists.
                // For example, "Via Roma" and "12" give "Via Roma, 12". A number without a street
                // leaves the name empty.
                if(address.getThoroughfare() != null && !address.getThoroughfare().isEmpty()) {
                    name.append(address.getThoroughfare());
                    if(address.getSubThoroughfare() != null && !address.getSubThoroughfare().isEmpty()){
                        name.append(", ");
                        name.append(address.getSubThoroughfare());
                    }
                }
                // The address is the locality followed by the sub-admin area. An area containing
                // "Reggio Calabria" is shortened to ", RC", so locality "Villa" gives "Villa, RC".
                // Without a locality the text starts with ", ".
                if(address.getLocality() != null && !address.getLocality().isEmpty()) {
                    addressBuilder.append(address.getLocality());
                }
                if(address.getSubAdminArea() != null ){
                    if (address.getSubAdminArea().contains("Reggio Calabria")) {
                        addressBuilder.append(", RC");
                    }else {
                        addressBuilder.append(", ");
                        addressBuilder.append(address.getSubAdminArea());
                    }
                }
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                // The coordinates come from the tapped position, not from the geocoded address.
                AtamPlace place = new AtamPlace(name.toString(), addressBuilder.toString(), this.position.latitude, this.position.longitude);
                // The place is saved only when no stored recent place has the same name and
                // address, ignoring case.
                if(!isInRecentSearch(place))
                    SharedPreference.saveRecentSearchPlace(place);
                bundle.putSerializable("com.posytron.atam.place", place);
                intent.putExtras(bundle);
                // The place travels back under the same extra key that
                // SearchPlacesActivity.onActivityResult forwards to its own caller.
                setResult(RESULT_OK, intent);
                finish();
            } catch (IOException e) {
                e.printStackTrace();
                Toast.makeText(this,getString(R.string.generic_error),Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * A linear scan over the stored recent places that compares name and address in lower case.
     * Coordinates are not compared, so two points with the same text count as duplicates.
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
    protected void onPause() {
        super.onPause();
        // Location updates stop whenever the screen leaves the foreground.
        locationTracker.stopUsingTracker();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.googleMap = googleMap;
        // The my-location layer is shown only if fine or coarse permission is already granted. No
        // permission is requested here.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PERMISSION_GRANTED ||
                ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PERMISSION_GRANTED) {
            googleMap.setMyLocationEnabled(true);
        }
        // The built-in location button is hidden, and the floating button calls centerMap instead.
        googleMap.getUiSettings().setMyLocationButtonEnabled(false);
        centerMap(googleMap);
        // clear() removes every marker before the new pin is added, so only the latest pick is
        // shown. The white text colour marks confirm as active.
        googleMap.setOnMapClickListener(position -> {
            googleMap.clear();
            googleMap.addMarker(new MarkerOptions().icon(BitmapDescriptorFactory.fromResource(R.drawable.pin_mappa)).position(position));
            this.position = position;
            confirm.setTextColor(ContextCompat.getColor(this, R.color.white));
            confirm.setEnabled(true);
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Returns null when no geocoder backend is present or the lookup finds nothing. It asks for at
     * most one result, so the last element of the list is that single result.
     */
    public Address getAddressFromLatLng(LatLng latLng) throws IOException {
        if (Geocoder.isPresent()) {
            List<Address> addressList = geocoder.getFromLocation(latLng.latitude, latLng.longitude, 1);
            if (addressList != null && addressList.size() > 0) {
                return addressList.get(addressList.size() - 1);
            }
        }
        return null;
    }

    /**
     * Chooses the tracker's location or the fallback point, then animates to it at zoom 17 after a
     * 200 ms delay. The map passed in is captured by the delayed task.
     */
    private void centerMap(GoogleMap googleMap) {
        if(googleMap == null) return;
        Location location = locationTracker.getLocation();
        LatLng currentLatLng = (location != null) ? new LatLng(location.getLatitude(), location.getLongitude()): new LatLng(PIAZZAITALIA.getLatitude(), PIAZZAITALIA.getLongitude());

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run () {
                CameraPosition cameraPosition = new CameraPosition.Builder()
                        .target(new LatLng(currentLatLng.latitude, currentLatLng.longitude))
                        .zoom(17)                   // Sets the zoom
                        .build();
                googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
            }
        }, 200);

    }

}
