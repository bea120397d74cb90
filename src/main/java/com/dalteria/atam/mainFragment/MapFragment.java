/*
 * Shows a map of stops near the user's position, along with fixed office and car-sharing markers
 * and an advertising slot. Stops are loaded from the local database first, and the map is
 * requested only when that load finishes, so onMapReady and every later updateMap call find poles
 * filled. updateMap rebuilds the markers around currentLocation and fits the camera to them. The
 * camera listeners then switch between the cluster manager and this fragment, so panning reloads
 * the stops in view. Taps on stops fetch lines and next departures over the network, and location
 * readings, permission results and the settings screen each lead back to updateMap.
 */
package com.dalteria.atam.mainFragment;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.maps.android.MarkerManager;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterManager;
import com.dalteria.atam.DTO.ErrorResponse;
import com.dalteria.atam.DTO.LinesResponse;
import com.dalteria.atam.DTO.NextTransportResponse;
import com.dalteria.atam.DatabaseManager.DatabaseManager;
import com.dalteria.atam.R;
import com.dalteria.atam.activity.GenericWebViewActivity;
import com.dalteria.atam.activity.MainActivity;
import com.dalteria.atam.activity.ParkingDetailActivity;
import com.dalteria.atam.activity.PoleDetailActivity;
import com.dalteria.atam.apiCommunication.ApiService;
import com.dalteria.atam.apiCommunication.ServiceGenerator;
import com.dalteria.atam.apiCommunication.services.adv.AdvInteractor;
import com.dalteria.atam.apiCommunication.services.adv.OnAdvReadyCallback;
import com.dalteria.atam.app.AtamApplication;
import com.dalteria.atam.configuration.Constant;
import com.dalteria.atam.dao.Parking;
import com.dalteria.atam.dao.Pole;
import com.dalteria.atam.mainFragment.parking.AddressDataSingleton;
import com.dalteria.atam.model.Adv;
import com.dalteria.atam.model.AtamOfficePoint;
import com.dalteria.atam.model.Line;
import com.dalteria.atam.model.Transport;
import com.dalteria.atam.utils.ActivitiesUtils;
import com.dalteria.atam.utils.AdsUtils;
import com.dalteria.atam.utils.AnalyticsUtils;
import com.dalteria.atam.utils.ApiErrorUtils;
import com.dalteria.atam.utils.Connectivity;
import com.dalteria.atam.utils.LocationTracker;
import com.dalteria.atam.utils.MapUtils.ClusterRenderer;
import com.dalteria.atam.utils.MapUtils.MarkerItem;
import com.dalteria.atam.utils.SharedPreference;
import com.dalteria.atam.utils.custom_tabs.CustomTabActivityHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.greendao.async.AsyncOperation;
import org.greenrobot.greendao.async.AsyncOperationListener;
import org.greenrobot.greendao.async.AsyncSession;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The host must be a MainActivity, because onAttach and onCreateView cast it to that type. The
 * fragment itself serves as the map-ready callback, the location listener, both camera listeners
 * and the ad callback.
 */
public class MapFragment extends Fragment implements OnMapReadyCallback, LocationListener, GoogleMap.OnCameraIdleListener, GoogleMap.OnCameraMoveStartedListener, OnAdvReadyCallback.OnAdvReady {

    /**
     * Kept from onCreateOptionsMenu so setRefreshActionButtonState can find the refresh item.
     * Until then it is null and the spinner calls do nothing.
     */
    private Menu optionsMenu;
    /**
     * Set only in onMapReady. Callers that rebuild markers check it for null, because location,
     * permission and result callbacks can arrive before the map is ready.
     */
    GoogleMap googleMap;
    /**
     * The position that markers are centered on. It is filled from last known readings or from the
     * first onLocationChanged reading, and updateMap may overwrite it with PIAZZAITALIA. Once it
     * is non-null, onLocationChanged ignores further readings.
     */
    Location currentLocation;
    ImageView goToParking;

    /**
     * Created anew in each onResume to supply coordinates for the ad request, and stopped in
     * onPause.
     */
    LocationTracker locationTracker;

    /**
     * Best provider for an empty Criteria. getBestProvider is called with enabledOnly false, so it
     * may name a provider that is currently off. providers holds every provider under the same
     * criteria and is the fallback when provider gives no last reading.
     */
    private String provider;
    private List<String> providers;

    private LocationManager locationManager;

    /**
     * Built in onMapReady. It owns the clustered stop items, and its marker manager also holds the
     * office and car-sharing collections.
     */
    private ClusterManager<MarkerItem> clusterManager;

    /**
     * The child map fragment. It is looked up in onStart or, if the pole load finishes first,
     * inside loadAllPoles.
     */
    SupportMapFragment mapFragment;

    /**
     * True until the centering button is pressed. While it is true, updateMap replaces a position
     * farther than RADIUS_PIAZZAITALIA from PIAZZAITALIA with that point.
     */
    boolean centerToPiazzaItalia = true;

    /**
     * Every Pole row from the database, assigned on the async session's thread. updateMap and
     * onCameraIdle read it without a null check; they can only run after the map is requested,
     * which happens once this load is done.
     */
    List<Pole> poles;

    /**
     * Dialog shown while next departures load, and closed by the response callbacks.
     */
    ProgressDialog progress;

    /**
     * Distances in meters, as returned by Location.distanceBetween. A stop is drawn when it lies
     * within 400 m of the position, so a stop 350 m away appears and one 450 m away does not.
     * While centerToPiazzaItalia holds, a position more than 20000 m from PIAZZAITALIA is
     * replaced.
     */
    private int RADIUS_DISPLAY_BUS = 400;
    private int RADIUS_PIAZZAITALIA = 20000;
    /**
     * Location with an empty provider name, whose coordinates are set in onCreateView. updateMap
     * may assign this same object to currentLocation.
     */
    private Location PIAZZAITALIA = new Location("");

    /**
     * banner, adView and unifiedNativeAdView are the three ad surfaces. Each branch of
     * onAdvSuccess hides the other two.
     */
    ImageView banner;
    private AdView adView;

    /**
     * Bounds of the position plus every stop drawn by updateMap. The delayed camera fit reads it
     * 200 ms later, and each updateMap call starts a new one.
     */
    LatLngBounds.Builder builder;

    /**
     * The centering button. onAdvSuccess also changes its margins to suit the ad layout in use.
     */
    FloatingActionButton fab;

    private AdvInteractor advInteractorImpl;

