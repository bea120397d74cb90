/*
 * Shows one itinerary passed in as a serializable extra, with two views of it. A bottom sheet
 * holds a list of the legs and a header with the duration, the lines, the start and end times and
 * the places. The map draws each leg as its own polyline, dotted for walking and dashed for any
 * other mode, with a dot marker at the end of each leg and markers at the route's first and last
 * points. Both onCreate and the map callback read the same itinerary field. The camera is fitted
 * to the route's bounds 200 ms after the map is ready.
 */
package com.dalteria.atam.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Dash;
import com.google.android.gms.maps.model.Dot;
import com.google.android.gms.maps.model.Gap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PatternItem;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.dalteria.atam.R;
import com.dalteria.atam.model.Itinerary;
import com.dalteria.atam.model.Leg;
import com.dalteria.atam.utils.ActivitiesUtils;
import com.dalteria.atam.utils.adapters.LegsAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class RouteIndicationActivity extends AppCompatActivity implements OnMapReadyCallback {

    /**
     * Kept as a field so the delayed camera step can read the measured height of the map's view.
     */
    private SupportMapFragment mapFragment;
    private BottomSheetBehavior sheetBehavior;
    private Itinerary itinerary;
    /**
     * Formats hours and minutes on a 24-hour clock in the device's default time zone.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_route_indication);

        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back);

        mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        // The map arrives through onMapReady, which draws the legs from the itinerary field.
        mapFragment.getMapAsync(this);

        // The launching intent must carry the itinerary under this key, because every view below
        // and the map drawing read from it.
        itinerary = (Itinerary) getIntent().getExtras().getSerializable("com.posytron.atam.itinerary");

        sheetBehavior = BottomSheetBehavior.from(findViewById(R.id.bottom_sheet));
        RecyclerView recyclerView = findViewById(R.id.leg_list);
        recyclerView.setHasFixedSize(false);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // The adapter gets the same leg list that addPolyline later walks to draw the route.
        recyclerView.setAdapter(new LegsAdapter(this, itinerary.getLegs()));


        ((TextView)findViewById(R.id.minutes)).setText(String.format("%d", itinerary.getDuration()));
        // When the itinerary has lines, the bus icon is shown and each line is appended followed
        // by a space, so lines "12" and "5" add "12 5 ". When the list is null or empty, the other
        // drawable is shown and no text is added.
        TextView lines = findViewById(R.id.lines);
        if(itinerary.getLines() != null && itinerary.getLines().size() > 0){
            lines.setCompoundDrawablesWithIntrinsicBounds(R.drawable.bus_card_dettaglio, 0,0,0);
            for(String line: itinerary.getLines()){
                lines.append(String.format("%s ", line));
            }
        }else{
            lines.setCompoundDrawablesWithIntrinsicBounds(R.drawable.tratta_a_piedi, 0,0,0);
        }
        ((TextView)findViewById(R.id.time)).setText(String.format("%s - %s", dateFormat.format(itinerary.getStartTime() * 1000L ), dateFormat.format(itinerary.getEndTime() * 1000L ) ));
        ((TextView)findViewById(R.id.startPlace)).setText(itinerary.getFromPlace());
        ((TextView)findViewById(R.id.endPlace)).setText(itinerary.getToPlace());

    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        addPolyline(googleMap);
    }

    /**
     * Walks every leg and gathers its points into the bounds builder, into a combined options
     * object used only to place the first and last markers, and into a per-leg options object that
     * is drawn.
     */
    private void addPolyline(GoogleMap googleMap) {
        LatLngBounds.Builder builder = new LatLngBounds.Builder();

        PolylineOptions polylineOptions = new PolylineOptions();
        for(Leg leg :itinerary.getLegs()){
            PolylineOptions polylineWalkOptions = new PolylineOptions();

            ArrayList<LatLng> places= new ArrayList<>();
            // Each point is a two-element list with latitude at index 0 and longitude at index 1.
            for (List<Double> point: leg.getPoints()) {
                places.add(new LatLng(point.get(0), point.get(1)));
                builder.include(new LatLng(point.get(0), point.get(1)));
            }
            polylineOptions.addAll(places);
            polylineWalkOptions.addAll(places);

            List<PatternItem> pattern;
            // The mode is compared exactly and is case-sensitive. Only "walk" gets the darker
            // green with a gap-and-dot pattern, and every other mode gets plain dashes. The
            // pattern is applied to the polyline after it is added, not through the options.
            if(leg.getMode().equals("walk")) {
                polylineWalkOptions.width(12).color(Color.parseColor("#1b5E20"));
                pattern = Arrays.asList(new Gap(ActivitiesUtils.convertDpToPixel(5)), new Dot());
            }else {
                polylineWalkOptions.width(12).color(Color.parseColor("#008615"));
                pattern = Arrays.asList(new Dash(ActivitiesUtils.convertDpToPixel(5)));
            }
            Polyline polyline = googleMap.addPolyline(polylineWalkOptions);
            polyline.setPattern(pattern);
            // A dot marker goes on the last point of each leg, so the junctions between legs are
            // marked.
            googleMap.addMarker(new MarkerOptions().position(polylineWalkOptions.getPoints().get(polylineWalkOptions.getPoints().size() - 1 )).icon(  BitmapDescriptorFactory.fromResource(R.drawable.oval_map_point)));

        }

        // The departure pin goes on the first point of the whole route and the destination pin on
        // its last point, both taken from the combined options.
        if(polylineOptions.getPoints() != null){
            googleMap.addMarker(new MarkerOptions().position(polylineOptions.getPoints().get(0)).icon(  BitmapDescriptorFactory.fromResource(R.drawable.punto_partenza_mappa)));
            googleMap.addMarker(new MarkerOptions().position(polylineOptions.getPoints().get(polylineOptions.getPoints().size() - 1 )).icon(  BitmapDescriptorFactory.fromResource(R.drawable.pin_mappa_percorsi)));
        }


        // The 200 ms delay gives the map view time to be measured before its height is read. If
        // the view is missing, the height falls back to 0.
        new Handler().postDelayed(() -> {

            int width = getResources().getDisplayMetrics().widthPixels;
            int height = mapFragment.getView() != null ? mapFragment.getView().getMeasuredHeight() : 0;
            // For example, a 1080 px wide screen gives 54 px of padding on the left, top and
            // right. The bottom gets a fixed 180 dp instead.
            int padding = (int) (width * 0.05); // offset from edges of the map 5% of screen
            googleMap.setPadding(padding,padding,padding, (int) ActivitiesUtils.convertDpToPixel(180));
            // The sized variant uses the screen width and the measured map height. If it throws,
            // the fallback fits the same bounds using the map's own size and no padding.
            try {
                googleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), width, height, padding));
            } catch (Exception e) {
                googleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 0));
            }
        }, 200);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow only closes this screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

}
