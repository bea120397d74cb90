/*
 * Lets the user pick an origin, a destination and a departure time, asks CalculateRouteInteractor
 * for itineraries, and shows them as polylines on a Google map and as swipeable cards in a bottom
 * sheet. The fields fromPlace, toPlace and whenTime hold the shared state. The from and to fields
 * open SearchPlacesActivity, and the menu opens FavouriteRoutesActivity; their results, the time
 * picker and the swap button change that state and then call updateRoute. A successful reply
 * replaces itineraries, draws the first one and rebuilds the pager, and each page change redraws
 * the selected itinerary. The map arrives asynchronously through onMapReady, and addPolyline draws
 * nothing until googleMap is set.
 */
package com.dalteria.atam.mainFragment;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.github.florent37.singledateandtimepicker.dialog.SingleDateAndTimePickerDialog;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Dash;
import com.google.android.gms.maps.model.Dot;
import com.google.android.gms.maps.model.Gap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PatternItem;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.dalteria.atam.R;
import com.dalteria.atam.activity.FavouriteRoutesActivity;
import com.dalteria.atam.activity.MainActivity;
import com.dalteria.atam.activity.RouteIndicationActivity;
import com.dalteria.atam.activity.SearchPlacesActivity;
import com.dalteria.atam.apiCommunication.services.routes.calculate.CalculateRouteInteractor;
import com.dalteria.atam.apiCommunication.services.routes.calculate.OnCalculateRouteReadyCallback;
import com.dalteria.atam.apiCommunication.services.routes.enable.GoogleServiceStatusInteractor;
import com.dalteria.atam.apiCommunication.services.routes.enable.OnGoogleServiceStatusReadyCallback;
import com.dalteria.atam.model.AtamPlace;
import com.dalteria.atam.model.FavoriteRoute;
import com.dalteria.atam.model.GoogleServiceStatus;
import com.dalteria.atam.model.Itinerary;
import com.dalteria.atam.model.Leg;
import com.dalteria.atam.utils.ActivitiesUtils;
import com.dalteria.atam.utils.LocationTracker;
import com.dalteria.atam.utils.SharedPreference;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Receives the map from the child SupportMapFragment with id map through onMapReady. It must be
 * hosted by MainActivity, since onCreateView casts getActivity to that type.
 */
public class RoutesFragment extends Fragment implements OnMapReadyCallback {

    /**
     * These request codes are passed to startActivityForResult, and onActivityResult uses them to
     * decide which end the returned extra fills. The favourite code fills both ends at once.
     */
    private final static int CHOOSE_FROM_REQUEST = 1;
    private final static int CHOOSE_TO_REQUEST = 2;
    private final static int CHOOSE_FROM_FAVORITE = 3;

    /**
     * Fallback point for centerMap when the tracker has no location. Its coordinates are only set
     * in onCreateView.
     */
    private Location PIAZZAITALIA = new Location("");
    private SupportMapFragment mapFragment;
    private FloatingActionButton fab;
    private GoogleMap googleMap;
    private EditText from;
    private EditText to;
    private EditText when;
    private LocationTracker locationTracker;
    private ImageView invert;
    private ImageView favourite;