    private UnifiedNativeAdView unifiedNativeAdView;

    /**
     * Each updateMap call creates new collections and assigns them here. The marker click
     * callbacks check membership in the current collection before opening an info window.
     */
    private MarkerManager.Collection atamOfficeMarkersCollection;
    private MarkerManager.Collection carSharingMarkersCollection;

    /**
     * Maps a tapped stop item back to the Marker currently drawn for it.
     */
    ClusterRenderer clusterRenderer;

    /**
     * Fixed office points with their title, snippet and icon. updateMap draws them in their own
     * marker collection, outside clustering.
     */
    private List<AtamOfficePoint> atamOfficePoints = new ArrayList<>(
            Arrays.asList(
                    new AtamOfficePoint(new LatLng(38.094162, 15.639666), "ATAM Spa", "Terminal Bus Largo Botteghelle", R.drawable.indicatore_atam, "office"),
                    new AtamOfficePoint(new LatLng(38.121311, 15.654324), "ATAM Spa", "Terminal Bus Ponte Libertà", R.drawable.indicatore_atam, "office")
            ));

    /**
     * Fixed car-sharing points, drawn the same way as the office points. Tapping one of their info
     * windows opens the car-sharing web page.
     */
    private List<AtamOfficePoint> carSharingPoints = new ArrayList<>(Arrays.asList(
            new AtamOfficePoint(new LatLng(38.102809, 15.636499), "STAZIONE CENTRALE", "Area prelievo/rilascio Car Sharing", R.drawable.indicatore_car_sharing, "car_sharing"),
            new AtamOfficePoint(new LatLng(38.106036, 15.654324), "PIAZZA CASTELLO", "Area prelievo/rilascio Car Sharing", R.drawable.indicatore_car_sharing, "car_sharing"),
            new AtamOfficePoint(new LatLng(38.074830, 15.655411), "AEROPORTO", "Area prelievo/rilascio Car Sharing", R.drawable.indicatore_car_sharing, "car_sharing"),
            new AtamOfficePoint(new LatLng(38.092337, 15.638719), "BOTTEGHELLE", "Area prelievo/rilascio Car Sharing", R.drawable.indicatore_car_sharing, "car_sharing"),
            new AtamOfficePoint(new LatLng(38.102702, 15.654377), "CEDIR", "Area prelievo/rilascio Car Sharing", R.drawable.indicatore_car_sharing, "car_sharing"),
            new AtamOfficePoint(new LatLng(38.100216, 15.638529), "DEPOSITO ATAM", "Area prelievo/rilascio Car Sharing", R.drawable.indicatore_car_sharing, "car_sharing"),
            new AtamOfficePoint(new LatLng(38.119621, 15.662268), "FACOLTA’ DI ARCHITETTURA", "Area prelievo/rilascio Car Sharing", R.drawable.indicatore_car_sharing, "car_sharing"),
            new AtamOfficePoint(new LatLng(38.096455, 15.647973), "OSPEDALE MORELLI", "Area prelievo/rilascio Car Sharing", R.drawable.indicatore_car_sharing, "car_sharing"),
            new AtamOfficePoint(new LatLng(38.108770, 15.645486), "PIAZZA ITALIA", "Area prelievo/rilascio Car Sharing", R.drawable.indicatore_car_sharing, "car_sharing"),
            new AtamOfficePoint(new LatLng(38.120254, 15.649234), "PORTO", "Area prelievo/rilascio Car Sharing", R.drawable.indicatore_car_sharing, "car_sharing"),
            new AtamOfficePoint(new LatLng(38.114169, 15.649406), "STAZIONE LIDO", "Area prelievo/rilascio Car Sharing", R.drawable.indicatore_car_sharing, "car_sharing"),
            new AtamOfficePoint(new LatLng(38.117004, 15.658414), "CONSIGLIO REGIONALE", "Area prelievo/rilascio Car Sharing", R.drawable.indicatore_car_sharing, "car_sharing"),
            new AtamOfficePoint(new LatLng(38.113219, 15.660570), "GRANDE OSPEDALE METROPOLITANO", "Area prelievo/rilascio Car Sharing", R.drawable.indicatore_car_sharing, "car_sharing")
    ));

    /**
     * Turns on this fragment's options menu so onCreateOptionsMenu runs, then records the screen
     * view.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);

        AnalyticsUtils.trackAnalyticsScreen(getActivity(), getString(R.string.map_fragment_tracker));

    }

    /**
     * Inflates the layout, fills PIAZZAITALIA, binds the ad and button views and starts the pole
     * load that later triggers the map request.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_map, container, false);

        ((MainActivity) getActivity()).setActionBarTitle(true, null);

        // These coordinates must be set before updateMap can run. That is assured here, because
        // the map is requested only after loadAllPoles, started just below, completes.
        PIAZZAITALIA.setLatitude(38.108961);
        PIAZZAITALIA.setLongitude(15.644074);

        banner = (ImageView) v.findViewById(R.id.banner);

        adView = (AdView) v.findViewById(R.id.adView);

        unifiedNativeAdView = v.findViewById(R.id.native_ad_view);

        //Create pole list
        loadAllPoles();

        //Parking
        goToParking = (ImageView) v.findViewById(R.id.go_to_parking);
        // A tap has three outcomes. A logged-out user is sent back to MainActivity with the
        // parking-menu extra. A logged-in user with an active parking opens its detail by id.
        // Otherwise the address singleton is cleared and MainActivity is opened on the parking
        // screen.
        goToParking.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!SharedPreference.isUserLogged()) {
                    Intent i = new Intent(getContext(), MainActivity.class);
                    i.putExtra("com.posytron.atam.to.parking_menu", true);
                    // FLAG_ACTIVITY_CLEAR_TOP finishes any activities stacked above an existing
                    // MainActivity in the task, rather than placing a new one on top of them.
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(i);
                }
                else{
                    //Analytics
                    AnalyticsUtils.logAnalyticsEvent(getActivity(), "parking", "parking", "parkingHome");
                    //Get active parking
                    Parking parking = DatabaseManager.getActiveParking();
                    if(parking != null) {
                        Intent i = new Intent(getContext(), ParkingDetailActivity.class);
                        i.putExtra("com.posytron.atam.parking_id", parking.getId());
                        // The from-map extra is set in both logged-in branches, so the target
                        // screen can tell it was opened from this map.
                        i.putExtra("com.posytron.atam.from.map", true);
                        startActivity(i);
                    }
                    else {
                        //CLEAR DATA!!!
                        AddressDataSingleton.deleteInstance();

                        Intent i = new Intent(getContext(), MainActivity.class);
                        i.putExtra("com.posytron.atam.to.parking", true);
                        i.putExtra("com.posytron.atam.from.map", true);
                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(i);
                    }
                }
            }
        });


        //Centering button
        fab = (FloatingActionButton) v.findViewById(R.id.fab);
        // Without either location permission the tap does nothing. With one, the 20 km fallback is
        // switched off, a last reading is taken, and then one of three things follows: the
        // location-settings prompt, a no-position toast, or updateMap.
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                //Location
                if ((ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
                        && (ActivityCompat.checkSelfPermission(getContext(), android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)) {


                }
                else{
                    // The flag stays false from then on, so every later updateMap call, whatever
                    // triggered it, keeps a distant position as it is.
                    centerToPiazzaItalia = false;

                    currentLocation = locationManager.getLastKnownLocation(provider);

                    // provider may have no stored reading, so the first non-null reading in
                    // providers order is used instead.
                    if (currentLocation == null){
                        for(String tProvider : providers) {
                            currentLocation = locationManager.getLastKnownLocation(tProvider);
                            if (currentLocation != null)
                                break;
                        }
                    }

                    // The settings screen is opened with request code 1. On return,
                    // onActivityResult rebuilds the map if location is on, without checking the
                    // code.
                    if (!Connectivity.isLocationEnabled(getContext()) ) {

                        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(getContext());
                        builder.setTitle(R.string.app_name);
                        builder.setMessage(getString(R.string.alert_text_localization));
                        builder.setPositiveButton(getString(R.string.ok), new android.content.DialogInterface.OnClickListener() {
                            public void onClick(android.content.DialogInterface dialog, int which) {
                                startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), 1);
                                dialog.dismiss();
                            }
                        });
                        builder.setNegativeButton(getString(R.string.cancel), new android.content.DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        builder.create().show();
                    }
                    else{
                        if (currentLocation == null) {
                            Toast.makeText(getContext(), getString(R.string.toast_text_localization) , Toast.LENGTH_SHORT).show();
                        }
                        else {
                            // googleMap is still null until the pole load and map setup finish. In
                            // that case the tap only stores the reading in currentLocation.
                            if (googleMap != null)
                                updateMap(googleMap);
                        }
                    }
                }
            }
        });

        return v;
    }

    //POLES DATA
    private void loadAllPoles(){
        AsyncSession poleSession = AtamApplication.getDaoSession().startAsyncSession();
        poleSession.setListener(new AsyncOperationListener() {
            @Override
            public void onAsyncOperationCompleted(AsyncOperation operation) {
                // Assigned before the map is requested, so onMapReady and updateMap never see it
                // unset.
                poles = (List<Pole>) operation.getResult();

                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The map fragment may not have been looked up yet if onStart has not
                            // run. isAdded guards getChildFragmentManager, which throws on a
                            // fragment that is no longer attached.
                            if(mapFragment == null && MapFragment.this.isAdded()) {
                                mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map);
                            }

                            if (mapFragment != null)
                                mapFragment.getMapAsync(MapFragment.this);
                        }
                    });
                }

            }
        });
        // The query starts here, and the listener above runs only after it completes.
        poleSession.loadAll(Pole.class);
    }


    //MAP
    @Override
    public void onMapReady(GoogleMap gMap) {
        this.googleMap = gMap;

        clusterManager = new ClusterManager<MarkerItem>(getContext(), googleMap);

        clusterRenderer = new ClusterRenderer(getContext(), googleMap, clusterManager);
        // The custom renderer is kept in clusterRenderer so stop taps can reach the Marker drawn
        // for an item.
        clusterManager.setRenderer(clusterRenderer);

        googleMap.setInfoWindowAdapter(new InfoWindowAdapter(getContext()));

        // Every marker tap goes to the marker manager, which passes it to the collection that owns
        // the marker: stops, offices or car sharing. Returning true suppresses the map's default
        // centering and info window.
        googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                clusterManager.getMarkerManager().onMarkerClick(marker);
                return true;
            }
        });

        // Info window taps are routed the same way. Only the stop items and the car-sharing
        // collection register a handler for them.
        googleMap.setOnInfoWindowClickListener(clusterManager.getMarkerManager());

        // A cluster tap removes the custom adapter so the map's default info window applies. It
        // then recenters on the cluster with an instant move and animates one zoom step in.
        clusterManager.setOnClusterClickListener(new ClusterManager.OnClusterClickListener() {
            @Override
            public boolean onClusterClick(Cluster cluster) {

                googleMap.setInfoWindowAdapter(null);

                // The position is projected to a screen point, copied, and projected back to
                // coordinates, so coord2 is the cluster position as the current projection
                // resolves it.
                Projection proj = googleMap.getProjection();
                Point p1 = proj.toScreenLocation(cluster.getPosition());
                Point p11 = new Point(p1.x, p1.y);
                LatLng coord2 = proj.fromScreenLocation(p11);
                CameraUpdate center = CameraUpdateFactory.newLatLng(coord2);

                googleMap.moveCamera(center);

                CameraUpdate zoom = CameraUpdateFactory.zoomIn();

                googleMap.animateCamera(zoom);


                return true;
            }
        });

        // A tap on a stop's info window logs the stop number and fetches its next departures, or
        // shows a no-connection toast when offline.
        clusterManager.setOnClusterItemInfoWindowClickListener(new ClusterManager.OnClusterItemInfoWindowClickListener<MarkerItem>() {
            @Override
            public void onClusterItemInfoWindowClick(MarkerItem markerItem) {

                if(Connectivity.isOnline(getContext())) {
                    final Pole pole = markerItem.getPole();

                    //Analytics
                    AnalyticsUtils.logAnalyticsEvent(getActivity(), "timetables", "stopDetail", "stopDetail/" + (pole.getCode()-4000000));

                    getNextTransports(pole);
                }
                else{
                    Toast.makeText(getContext(), getString(R.string.toast_text_no_internet_connection), Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Only fine location is requested. The answer arrives in onRequestPermissionsResult, which
        // does its own location setup and map rebuild.
        if ((ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
                && (ActivityCompat.checkSelfPermission(getContext(), android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)) {
            requestPermissions(
                    new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION},
                    Constant.GOOGLE_MAP_ENABLE_LOCATION_PERMISSION_REQUEST_CODE);
        }
        else{
            //Location
            currentLocation = locationManager.getLastKnownLocation(provider);

            if (currentLocation == null){
                for(String tProvider : providers) {
                    currentLocation = locationManager.getLastKnownLocation(tProvider);
                    if (currentLocation != null)
                        break;
                }
            }

            // The location dot is shown but the map's own location button is hidden; the fab takes
            // over centering.
            googleMap.setMyLocationEnabled(true);
            googleMap.getUiSettings().setMyLocationButtonEnabled(false);

            updateMap(googleMap);
        }
    }

    //CALL transport
    private void getNextTransports(final Pole pole) {

        //Retrieving information
        progress = ProgressDialog.show(getContext(), getString(R.string.app_name), getString(R.string.loading), true, true);

        //Path variable settings
        String path = String.format("atam/pole/%s/next-transit", pole.getCode());

        //Instantiate an object of the Interface class
        ApiService service = ServiceGenerator.createService(ApiService.class);

        //Set call
        Call<NextTransportResponse> call = service.getTransports(path);

        //Finally call the service
        call.enqueue(new Callback<NextTransportResponse>() {
            // Retrofit delivers this on the main thread. The dialog is closed first, then
            // processing stops if the fragment is detached, since getContext and getResources need
            // an attached fragment.
            @Override
            public void onResponse(Call<NextTransportResponse> call, Response<NextTransportResponse> response) {

                if (MapFragment.this.isAdded())
                    if (progress != null && progress.isShowing()) {
                        progress.dismiss();
                    }

                // Nothing is shown once the user has left the map.
                if (!MapFragment.this.isAdded())
                    return;

                //Error
                if (!response.isSuccessful()) {
                    if (response.errorBody() != null) {
                        // A 412 reply carries an error body that ApiErrorUtils turns into a
                        // message dialog. Every other failed status, and a failure with no body,
                        // shows a generic toast.
                        if (response.code() == 412) {
                            ErrorResponse errorResult = ApiErrorUtils.parseError(response);
                            ApiErrorUtils.showDialog(getContext(), errorResult.getError());
                        } else {
                            Toast.makeText(getContext(), getResources().getString(R.string.generic_error), Toast.LENGTH_SHORT).show();
                        }
                    }
                    else {
                        Toast.makeText(getContext(), getResources().getString(R.string.generic_error), Toast.LENGTH_SHORT).show();
                    }
                }

                //Success
                else {
                    List<Transport> transports = response.body().getData();

                    if (transports.size() > 0) {

                        //Check time
                        List<Transport> atTransports = new ArrayList<Transport>();
                        for (Transport transport : transports) {
                            // Example: left times of 5, 59 and 60 keep only 5 and 59.
                            if (transport.getLeftTime() < 60) {
                                atTransports.add(transport);
                            }
                        }

                        if (atTransports.size() > 0) {
                            // Both values travel as Serializable extras. The list is cast to
                            // ArrayList because putSerializable needs a Serializable type, and the
                            // list was built as an ArrayList just above.
                            Intent intent = new Intent(AtamApplication.getAppContext(), PoleDetailActivity.class);

                            Bundle bundle = new Bundle();
                            bundle.putSerializable("TRANSPORT", (ArrayList<Transport>) atTransports);
                            bundle.putSerializable("POLE", pole);
                            intent.putExtras(bundle);
                            if(MapFragment.this.isAdded())
                                startActivity(intent);
                        } else if(MapFragment.this.isAdded()){
                            // This is the same no-rides dialog as in the empty-response case
                            // below.
                            android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(getContext());
                            builder.setTitle(R.string.app_name);
                            builder.setMessage(getString(R.string.no_rides));
                            builder.setPositiveButton(getString(R.string.ok), new android.content.DialogInterface.OnClickListener() {
                                public void onClick(android.content.DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            builder.create().show();
                        }
                    } else if(MapFragment.this.isAdded()){
                        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(getContext());
                        builder.setTitle(R.string.app_name);
                        builder.setMessage(getString(R.string.no_rides));
                        builder.setPositiveButton(getString(R.string.ok), new android.content.DialogInterface.OnClickListener() {
                            public void onClick(android.content.DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        builder.create().show();
                    }
                }
            }

            @Override
            public void onFailure(Call<NextTransportResponse> call, Throwable t) {
                // The failure is logged, and the toast and dialog dismissal happen only while the
                // fragment is attached.
                Log.d("onFailure", t.toString());
                if (MapFragment.this.isAdded()) {
                    Toast.makeText(getContext(), getResources().getString(R.string.error), Toast.LENGTH_SHORT).show();
                    progress.dismiss();
                }
            }
        });
    }


    //Utils
    private void updateMap(GoogleMap googleMap){

        // clearItems followed by cluster removes the previous pass's stop markers before new ones
        // are added.
        clusterManager.clearItems();
        clusterManager.cluster();

        // A separate collection gives these markers their own click and info-window handlers,
        // apart from the clustered stops.
        atamOfficeMarkersCollection = clusterManager.getMarkerManager().newCollection();

        for(AtamOfficePoint atamOfficePoint : atamOfficePoints){
            MarkerOptions markerOption = new MarkerOptions().position(atamOfficePoint.getCoordinate())
                    .title(atamOfficePoint.getTitle())
                    .snippet(atamOfficePoint.getSnippet())
                    .icon(BitmapDescriptorFactory.fromResource(atamOfficePoint.getImageResource()));
            atamOfficeMarkersCollection.addMarker(markerOption);
        }

        carSharingMarkersCollection = clusterManager.getMarkerManager().newCollection();

        for(AtamOfficePoint atamOfficePoint : carSharingPoints){
            MarkerOptions markerOption = new MarkerOptions().position(atamOfficePoint.getCoordinate())
                    .title(atamOfficePoint.getTitle())
                    .snippet(atamOfficePoint.getSnippet())
                    .icon(BitmapDescriptorFactory.fromResource(atamOfficePoint.getImageResource()));
            carSharingMarkersCollection.addMarker(markerOption);
        }

        // Each collection gets its own adapter instance. All of them inflate the same layout and
        // branch on the marker tag.
        atamOfficeMarkersCollection.setOnInfoWindowAdapter(new InfoWindowAdapter(getContext()));
        carSharingMarkersCollection.setOnInfoWindowAdapter(new InfoWindowAdapter(getContext()));

        // Any car-sharing info window tap opens the in-app web view on server_url followed by
        // "carsharing".
        carSharingMarkersCollection.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
            @Override
            public void onInfoWindowClick(Marker marker) {
                Intent intent = new Intent(getContext(), GenericWebViewActivity.class);
                intent.putExtra("com.posytron.atam.webview.url", getString(R.string.server_url) + "carsharing");
                intent.putExtra("com.posytron.atam.webview.tracker", "carsharing");
                intent.putExtra("com.posytron.atam.webview.title", getString(R.string.car_sharing));
                startActivity(intent);
            }
        });

        // Office tap: the map adapter is restored in case a cluster tap had cleared it, the marker
        // is tagged "office" for the adapter, and the camera animates to it. The info window opens
        // only when the animation ends.
        atamOfficeMarkersCollection.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(final Marker marker) {

                googleMap.setInfoWindowAdapter(new InfoWindowAdapter(getContext()));

                marker.setTag("office");

                Projection proj = googleMap.getProjection();
                Point p1 = proj.toScreenLocation(marker.getPosition());
                Point p11 = new Point(p1.x, p1.y);
                LatLng coord2 = proj.fromScreenLocation(p11);
                CameraUpdate center = CameraUpdateFactory.newLatLng(coord2);

                // The info window anchor is given in fractions of the icon's width and height from
                // its top-left corner. The vertical value is 2.5 for offices, 4.5 for car sharing
                // and 6.0 for stops.
                marker.setInfoWindowAnchor(0.5f, 2.5f);

                googleMap.animateCamera(center, new GoogleMap.CancelableCallback() {
                    @Override
                    public void onFinish() {

                        // Camera idle handling is removed so this animation does not reload the
                        // stops, and move-started is restored so the next user pan turns it back
                        // on. The membership check skips a marker whose collection a later
                        // updateMap has replaced.
                        googleMap.setOnCameraIdleListener(null);
                        googleMap.setOnCameraMoveStartedListener(MapFragment.this);
                        if(atamOfficeMarkersCollection.getMarkers().contains(marker)) {
                            marker.showInfoWindow();
                        }
                    }

                    @Override
                    public void onCancel() {

                    }
                });

                return true;
            }
        });

        // A car-sharing tap follows the same steps as an office tap, with the "car_sharing" tag
        // and a lower anchor.
        carSharingMarkersCollection.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(final Marker marker) {

                googleMap.setInfoWindowAdapter(new InfoWindowAdapter(getContext()));

                marker.setTag("car_sharing");

                Projection proj = googleMap.getProjection();
                Point p1 = proj.toScreenLocation(marker.getPosition());
                Point p11 = new Point(p1.x, p1.y);
                LatLng coord2 = proj.fromScreenLocation(p11);
                CameraUpdate center = CameraUpdateFactory.newLatLng(coord2);

                marker.setInfoWindowAnchor(0.5f, 4.5f);

                googleMap.animateCamera(center, new GoogleMap.CancelableCallback() {
                    @Override
                    public void onFinish() {

                        googleMap.setOnCameraIdleListener(null);
                        googleMap.setOnCameraMoveStartedListener(MapFragment.this);
                        if(carSharingMarkersCollection.getMarkers().contains(marker)) {
                            marker.showInfoWindow();
                        }
                    }

                    @Override
                    public void onCancel() {

                    }
                });

                return true;
            }
        });

        //Bounds cluster
        googleMap.setOnCameraMoveStartedListener(null);

        // Until the camera fit below finishes, idle events go straight to the cluster manager,
        // which re-clusters. This fragment's onCameraIdle is not yet involved, because
        // move-started was just cleared.
        googleMap.setOnCameraIdleListener(clusterManager);

        builder = new LatLngBounds.Builder();

        if (currentLocation != null) {

            //Fall back to Piazza Italia when the position is too far away
            if(centerToPiazzaItalia){
                // distanceBetween writes the distance in meters to results[0]. For example, a
                // position 25 km away exceeds 20000, so PIAZZAITALIA takes its place and also
                // becomes the center of the stop search below.
                float[] results = new float[5];
                Location.distanceBetween(currentLocation.getLatitude(), currentLocation.getLongitude(), PIAZZAITALIA.getLatitude(), PIAZZAITALIA.getLongitude(), results);

                if(results[0] > RADIUS_PIAZZAITALIA){
                    currentLocation = PIAZZAITALIA;
                }
            }

            // Shows the progress spinner in the refresh item until the camera fit finishes.
            setRefreshActionButtonState(true);

            //Set current location
            builder.include(new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude()));

            // Each pole is measured from the position. Only those within 400 m become cluster
            // items and widen the bounds, so a position with no stop nearby fits just itself.
            if (poles.size() > 0) {

                for (Pole pole : poles) {
                    float[] results = new float[5];
                    Location.distanceBetween(currentLocation.getLatitude(), currentLocation.getLongitude(), pole.getLatitude(), pole.getLongitude(), results);

                    if (results[0] <= RADIUS_DISPLAY_BUS) {
                        MarkerOptions markerOptions = new MarkerOptions().position(new LatLng(pole.getLatitude(), pole.getLongitude())).title(pole.getName())
                                .icon(BitmapDescriptorFactory.fromResource(R.drawable.mapmarker_icon));
                        MarkerItem offsetItem = new MarkerItem(markerOptions, pole);
                        clusterManager.addItem(offsetItem);

                        //Set borders
                        builder.include(new LatLng(pole.getLatitude(), pole.getLongitude()));
                    }

                }
            }

            // Set anew on every updateMap call. A stop tap resets the stop icons, logs the stop
            // and fetches its lines. The camera moves and the window opens only after a successful
            // reply.
            clusterManager.setOnClusterItemClickListener(new ClusterManager.OnClusterItemClickListener<MarkerItem>() {
                @Override
                public boolean onClusterItemClick(final MarkerItem markerItem) {

                    googleMap.setInfoWindowAdapter(new InfoWindowAdapter(getContext()));

                    // The Marker drawn for this item. Its snippet, tag and icon are changed below.
                    final Marker marker = clusterRenderer.getMarker(markerItem);

                    Pole pole = markerItem.getPole();
                    //Analytics
                    AnalyticsUtils.logAnalyticsEvent(getActivity(), "timetables", "stopPin", "stopPin/" + (pole.getCode()-4000000));

                    // Every drawn stop is reset to the normal icon, so at most one stop carries
                    // the selected icon once the reply arrives.
                    for (Marker normal_marker : clusterManager.getMarkerCollection().getMarkers()) {
                        if(clusterManager.getMarkerCollection().getMarkers().contains(normal_marker)) {
                            normal_marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.mapmarker_icon));
                        }
                    }

                    Projection proj = googleMap.getProjection();
                    Point p1 = proj.toScreenLocation(marker.getPosition());
                    Point p11 = new Point(p1.x, p1.y);
                    LatLng coord2 = proj.fromScreenLocation(p11);

                    CameraUpdate center = CameraUpdateFactory.newLatLng(coord2);

                    //Get lines
                    setRefreshActionButtonState(true);

                    //Path variable settings
                    String path = String.format("atam/pole/%s/lines", pole.getCode());

                    //Instantiate an object of the Interface class
                    ApiService service = ServiceGenerator.createService(ApiService.class);

                    //Set call
                    Call<LinesResponse> call = service.getLines(path);

                    //Finally call the service
                    call.enqueue(new Callback<LinesResponse>() {
                        @Override
                        public void onResponse(Call<LinesResponse> call, Response<LinesResponse> response) {
                            // The spinner is cleared first, so the menu returns to its idle state
                            // on every reply.
                            setRefreshActionButtonState(false);

                            //Error
                            if (!response.isSuccessful()) {
                                if (response.errorBody() != null) {
                                    if (response.code() == 412) {
                                        ErrorResponse errorResult = ApiErrorUtils.parseError(response);
                                        if (MapFragment.this.isAdded())
                                            ApiErrorUtils.showDialog(getContext(), errorResult.getError());
                                    } else {
                                        if (MapFragment.this.isAdded()) {
                                            Toast.makeText(getContext(), getResources().getString(R.string.generic_error), Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                }
                                else {
                                    if (MapFragment.this.isAdded()) {
                                        Toast.makeText(getContext(), getResources().getString(R.string.generic_error), Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }

                            //Success
                            else {
                                List<Line> lines = response.body().getData();

                                if (lines.size() > 0) {
                                    String l = "";

                                    // Example: codes 1, 12 and 40 give "1 12 40 ", and the
                                    // substring drops the trailing space to leave "1 12 40".
                                    for (Line line : lines) {
                                        l += line.getCode() + " ";
                                    }

                                    marker.setSnippet(l.substring(0, l.length() - 1));
                                }

                                // The tag holds the pole code minus 4000000 as text, for example
                                // 4000123 gives "123". InfoWindowAdapter appends it to
                                // R.string.stop. When no lines are returned, the snippet is left
                                // unchanged.
                                marker.setTag(String.valueOf(pole.getCode()-4000000));

                                marker.setInfoWindowAnchor(0.5f, 6.0f);

                                // This is the same listener swap as for office markers. The stop
                                // is highlighted only if it is still in the cluster manager's
                                // marker collection, which an onCameraIdle reload would have
                                // emptied.
                                googleMap.animateCamera(center, new GoogleMap.CancelableCallback() {
                                    @Override
                                    public void onFinish() {

                                        googleMap.setOnCameraIdleListener(null);
                                        googleMap.setOnCameraMoveStartedListener(MapFragment.this);
                                        if(clusterManager.getMarkerCollection().getMarkers().contains(marker)) {
                                            marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.mapmarker_selected));
                                            marker.showInfoWindow();
                                        }
                                    }

                                    @Override
                                    public void onCancel() {

                                    }
                                });
                            }
                        }

                        @Override
                        public void onFailure(Call<LinesResponse> call, Throwable t) {
                            setRefreshActionButtonState(false);
                            Log.d("onFailure", t.toString());
                            // getResources throws once the fragment is detached, and the catch
                            // lets a late failure pass without a toast.
                            try {
                                Toast.makeText(getContext(), getResources().getString(R.string.error), Toast.LENGTH_SHORT).show();
                            }
                            catch (Exception e) {
                                // ignored
                            }
                        }
                    });

                    return true;
                }
            });

            // The fit waits 200 ms on a Handler created on the main thread. The stop items are
            // already added but are clustered only in onFinish.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {

                    try {

                        int width = getResources().getDisplayMetrics().widthPixels;
                        int height = getResources().getDisplayMetrics().heightPixels;
                        // Example: a screen 1080 pixels wide gives 108 pixels of padding.
                        int padding = (int) (width * 0.10); // offset from edges of the map 10% of screen

                        // After the fit, the stops are clustered, this fragment starts listening
                        // for user moves, and the spinner stops.
                        googleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), width, height, padding), new GoogleMap.CancelableCallback() {
                            @Override
                            public void onFinish() {

                                clusterManager.cluster();
                                googleMap.setOnCameraMoveStartedListener(MapFragment.this);
                                setRefreshActionButtonState(false);
                            }

                            @Override
                            public void onCancel() {

                            }
                        });


                    } catch (Exception e) {
                        // If the sized fit throws, the same bounds are fitted with 50 dp of
                        // padding, using the map view's own size.
                        googleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), (int) ActivitiesUtils.convertDpToPixel(50)), new GoogleMap.CancelableCallback() {
                            @Override
                            public void onFinish() {

                                clusterManager.cluster();
                                googleMap.setOnCameraMoveStartedListener(MapFragment.this);
                                setRefreshActionButtonState(false);
                            }

                            @Override
                            public void onCancel() {

                            }
                        });
                    }
                }
            }, 200);

        }
        else{
            Toast.makeText(getContext(), getResources().getString(R.string.toast_text_localization) , Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        locationTracker = new LocationTracker(getContext());

        advInteractorImpl = new AdvInteractor();
        advInteractorImpl.getAdv(this, getString(R.string.map_fragment_tracker), locationTracker.getLatitude(), locationTracker.getLongitude());

        if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(getContext(), android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)
            return;
        else{
            // provider may still be null from onAttach if no provider matched, so it is resolved
            // again here.
            if(provider == null) {
                Criteria criteria = new Criteria();
                provider = locationManager.getBestProvider(criteria, false);
                providers = locationManager.getProviders(criteria, false);
            }

            if(provider != null && locationManager.getLastKnownLocation(provider) != null){
                locationManager.requestLocationUpdates(provider, Constant.MIN_TIME_BW_UPDATES, Constant.MIN_DISTANCE_CHANGE_FOR_UPDATES, this);
            }
            else{
                for(String tProvider : providers) {
                    if(tProvider != null)
                        locationManager.requestLocationUpdates(tProvider, Constant.MIN_TIME_BW_UPDATES, Constant.MIN_DISTANCE_CHANGE_FOR_UPDATES, this);
                }
            }

        }
    }

    @Override
    public void onPause() {
        super.onPause();

        locationTracker.stopUsingTracker();

        if ((ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
                && (ActivityCompat.checkSelfPermission(getContext(), android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED))
            return;
        else
            locationManager.removeUpdates(this);
    }

    @Override
    public void onLocationChanged(Location location) {

        if (currentLocation == null) {
            if(googleMap != null) {
                currentLocation = location;
                updateMap(this.googleMap);
            }
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onProviderDisabled(String provider) {

    }

    //Menu
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();

        optionsMenu = menu;

        inflater.inflate(R.menu.main, menu);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    /**
     * Puts a progress layout in the refresh item while refreshing and removes it otherwise.
     * Nothing happens before the menu exists or if it has no refresh item.
     */
    private void setRefreshActionButtonState(final boolean refreshing) {
        if (optionsMenu != null) {
            final MenuItem refreshItem = optionsMenu
                    .findItem(R.id.action_refresh);
            if (refreshItem != null) {
                if (refreshing) {
                    refreshItem.setActionView(R.layout.actionbar_progress);
                } else {
                    refreshItem.setActionView(null);
                }
            }
        }
    }