    /**
     * Current ends of the route, either of which may be null until chosen. updateRoute, the swap
     * button and the favourite star all do nothing while one of them is missing.
     */
    private AtamPlace fromPlace;
    private AtamPlace toPlace;
    /**
     * Departure time in Unix seconds, not milliseconds, as passed to calculateRoute. It starts at
     * the creation time and is refreshed in updateRoute while the when field still shows the now
     * text.
     */
    private long whenTime;
    private Geocoder geocoder;
    private ProgressDialog progress;
    private BottomSheetBehavior sheetBehavior;
    private ViewPager viewPager;
    /**
     * Itineraries from the last successful reply. The pager adapter and its page listener both
     * index into this list, so it is replaced before populateViewPager runs.
     */
    private List<Itinerary> itineraries = new ArrayList<>();
    /**
     * One indicator image per pager page, rebuilt in populateViewPager. dotscount always equals
     * the adapter count from that build.
     */
    private ImageView[] dots;
    private LinearLayout sliderDotspanel;
    private int dotscount;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        // Asks the backend for the route feature status before the view exists. Either reply shows
        // the blocking alert only if the fragment is added by then.
        googleServiceStatus();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_calculate_route, container, false);

        ((MainActivity) getActivity()).setActionBarTitle(false, getString(R.string.calculate_route));

        view.findViewById(R.id.container).requestFocus();

        //Position
        PIAZZAITALIA.setLatitude(38.108961);
        PIAZZAITALIA.setLongitude(15.644074);

        //Map initialization
        mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map);
        // googleMap stays null until onMapReady runs, and addPolyline returns early in that case.
        mapFragment.getMapAsync(this);

        locationTracker = new LocationTracker(getContext());

        geocoder = new Geocoder(getContext(), Locale.getDefault());

        //SetOnClick Listener on the button to center the map
        fab = view.findViewById(R.id.fab);
        fab.setOnClickListener(v -> centerMap(googleMap));

        // A single location read at creation decides the starting origin. With a fix, fromPlace
        // gets the your_position string as its name, and the favourite handler later recognises
        // that name and reverse geocodes it.
        Location location = locationTracker.getLocation();

        from = view.findViewById(R.id.from);
        to = view.findViewById(R.id.to);
        // Example: a clock of 1,700,000,000,123 ms gives 1,700,000,000 seconds.
        whenTime = TimeUnit.MILLISECONDS.toSeconds(new Date().getTime());

        if (location != null) {
            fromPlace = new AtamPlace(getString(R.string.your_position), getString(R.string.your_position), location.getLatitude(), location.getLongitude());
            from.setText(getString(R.string.your_position));
        } else
            from.setText(getString(R.string.no_position));

        to.setText(getString(R.string.where_do_you_want_to_go));
        when = view.findViewById(R.id.when);
        when.setText(getString(R.string.now));

        //Remove keyboard from screen
        from.setInputType(InputType.TYPE_NULL);
        to.setInputType(InputType.TYPE_NULL);
        when.setInputType(InputType.TYPE_NULL);

        // The picker accepts only future times. The chosen date replaces whenTime, in seconds, and
        // the label, so the now refresh in updateRoute no longer applies; the route is then
        // recalculated.
        when.setOnClickListener(v -> {
            //Date and Time picker dialog
            new SingleDateAndTimePickerDialog.Builder(getContext())
                    .bottomSheet()
                    .mustBeOnFuture()
                    .displayAmPm(false)
                    .mainColor(ContextCompat.getColor(getContext(), R.color.colorAccent))
                    .displayListener(picker -> picker.setDefaultDate(new Date(System.currentTimeMillis())))
                    .listener(date -> {
                        whenTime = TimeUnit.MILLISECONDS.toSeconds(date.getTime());
                        when.setText(DateFormat.format("EE dd MMM HH:mm", date).toString());
                        updateRoute();
                    })
                    .display();

        });

        // Both place fields open the same search screen, and only the request code decides which
        // end the returned place fills.
        from.setOnClickListener(v -> {
            Intent i = new Intent(getContext(), SearchPlacesActivity.class);
            startActivityForResult(i, CHOOSE_FROM_REQUEST);
        });

        to.setOnClickListener(v -> {
            Intent i = new Intent(getContext(), SearchPlacesActivity.class);
            startActivityForResult(i, CHOOSE_TO_REQUEST);
        });

        //Invert from to
        invert = view.findViewById(R.id.invert);
        // Swaps the two ends by building new AtamPlace copies from each one's getters, then
        // refreshes both labels. The favourite star is checked again for the reversed pair before
        // the route is recalculated.
        invert.setOnClickListener(v -> {
            if (fromPlace != null && toPlace != null) {
                AtamPlace tmp = fromPlace;
                fromPlace = new AtamPlace(toPlace.getName(), toPlace.getAddress(), toPlace.getLatitude(), toPlace.getLongitude());
                toPlace = new AtamPlace(tmp.getName(), tmp.getAddress(), tmp.getLatitude(), tmp.getLongitude());
                from.setText(fromPlace.getName());
                to.setText(toPlace.getName());

                // A null result from isRouteInFavourite selects the preferiti_enabled icon and
                // anything else selects preferito_aggiunto. onActivityResult and the star's own
                // handler use the same rule.
                if (SharedPreference.isRouteInFavourite(fromPlace, toPlace) == null) {
                    favourite.setImageResource(R.drawable.preferiti_enabled);
                } else {
                    favourite.setImageResource(R.drawable.preferito_aggiunto);
                }

                updateRoute();
            }
        });

        sliderDotspanel = view.findViewById(R.id.SliderDots);
        viewPager = view.findViewById(R.id.bottom_sheet_viewpager);
        // setPageMargin takes pixels, so the 30 dp value is converted first.
        viewPager.setPageMargin((int) ActivitiesUtils.convertDpToPixel(30));
        sheetBehavior = BottomSheetBehavior.from(view.findViewById(R.id.bottom_sheet));
        // Each time the sheet enters the dragging state, the callback asks it to go back to
        // expanded.
        sheetBehavior.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                if (newState == BottomSheetBehavior.STATE_DRAGGING)
                    sheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {
            }
        });

        // Before saving, any end still named your_position is reverse geocoded so the stored route
        // carries a street name and locality instead of the generic label. If geocoding throws or
        // finds nothing, the place keeps its label.
        favourite = view.findViewById(R.id.favorite);
        favourite.setOnClickListener(v -> {
            if (fromPlace != null && toPlace != null) {
                if (fromPlace.getName().equals(getString(R.string.your_position))) {
                    //Location position found
                    try {
                        // With thoroughfare T, sub-thoroughfare N, locality L and sub-admin area
                        // A, the name becomes "T, N" and the address "L, A". An area containing
                        // the Reggio Calabria text is shortened to ", RC", and without T the name
                        // stays empty.
                        Address a = getAddressFromLatLng(new LatLng(fromPlace.getLatitude(), fromPlace.getLongitude()));
                        if (a != null) {
                            StringBuilder name = new StringBuilder();
                            StringBuilder address = new StringBuilder();
                            if (a.getThoroughfare() != null && !a.getThoroughfare().isEmpty()) {
                                name.append(a.getThoroughfare());

                                if (a.getSubThoroughfare() != null && !a.getSubThoroughfare().isEmpty()) {
                                    name.append(", ").append(a.getSubThoroughfare());
                                }
                            }

                            if (a.getLocality() != null && !a.getLocality().isEmpty()) {
                                address.append(a.getLocality());
                            }

                            // The separator is added even when no locality was found, so in that
                            // case the address starts with ", ".
                            if (a.getSubAdminArea() != null)
                                if (a.getSubAdminArea().contains("Reggio Calabria"))
                                    address.append(", RC");
                                else
                                    address.append(", ").append(a.getSubAdminArea());

                            // The setters change the place object itself, so the later favourite
                            // check and any route request use the geocoded name. The from text
                            // field is not updated.
                            fromPlace.setName(name.toString());
                            fromPlace.setAddress(address.toString());
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                // Same conversion for the destination, which carries the your_position name after
                // a swap.
                if (toPlace.getName().equals(getString(R.string.your_position))) {
                    //Location position found
                    try {
                        Address a = getAddressFromLatLng(new LatLng(toPlace.getLatitude(), toPlace.getLongitude()));
                        if (a != null) {
                            StringBuilder name = new StringBuilder();
                            StringBuilder address = new StringBuilder();
                            if (a.getThoroughfare() != null && !a.getThoroughfare().isEmpty()) {
                                name.append(a.getThoroughfare());

                                if (a.getSubThoroughfare() != null && !a.getSubThoroughfare().isEmpty()) {
                                    name.append(", ").append(a.getSubThoroughfare());
                                }
                            }

                            if (a.getLocality() != null && !a.getLocality().isEmpty()) {
                                address.append(a.getLocality());
                            }

                            if (a.getSubAdminArea() != null)
                                if (a.getSubAdminArea().contains("Reggio Calabria"))
                                    address.append(", RC");
                                else
                                    address.append(", ").append(a.getSubAdminArea());


                            toPlace.setName(name.toString());
                            toPlace.setAddress(address.toString());
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                // Toggles the saved state: a pair that is absent is added, and a pair that is
                // present is removed. The check runs after the renaming above.
                if (SharedPreference.isRouteInFavourite(fromPlace, toPlace) == null) {
                    //Add route
                    SharedPreference.addRouteToFavourite(fromPlace, toPlace);
                    favourite.setImageResource(R.drawable.preferito_aggiunto);
                } else {
                    //Remove route
                    SharedPreference.removeRouteFromFavourite(fromPlace, toPlace);
                    favourite.setImageResource(R.drawable.preferiti_enabled);
                }
            }
        });

        return view;
    }

    //Location metodo da lat long a indirizzo
    public Address getAddressFromLatLng(LatLng position) throws IOException {
        // Returns null when no geocoder backend is present or nothing matches. With maxResults 1,
        // the last element is the only one. An IOException goes to the caller, and the favourite
        // handler catches it.
        if (Geocoder.isPresent()) {
            List<Address> possibleClickedAddresses = geocoder.getFromLocation(
                    position.latitude,
                    position.longitude,
                    1);

            if (possibleClickedAddresses.size() > 0)
                return possibleClickedAddresses.get(possibleClickedAddresses.size() - 1);
        }
        return null;
    }

    //Update current view with new route
    private void updateRoute() {
        // Results and picker callbacks can arrive after the fragment is detached. getString and
        // getContext would fail then, so the request is dropped, and so is a reply that comes
        // after the user has left.
        if (!isAdded())
            return;

        // whenTime is set to the current time in onCreateView, so in practice the two places
        // decide whether a request is sent. While the field still shows the now text, the time is
        // refreshed, so a request made minutes later does not use a stale start.
        if (fromPlace != null && toPlace != null && whenTime != 0) {
            if (when.getText().toString().equals(getString(R.string.now)))
                whenTime = TimeUnit.MILLISECONDS.toSeconds(new Date().getTime());

            //Calculate route service
            progress = ProgressDialog.show(getContext(), getString(R.string.app_name), getString(R.string.loading), true, true);

            CalculateRouteInteractor calculateRouteInteractor = new CalculateRouteInteractor();
            calculateRouteInteractor.calculateRoute(getContext(), fromPlace, toPlace, whenTime, new OnCalculateRouteReadyCallback.OnRouteReady() {
                @Override
                public void OnCalculateRouteSuccess(List<Itinerary> itineraries) {
                    progress.dismiss();
                    if (!isAdded())
                        return;

                    // A null or empty list only shows a toast, and the earlier polyline, cards and
                    // sheet stay as they were.
                    if (itineraries == null || itineraries.size() <= 0)
                        Toast.makeText(getContext(), getString(R.string.no_polyline), Toast.LENGTH_SHORT).show();
                    else {
                        // Raises the centring button by 124 dp, which matches the bottom map
                        // padding that addPolyline sets.
                        RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) fab.getLayoutParams();
                        param.setMargins(param.leftMargin, param.topMargin, param.rightMargin, (int) ActivitiesUtils.convertDpToPixel(124));
                        fab.setLayoutParams(param);

                        addPolyline(itineraries.get(0));
                        // Must be assigned before populateViewPager, which builds the adapter and
                        // page listener from this field.
                        RoutesFragment.this.itineraries = itineraries;
                        populateViewPager();

                        if (sheetBehavior.getState() != BottomSheetBehavior.STATE_EXPANDED)
                            sheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                    }
                }

                @Override
                public void OnCalculateRouteServiceError(String error) {
                    progress.dismiss();
                    if (!isAdded())
                        return;

                    // A null message falls back to the generic error string.
                    if (error == null)
                        error = getString(R.string.error);

                    Toast.makeText(getContext(), error, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * Called only after a non-empty reply, because the dot at the current item is indexed directly
     * below. Each call creates a new adapter, one inactive dot per page, the active dot for the
     * current page and a single page listener.
     */
    private void populateViewPager() {
        PagerAdapter adapter = new ScreenSlidePagerAdapter(getContext(), itineraries);
        viewPager.setAdapter(adapter);

        dotscount = adapter.getCount();
        dots = new ImageView[dotscount];

        // Old dots are removed first, so the dots for a later route do not add to the earlier row.
        sliderDotspanel.removeAllViews();
        for (int i = 0; i < dotscount; i++) {

            dots[i] = new ImageView(getContext());
            dots[i].setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.white_non_active_dot));

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // These margins are raw pixels, not dp.
            params.setMargins(8, 0, 8, 0);

            sliderDotspanel.addView(dots[i], params);
        }

        dots[viewPager.getCurrentItem()].setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.white_active_dot));

        //Add listener, in place of the one of an earlier route
        viewPager.clearOnPageChangeListeners();
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The listener redraws the map for the chosen card by reading the field
                // itineraries, which holds the same list the adapter was given.
                addPolyline(itineraries.get(position));

                // Every dot is reset and then only the selected one is activated. dots and
                // dotscount are the fields from the latest build.
                for (int i = 0; i < dotscount; i++) {
                    dots[i].setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.white_non_active_dot));
                }

                dots[position].setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.white_active_dot));
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    //Add polyline to the map
    private void addPolyline(Itinerary itinerary) {
        // Clears the map and draws each leg as its own styled polyline with a marker at the leg's
        // last point. It then adds start and end markers on the overall first and last point and
        // later fits the camera to all the points. Nothing is drawn before onMapReady sets
        // googleMap.
        if (googleMap == null)
            return;

        //Remove previous route if present
        googleMap.clear();

        // Collects every point of every leg, so the camera can later frame the whole itinerary.
        LatLngBounds.Builder builder = new LatLngBounds.Builder();

        // all joins the points of every leg in order, and it is used only to find the overall
        // first and last point.
        PolylineOptions all = new PolylineOptions();
        List<PatternItem> pattern;
        for (Leg leg : itinerary.getLegs()) {
            PolylineOptions legOptions = new PolylineOptions();
            List<LatLng> latLng = new ArrayList<>();

            // Each point is a pair of Doubles: latitude at index 0 and longitude at index 1.
            for (List<Double> point : leg.getPoints()) {
                latLng.add(new LatLng(point.get(0), point.get(1)));
                builder.include(new LatLng(point.get(0), point.get(1)));
            }

            all.addAll(latLng);

            legOptions.addAll(latLng);

            // A leg whose mode is exactly "walk" gets a dotted pattern with 5 dp gaps, and any
            // other mode gets 5 dp dashes. Both use width 12 and a fixed colour.
            if (leg.getMode().equals("walk")) {
                legOptions.width(12).color(Color.parseColor("#1b5E20"));
                Gap gap = new Gap(ActivitiesUtils.convertDpToPixel(5));
                Dot dot = new Dot();
                pattern = Arrays.asList(gap, dot);
                googleMap.addPolyline(legOptions).setPattern(Arrays.asList(gap, dot));
            } else {
                legOptions.width(12).color(Color.parseColor("#008615"));
                Dash dash = new Dash(ActivitiesUtils.convertDpToPixel(5));
                pattern = Arrays.asList(dash);
            }

            googleMap.addPolyline(legOptions).setPattern(pattern);
            // Marks the last point of each leg, which is where one leg hands over to the next.
            googleMap.addMarker(new MarkerOptions().position(legOptions.getPoints().get(legOptions.getPoints().size() - 1)).icon(BitmapDescriptorFactory.fromResource(R.drawable.oval_map_point)));
        }

        // Puts the start and finish markers on the first and last points of the joined list.
        if (all.getPoints() != null) {
            googleMap.addMarker(new MarkerOptions().position(all.getPoints().get(0)).icon(BitmapDescriptorFactory.fromResource(R.drawable.punto_partenza_mappa)));
            googleMap.addMarker(new MarkerOptions().position(all.getPoints().get(all.getPoints().size() - 1)).icon(BitmapDescriptorFactory.fromResource(R.drawable.pin_mappa_percorsi)));
        }

        // The 200 ms delay gives the map view time to be measured before its height is read. The
        // height stays 0 if the view is not available yet. Nothing is done if the user has left.
        new Handler().postDelayed(() -> {
            if (!isAdded())
                return;

            // The camera bounds use the full screen width and the measured map height. The padding
            // is 5% of the width; for example, 1080 px gives 54 px.
            int width = getResources().getDisplayMetrics().widthPixels;
            int height = 0;

            if (mapFragment.getView() != null)
                height = mapFragment.getView().getMeasuredHeight();

            int padding = (int) (width * 0.05);

            googleMap.setPadding(padding, padding, padding, (int) ActivitiesUtils.convertDpToPixel(124));

            // The sized form of newLatLngBounds can throw, for example when the height is still 0.
            // The catch retries with the two-argument form, which uses the map's own size and no
            // extra padding.
            try {
                googleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), width, height, padding));
            } catch (Exception e) {
                googleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 0));
            }
        }, 200);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Only RESULT_OK changes anything, so a cancelled picker leaves both places and sends no
        // request. Every request code reads the same extras key: an AtamPlace for from or to, and
        // a FavoriteRoute for the favourites screen.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == CHOOSE_FROM_REQUEST) {
                if (intent != null) {
                    fromPlace = (AtamPlace) intent.getExtras().getSerializable("com.posytron.atam.place");
                    from.setText(fromPlace.getName());
                }
            } else {
                if (requestCode == CHOOSE_TO_REQUEST) {
                    if (intent.getExtras()!= null) {
                        toPlace = (AtamPlace) intent.getExtras().getSerializable("com.posytron.atam.place");
                        to.setText(toPlace.getName());
                    }
                } else {
                    if (requestCode == CHOOSE_FROM_FAVORITE && intent.getExtras() != null) {
                        FavoriteRoute favoriteRoute = (FavoriteRoute) intent.getExtras().getSerializable("com.posytron.atam.place");
                        fromPlace = favoriteRoute.getFrom();
                        from.setText(fromPlace.getName());

                        toPlace = favoriteRoute.getTo();
                        to.setText(toPlace.getName());
                    }
                }
            }

            // Once both ends exist, the swap icon switches to its active image and the star shows
            // whether this pair is saved. updateRoute then runs for any RESULT_OK and returns
            // without a request if an end is still missing.
            if (fromPlace != null && toPlace != null) {
                invert.setImageResource(R.drawable.inverti_percorso);

                if (SharedPreference.isRouteInFavourite(fromPlace, toPlace) == null) {
                    favourite.setImageResource(R.drawable.preferiti_enabled);
                } else {
                    favourite.setImageResource(R.drawable.preferito_aggiunto);
                }
            }

            updateRoute();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clears the items already in the menu, so only this fragment's menu is shown.
        menu.clear();
        inflater.inflate(R.menu.calculate_route, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // Opens the saved-routes list, whose result comes back under CHOOSE_FROM_FAVORITE and
        // fills both ends.
        if (item.getItemId() == R.id.favorite) {
            Intent i = new Intent(getContext(), FavouriteRoutesActivity.class);
            startActivityForResult(i, CHOOSE_FROM_FAVORITE);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Stores the map for addPolyline and centerMap. The location layer is turned on only if
        // fine or coarse permission is granted. The built-in location button stays hidden, and the
        // fab calls centerMap instead.
        this.googleMap = googleMap;

        if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)
            googleMap.setMyLocationEnabled(true);

        googleMap.getUiSettings().setMyLocationButtonEnabled(false);

        centerMap(googleMap);
    }

    @Override
    public void onPause() {
        super.onPause();

        locationTracker.stopUsingTracker();
    }

    private void centerMap(GoogleMap map) {
        // Centres on the tracker's current location at zoom 17, or on PIAZZAITALIA when the
        // tracker returns null. The camera moves after a 200 ms delay.
        Location loc = locationTracker.getLocation();
        LatLng latLng;

        if (loc != null)
            latLng = new LatLng(loc.getLatitude(), loc.getLongitude());
        else
            latLng = new LatLng(PIAZZAITALIA.getLatitude(), PIAZZAITALIA.getLongitude());

        new Handler().postDelayed(() -> {
            //Set zoom level
            float zoom = 17;

            //Set camera view of the map
            CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder()
                    .target(new LatLng(latLng.latitude, latLng.longitude))
                    .zoom(zoom)
                    .build());
            map.animateCamera(cameraUpdate);
        }, 200);
    }

    private void googleServiceStatus() {
        // An android status of "off", compared case-insensitively so "OFF" also counts, and any
        // error reply are handled the same way. Both show the alert, but only while the fragment
        // is added.
        GoogleServiceStatusInteractor getGoogleServiceStatusInteractor = new GoogleServiceStatusInteractor();
        getGoogleServiceStatusInteractor.getGoogleServiceStatusRoute(getContext(), new OnGoogleServiceStatusReadyCallback.OnGoogleServiceStatusReady() {
            @Override
            public void OnGoogleServiceStatusSuccess(GoogleServiceStatus googleServiceStatus) {
                if (googleServiceStatus.getAndroid().toLowerCase().equals("off") && isAdded())
                    showDisabledFunctionalityAlert();
            }

            @Override
            public void OnIsEnableRouteServiceError(String error) {
                if (isAdded())
                    showDisabledFunctionalityAlert();
            }
        });
    }

    private void showDisabledFunctionalityAlert() {
        // Builds a non-cancelable dialog from a custom layout. Its confirm button closes the
        // dialog and calls onBackPressed on the host activity.
        View v = getLayoutInflater().inflate(R.layout.alert_functionality_disabled, null);

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setView(v);
        final AlertDialog dialog = builder.create();
        // requestWindowFeature has to run before show, because show creates the dialog window.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.show();
        dialog.setCancelable(false);

        Button confirm = v.findViewById(R.id.confirm);
        confirm.setOnClickListener(view -> {
            dialog.dismiss();
            getActivity().onBackPressed();
        });
    }

    /**
     * Inflates one card per itinerary in instantiateItem and returns the view itself as the page
     * key, which is why isViewFromObject compares by identity.
     */
    private class ScreenSlidePagerAdapter extends PagerAdapter {
        private final LayoutInflater mLayoutInflater;
        /**
         * Formats times as 24-hour HH:mm in the default locale.
         */
        private SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        private List<Itinerary> itineraries;

        public ScreenSlidePagerAdapter(Context context, List<Itinerary> itineraries) {
            mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.itineraries = itineraries;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            final Itinerary itinerary = itineraries.get(position);

            View view = mLayoutInflater.inflate(R.layout.fragment_screen_slide_route, container, false);

            TextView minutes = view.findViewById(R.id.minutes);
            // Shows the duration exactly as getDuration returns it, with no unit conversion.
            minutes.setText(String.format("%d", itinerary.getDuration()));

            TextView lines = view.findViewById(R.id.lines);

            if (itinerary.getLines() != null && itinerary.getLines().size() > 0) {
                lines.setCompoundDrawablesWithIntrinsicBounds(R.drawable.bus_card_percorso, 0, 0, 0);
                for (String line : itinerary.getLines())
                    lines.append(String.format("%s ", line));
            } else {
                lines.setCompoundDrawablesWithIntrinsicBounds(R.drawable.tratta_a_piedi_dettaglio, 0, 0, 0);
            }

            TextView time = view.findViewById(R.id.time);
            // Start and end are Unix seconds, so they are multiplied by 1000L to get the
            // milliseconds that format expects. The L suffix makes the product a long.
            time.setText(String.format("%s - %s", sdf.format(itinerary.getStartTime() * 1000L), sdf.format(itinerary.getEndTime() * 1000L)));

            container.addView(view);

            // Tapping a card opens RouteIndicationActivity with this itinerary passed as a
            // Serializable extra.
            view.setOnClickListener(v -> {
                Intent i = new Intent(getContext(), RouteIndicationActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("com.posytron.atam.itinerary", itinerary);
                i.putExtras(bundle);
                startActivity(i);
            });

            return view;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup collection, int position, @NonNull Object view) {
            // Removes the card view that instantiateItem returned as the page key.
            collection.removeView((View) view);
        }

        @Override
        public int getCount() {
            return itineraries.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }
    }
}