    @Override
    public void onCameraIdle() {

        //Bounds
        googleMap.setOnCameraMoveStartedListener(null);

        // The first cluster call removes the drawn markers, so no stale stops remain while the new
        // set is built.
        clusterManager.clearItems();
        clusterManager.cluster();

        LatLngBounds bound = googleMap.getProjection().getVisibleRegion().latLngBounds;

        if (poles.size() > 0) {

            for (Pole pole : poles) {

                if(bound.contains(new LatLng(pole.getLatitude(), pole.getLongitude()))) {
                    MarkerOptions markerOptions = new MarkerOptions().position(new LatLng(pole.getLatitude(), pole.getLongitude())).title(pole.getName())
                            .icon(BitmapDescriptorFactory.fromResource(R.drawable.mapmarker_icon));
                    MarkerItem offsetItem = new MarkerItem(markerOptions, pole);
                    clusterManager.addItem(offsetItem);
                }
            }
        }

        clusterManager.cluster();
    }

    @Override
    public void onCameraMoveStarted(int reason) {
        googleMap.setOnCameraIdleListener(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        locationManager = (LocationManager) ((MainActivity) context).getSystemService(Context.LOCATION_SERVICE);
        //criteria
        Criteria criteria = new Criteria();
        //provider
        provider = locationManager.getBestProvider(criteria, false);
        providers = locationManager.getProviders(criteria, false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);

        if(googleMap != null && Connectivity.isLocationEnabled(getContext())){
            updateMap(googleMap);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[
            ] permissions, int[] grantResults) {

        if ((ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
                && (ActivityCompat.checkSelfPermission(getContext(), android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED))
            return;
        else{

            if(provider == null) {
                Criteria criteria = new Criteria();
                provider = locationManager.getBestProvider(criteria, false);
                providers = locationManager.getProviders(criteria, false);
            }

            if(locationManager.getLastKnownLocation(provider) != null){
                locationManager.requestLocationUpdates(provider, Constant.MIN_TIME_BW_UPDATES, Constant.MIN_DISTANCE_CHANGE_FOR_UPDATES, this);
            }
            else{
                for(String tProvider : providers) {
                    if(tProvider != null)
                        locationManager.requestLocationUpdates(tProvider, Constant.MIN_TIME_BW_UPDATES, Constant.MIN_DISTANCE_CHANGE_FOR_UPDATES, this);
                }
            }

            currentLocation = locationManager.getLastKnownLocation(provider);

            if (currentLocation == null){
                for(String tProvider : providers) {
                    currentLocation = locationManager.getLastKnownLocation(tProvider);
                    if (currentLocation != null)
                        break;
                }
            }

            if (!Connectivity.isLocationEnabled(getContext()) ) {

                android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(getContext());
                builder.setTitle(R.string.app_name);
                builder.setMessage(getString(R.string.alert_text_localization));
                builder.setPositiveButton(getString(R.string.ok), new android.content.DialogInterface.OnClickListener() {
                    public void onClick(android.content.DialogInterface dialog, int which) {
                        startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), 1);
                        dialog.dismiss();
                    }
                });
                builder.setNegativeButton(getString(R.string.cancel), new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.create().show();
            }
            else{
                if (currentLocation == null) {
                    Toast.makeText(getContext(), getString(R.string.toast_text_localization) , Toast.LENGTH_SHORT).show();
                }
                else {
                    if (googleMap != null)
                        updateMap(googleMap);
                }
            }
        }
    }

    @Override
    public void onAdvSuccess(final Adv adv) {

        if(isAdded()) {

            //Analytics
            AnalyticsUtils.logAnalyticsEvent(getActivity(), "adv", "view", "aroundAdvView/" + adv.getId());

            if (adv.getTypology().equals("nativeAdmob")) {
                // getDimension returns pixels, so dividing by density gives dp. For example, 48 px
                // at density 3 gives 16 dp, which is then passed to convertDpToPixel.
                float density = getResources().getDisplayMetrics().density;
                float dp = getResources().getDimension(R.dimen.fab_margin) / density;

                float pixels = ActivitiesUtils.convertDpToPixel(dp);

                RelativeLayout.LayoutParams fab_params = (RelativeLayout.LayoutParams) fab.getLayoutParams();
                fab_params.setMargins((int) pixels, (int) pixels, (int) pixels, (int) pixels);
                fab.setLayoutParams(fab_params);

                banner.setVisibility(View.GONE);

                adView.setVisibility(View.GONE);

                AdLoader adLoader = new AdLoader.Builder(getContext(), getString(R.string.ad_native_unit_id))
                        .forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                            @Override
                            public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {

                                // If this callback occurs after the fragment is detached, destroy and return
                                if (!isAdded()) {
                                    unifiedNativeAd.destroy();
                                    return;
                                }

                                // The native view is made visible only once an ad has loaded;
                                // until then, the native branch leaves all three surfaces hidden.
                                unifiedNativeAdView.setVisibility(View.VISIBLE);

                                AdsUtils.populateNativeAdView(unifiedNativeAdView, unifiedNativeAd);

                            }
                        })
                        .withAdListener(new AdListener() {
                            @Override
                            public void onAdFailedToLoad(int errorCode) {
                            }
                        })
                        .withNativeAdOptions(new NativeAdOptions.Builder()
                                .build())
                        .build();

                adLoader.loadAd(new AdRequest.Builder().build());
            } else if (adv.getTypology().equals("admob")) {

                RelativeLayout.LayoutParams fab_params = (RelativeLayout.LayoutParams) fab.getLayoutParams();
                // Only the bottom margin is changed, to 66 dp, while the AdView is shown.
                fab_params.setMargins(fab_params.leftMargin, fab_params.topMargin, fab_params.rightMargin, (int) ActivitiesUtils.convertDpToPixel(66));
                fab.setLayoutParams(fab_params);

                unifiedNativeAdView.setVisibility(View.GONE);

                banner.setVisibility(View.GONE);

                adView.setVisibility(View.VISIBLE);
                AdRequest adRequest = new AdRequest.Builder().build();
                adView.loadAd(adRequest);
            } else {
                float density = getResources().getDisplayMetrics().density;
                float dp = getResources().getDimension(R.dimen.fab_margin) / density;

                float pixels = ActivitiesUtils.convertDpToPixel(dp);

                RelativeLayout.LayoutParams fab_params = (RelativeLayout.LayoutParams) fab.getLayoutParams();
                fab_params.setMargins((int) pixels, (int) pixels, (int) pixels, (int) pixels);
                fab.setLayoutParams(fab_params);

                unifiedNativeAdView.setVisibility(View.GONE);

                adView.setVisibility(View.GONE);

                // Glide loads the ad image into the banner and shows the placeholder drawable if
                // the load fails.
                Glide.with(getContext())
                        .load(adv.getBannerImageUrl())
                        .error(R.drawable.ads_placeholder)
                        .into(banner);
                banner.setVisibility(View.VISIBLE);


                // With no link, the click listener is removed, so a previous ad's link cannot be
                // opened.
                if (!TextUtils.isEmpty(adv.getBannerLink())) {
                    banner.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (Connectivity.isOnline(AtamApplication.getAppContext())) {
                                //Analytics
                                AnalyticsUtils.logAnalyticsEvent(getActivity(), "adv", "click", "aroundAdvClick/" + adv.getId());

                                // The click goes through the server's tracking path with the ad
                                // id, the percent-encoded target link and the device's ANDROID_ID.
                                // Uri.encode keeps characters such as & and ? inside the
                                // redirectTo value.
                                String url = getString(R.string.server_url) + String.format("api/v2/adv/tracking/%s/around?redirectTo=%s&udid=%s", adv.getId(), Uri.encode(adv.getBannerLink()), Settings.Secure.getString(AtamApplication.getAppContext().getContentResolver(), Settings.Secure.ANDROID_ID));

                                CustomTabsIntent.Builder intentBuilder = new CustomTabsIntent.Builder();
                                intentBuilder.setToolbarColor(ContextCompat.getColor(getContext(), R.color.white));
                                intentBuilder.addDefaultShareMenuItem();
                                CustomTabsIntent customTabsIntent = intentBuilder.build();

                                // Opens the tracking URL in a Custom Tab. The fallback starts a
                                // plain ACTION_VIEW intent for the same URL.
                                CustomTabActivityHelper.openCustomTab(
                                        MapFragment.this.getActivity(), customTabsIntent, Uri.parse(url),
                                        new CustomTabActivityHelper.CustomTabFallback() {
                                            @Override
                                            public void openUri(Activity activity, Uri uri) {
                                                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                                activity.startActivity(intent);
                                            }
                                        });

                            } else {
                                Toast.makeText(AtamApplication.getAppContext(), R.string.toast_text_no_internet_connection, Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                } else {
                    banner.setOnClickListener(null);
                }
            }
        }
    }

    @Override
    public void onAdvServiceError(String errorMessage) {
        if(isAdded()) {
            banner.setVisibility(View.VISIBLE);
            banner.setImageResource(R.drawable.ads_placeholder);
        }
    }

    //Adapter
    class InfoWindowAdapter implements GoogleMap.InfoWindowAdapter {
        /**
         * One view is inflated per adapter and reused for every marker, so getInfoWindow sets each
         * child's visibility on every call.
         */
        private final View contentsView;

        private Context context;

        InfoWindowAdapter(final Context context) {
            contentsView = LayoutInflater.from(context).inflate(R.layout.custom_info_content, null);
            this.context = context;
        }

        @Override
        public View getInfoWindow(final Marker marker) {
            TextView titleView = (TextView) contentsView.findViewById(R.id.title);
            TextView subTitleView = (TextView) contentsView.findViewById(R.id.sub_title);
            TextView snippetView = (TextView) contentsView.findViewById(R.id.snippet);
            TextView stopView = (TextView) contentsView.findViewById(R.id.stop);
            ImageView infoView = (ImageView) contentsView.findViewById(R.id.info);

            if(marker.getTag() != null && marker.getTag().equals("office")) {
                stopView.setVisibility(View.GONE);
                subTitleView.setVisibility(View.VISIBLE);
                titleView.setTextColor(ContextCompat.getColor(context, R.color.black));

                subTitleView.setText(marker.getSnippet());
                infoView.setVisibility(View.GONE);
                snippetView.setVisibility(View.GONE);
                snippetView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }
            else if(marker.getTag() != null && marker.getTag().equals("car_sharing")) {
                stopView.setVisibility(View.GONE);
                subTitleView.setVisibility(View.VISIBLE);
                titleView.setTextColor(ContextCompat.getColor(context, R.color.black));

                subTitleView.setText(marker.getSnippet());
                infoView.setVisibility(View.GONE);
                snippetView.setVisibility(View.VISIBLE);
                snippetView.setTextColor(ContextCompat.getColor(context, R.color.carsharing));
                snippetView.setText(getString(R.string.go_to_carsharing));
                snippetView.setCompoundDrawablesWithIntrinsicBounds(0,0, R.drawable.go_to_icon, 0);
            }
            else {
                stopView.setVisibility(View.VISIBLE);
                snippetView.setVisibility(View.VISIBLE);
                subTitleView.setVisibility(View.GONE);
                titleView.setTextColor(ContextCompat.getColor(context, R.color.colorAccent));

                snippetView.setText(marker.getSnippet());
                infoView.setVisibility(View.VISIBLE);
                stopView.setText(context.getString(R.string.stop) + marker.getTag());
                snippetView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }

            titleView.setText(marker.getTitle());

            return contentsView;
        }

        @Override
        public View getInfoContents(final Marker marker) {
            return null;
        }
    }
}
