/*
 * Lets the user pick a parking spot on a map, checks which paid-zone polygon contains it, and
 * hands the chosen zone, vehicle, address and position to the parent parking flow. onCreate picks
 * a starting point, and onCreateView wires the controls and resolves the favorite vehicle.
 * onMapReady loads zone polygons from the local database, draws them and runs the first zone
 * check. Map taps, address searches, the fab and visibility changes all rerun the same polygon
 * test over the shared polygons map; that test sets zoneSelected and toggles the continue button.
 * Continue then fetches the zone and the residual free minutes from the server before telling the
 * parent fragment to advance.
 */
package com.dalteria.atam.mainFragment.parking.Fragment;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.location.Location;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.maps.android.PolyUtil;
import com.dalteria.atam.DatabaseManager.DatabaseManager;
import com.dalteria.atam.R;
import com.dalteria.atam.apiCommunication.services.parkingSubscriptions.residureParkingTime.OnResidueParkingTimeReadyCallback;
import com.dalteria.atam.apiCommunication.services.parkingSubscriptions.residureParkingTime.ResidueParkingTimeInteractor;
import com.dalteria.atam.apiCommunication.services.zone.get.zones.OnZoneReadyCallback;
import com.dalteria.atam.apiCommunication.services.zone.get.zones.ZoneInteractor;
import com.dalteria.atam.app.AtamApplication;
import com.dalteria.atam.dao.Point;
import com.dalteria.atam.dao.Vehicles;
import com.dalteria.atam.dao.Zone;
import com.dalteria.atam.mainFragment.parking.AddressDataSingleton;
import com.dalteria.atam.mainFragment.parking.NewParkingFragment;
import com.dalteria.atam.mainFragment.parking.OnButtonClick;
import com.dalteria.atam.utils.Connectivity;
import com.dalteria.atam.utils.GeoCoderManager;
import com.dalteria.atam.utils.LocationTracker;
import com.dalteria.atam.utils.SharedPreference;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Registered with the child map fragment in onCreateView, so onMapReady runs only after the views
 * exist. Every path that calls createMarker depends on googleMap having been assigned there.
 */
public class PositionFragment extends Fragment implements OnMapReadyCallback {

    private SupportMapFragment mapFragment;
    private FloatingActionButton fab;
    /**
     * Starting point chosen in onCreate. Only the fab replaces it afterwards, so map taps and
     * searches move the marker without changing this value.
     */
    private LatLng currentLatLng;
    /**
     * The single pin on the map; createMarker removes the old one before adding a new one. Its
     * position, not currentLatLng, is what the continue handler stores.
     */
    private Marker currentMarker;
    private GoogleMap googleMap;
    private LocationTracker locationTracker;
    private GeoCoderManager geoCoderManager;

    private ImageView editVehicle;
    private RelativeLayout back;
    private Button goContinue;

    private SearchView address;
    private TextView zone;
    private TextView vehicleName;
    private ProgressDialog progress;

    /**
     * Zone whose polygon last matched in a zone check, looked up by code through DatabaseManager.
     * The continue click does nothing while it is null, and on success it is replaced by the
     * server's copy.
     */
    private Zone zoneSelected;
    private Vehicles vehicle;

    /**
     * Set in onCreateView, so setUserVisibleHint skips its reload when the visibility hint arrives
     * before the views exist.
     */
    boolean isFragmentLoaded = false;

    /**
     * The parent fragment, cast in onCreate; every navigation away from this screen goes through
     * onButtonClicked with an index.
     */
    private OnButtonClick.OnButtonClickListener mOnButtonClickListener;

    //lista dei poligoni delle zone
    private HashMap<String, List<LatLng>> polygons = new HashMap<String, List<LatLng>>();

    /**
     * Fallback start point whose coordinates are filled in onCreate. RADIUS_PIAZZAITALIA is
     * compared against a distance in meters, since that is what Location.distanceBetween produces.
     */
    private Location PIAZZAITALIA = new Location("");
    private int RADIUS_PIAZZAITALIA = 20000; //TODO perché 20000?

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //setto il punto di default sulle coordinate di piazza Italia
        PIAZZAITALIA.setLatitude(38.108961);
        PIAZZAITALIA.setLongitude(15.644074);

        // Class.cast throws ClassCastException if the parent is some other type and yields null if
        // there is no parent, so this screen must be hosted as a child of NewParkingFragment.
        mOnButtonClickListener = NewParkingFragment.class.cast(getParentFragment());

        locationTracker = new LocationTracker(getContext());
        geoCoderManager = new GeoCoderManager(getContext());

        AddressDataSingleton addressDataSingleton = AddressDataSingleton.getInstance();

        // Priority of the start point: first a position already saved in the singleton, which also
        // restores its zone, then the GPS fix, then PIAZZAITALIA.
        if (addressDataSingleton.getPosition() != null) //ho già un indirizzo presente in memoria
        {
            currentLatLng = new LatLng(addressDataSingleton.getPosition().latitude, addressDataSingleton.getPosition().longitude); //imposto la posizione a quella già salvata
            zoneSelected = addressDataSingleton.getZone(); //imposto la zona a quella già salvato
        } else if (locationTracker.getLatitude() != 0 && locationTracker.getLongitude() != 0) //se ho la posizione dal gps...
        {
            //...controllo che la posizione sia vicina a piazza Italia, altrimenti imposto piazza Italia come punto di default
            float[] results = new float[5];
            // A GPS reading is used only when both latitude and longitude are nonzero, and
            // results[0] receives the distance in meters. For a fix 25 km away, results[0] is
            // about 25000, which exceeds 20000, so the start falls back to PIAZZAITALIA.
            Location.distanceBetween(locationTracker.getLatitude(), locationTracker.getLongitude(), PIAZZAITALIA.getLatitude(), PIAZZAITALIA.getLongitude(), results);

            if (results[0] > RADIUS_PIAZZAITALIA) {
                currentLatLng = new LatLng(PIAZZAITALIA.getLatitude(), PIAZZAITALIA.getLongitude());
            } else {
                currentLatLng = new LatLng(locationTracker.getLatitude(), locationTracker.getLongitude());
            }

        } else //se non ho la posizione dal gps..
        {
            //..imposto nuovamente piazza Italia
            currentLatLng = new LatLng(PIAZZAITALIA.getLatitude(), PIAZZAITALIA.getLongitude());
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Marks the views as created so later visibility hints are allowed to update them.
        isFragmentLoaded = true;

        View v = inflater.inflate(R.layout.fragment_position, container, false);

        vehicleName = v.findViewById(R.id.vehicle_name);
        editVehicle = v.findViewById(R.id.action_edit);
        back = v.findViewById(R.id.back);
        goContinue = v.findViewById(R.id.go_continue);
        address = v.findViewById(R.id.address);
        zone = v.findViewById(R.id.zone);

        // The map is a child fragment declared in the layout. getMapAsync delivers onMapReady
        // later, which draws the zones and runs the first zone check.
        mapFragment = (SupportMapFragment) getChildFragmentManager()
                .findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Index 0 is also sent by the vehicle edit icon and when no active vehicle exists.
                mOnButtonClickListener.onButtonClicked(0);
            }
        });

        goContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When zoneSelected is null the click does nothing at all. It stays null until a
                // zone check finds the point inside a polygon or the singleton restores a zone.
                if (Connectivity.isOnline(getContext())) {
                    if (zoneSelected != null) {


                        //intanto che ottengo la risposta della zona creo il progress dialog
                        //.show(context, title, message, indeterminate, cancelable);
                        ZoneInteractor interactorZone = new ZoneInteractor();
                        // Indeterminate and cancelable; each success and error callback of the two
                        // requests dismisses it.
                        progress = ProgressDialog.show(getContext(), getString(R.string.app_name), getString(R.string.loading), true, true);

                        // The zone is requested using the id and code of the locally matched zone;
                        // the two trailing nulls are passed unchanged.
                        interactorZone.getZone(getContext(), new OnZoneReadyCallback.OnZoneReady() {
                            @Override
                            public void OnZoneSuccess(com.dalteria.atam.dao.Zone zone) {

                                // The server's zone replaces the local one and is written to the
                                // local database with insertOrReplace, overwriting any stored row
                                // with the same key.
                                zoneSelected = zone;

                                //inserisco la relativa zona nel database
                                AtamApplication.getDaoSession().insertOrReplace(zone);


                                //chiamo il service (parking subscription)
                                final AddressDataSingleton addressDataSingleton = AddressDataSingleton.getInstance();

                                try {
                                    // The saved address comes from reverse geocoding the marker
                                    // position. If that throws IOException, the text currently in
                                    // the search box is saved instead.
                                    addressDataSingleton.setAddress(geoCoderManager.getAddressFromLatLng(currentMarker.getPosition()));
                                } catch (IOException e) {
                                    addressDataSingleton.setAddress(address.getQuery().toString());
                                    e.printStackTrace();
                                }

                                addressDataSingleton.setZone(zoneSelected); //TODO disaccoppia con AddressDataSingleton
                                addressDataSingleton.setVehicle(vehicle); //TODO disaccoppia con AddressDataSingleton
                                // Position is read from the marker, so a tapped or searched point
                                // is saved even though currentLatLng still holds the start or fab
                                // location.
                                addressDataSingleton.setPosition(currentMarker.getPosition());

                                ResidueParkingTimeInteractor interactorResidueTime = new ResidueParkingTimeInteractor();
                                // Second request, issued only after the zone request succeeds; it
                                // uses the vehicle and the refreshed zone.
                                interactorResidueTime.getResidueParkingTime(getContext(), vehicle, zoneSelected, new OnResidueParkingTimeReadyCallback.OnResidueParkingTimeReady() {
                                    @Override
                                    public void OnResidueParkingTimeSuccess(int freeMinutes) { //TODO <- inserire un minimo controllo?
                                        progress.dismiss();

                                        //imposto i freeMinutes ottenuti dal service nel singleton
                                        addressDataSingleton.setFreeMinutes(freeMinutes);

                                        //passo al fragment chiamante la callback relativa al bottone cliccato
                                        mOnButtonClickListener.onButtonClicked(2);
                                    }

                                    @Override
                                    public void OnResidueParkingTimeError(String error) { //TODO <- da definire gli errori
                                        progress.dismiss();

                                        // A null error message falls back to the generic error
                                        // string, so the toast always has text.
                                        if (error == null)
                                            error = getString(R.string.error);

                                        Toast.makeText(getContext(), error, Toast.LENGTH_SHORT).show();
                                    }
                                });

                            }

                            @Override
                            public void OnZoneServiceError(String error) {
                                progress.dismiss();
                                if (error == null)
                                    error = getString(R.string.error);

                                Toast.makeText(getContext(), error, Toast.LENGTH_SHORT).show();
                            }
                        }, zoneSelected.getId(), zoneSelected.getCode(), null, null);
                    }
                } else {
                    Toast.makeText(getContext(), getString(R.string.toast_text_no_internet_connection), Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Address search geocodes the submitted text and rewrites the box with the address found
        // for that point. It then reruns the zone check and moves the marker there.
        address.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {

                if (Connectivity.isOnline(getContext())) {
                    // Reset to the disabled red look before geocoding, so a failed lookup or a
                    // point outside every zone leaves continue disabled.
                    zone.setVisibility(View.GONE);
                    goContinue.setEnabled(false);
                    goContinue.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
                    goContinue.setText(getString(R.string.zone_free));
                    goContinue.setTextColor(ContextCompat.getColor(getContext(), R.color.red));
                    goContinue.setBackgroundDrawable(ContextCompat.getDrawable(getContext(), R.drawable.background_white_whit_border));

                    try {
                        // A null result means the geocoder found no match. The marker then stays
                        // where it was and the button stays in the reset state, with no message
                        // shown.
                        LatLng position = geoCoderManager.getLatLngFromAddress(query);
                        if (position != null) {
                            String address_string = geoCoderManager.getAddressFromLatLng(position);
                            address.setQuery(address_string, false);
                            goContinue.setEnabled(false);
                            goContinue.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
                            goContinue.setText(getString(R.string.zone_free));
                            goContinue.setTextColor(ContextCompat.getColor(getContext(), R.color.red));
                            goContinue.setBackgroundDrawable(ContextCompat.getDrawable(getContext(), R.drawable.background_white_whit_border));


                            for (Map.Entry<String, List<LatLng>> entry : polygons.entrySet()) {
                                String zone_title = entry.getKey();
                                List<LatLng> polygon = entry.getValue();
                                // A point counts as inside only when a vehicle name is also shown,
                                // and geodesic false makes PolyUtil treat polygon edges as rhumb
                                // lines. The loop does not stop at the first match, so with
                                // overlapping polygons the last match in HashMap iteration order
                                // wins.
                                if (PolyUtil.containsLocation(position, polygon, false) && !vehicleName.getText().toString().isEmpty()) {
                                    goContinue.setEnabled(true);
                                    goContinue.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                                    goContinue.setText(getString(R.string.go_continue));
                                    goContinue.setTextColor(ContextCompat.getColor(getContext(), R.color.colorPrimary));
                                    goContinue.setBackgroundDrawable(ContextCompat.getDrawable(getContext(), R.drawable.background_button_login));

                                    zone.setVisibility(View.VISIBLE);
                                    zone.setText(zone_title);
                                    zoneSelected = DatabaseManager.getZoneByCode(zone_title);

                                }

                            }

                            // The marker moves even when no zone matched, and currentLatLng is
                            // left unchanged.
                            createMarker(position);
                        }
                    } catch (IOException e) {
                        // The IOException can come from either geocoder call, both of which run
                        // before createMarker, so the marker stays at its previous point.
                        Toast.makeText(getContext(), getString(R.string.no_position), Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(getContext(), getString(R.string.toast_text_no_internet_connection), Toast.LENGTH_SHORT).show();
                }
                // Returning false lets the SearchView perform its default submit action after this
                // handler runs.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {


                // Typing alone triggers nothing; geocoding happens only on a submitted query.
                return false;
            }
        });


        fab = v.findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //ri-aggiorno il valore della posizione con quella ottenuta al istante
                Location location = locationTracker.getLocation();
                if (location != null)
                    currentLatLng = new LatLng(location.getLatitude(), location.getLongitude());


                // Same reset-then-match sequence as the map tap handler, but applied to
                // currentLatLng and run without any connectivity check.
                zone.setVisibility(View.GONE);
                goContinue.setEnabled(false);
                goContinue.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
                goContinue.setText(getString(R.string.zone_free));
                goContinue.setTextColor(ContextCompat.getColor(getContext(), R.color.red));
                goContinue.setBackgroundDrawable(ContextCompat.getDrawable(getContext(), R.drawable.background_white_whit_border));

                for (Map.Entry<String, List<LatLng>> entry : polygons.entrySet()) {
                    String zone_title = entry.getKey(); //ritono il codice della zona

                    List<LatLng> polygon = entry.getValue(); //ritono il suo poligono associato
                    if (PolyUtil.containsLocation(currentLatLng, polygon, false) && !vehicleName.getText().toString().isEmpty()) {

                        goContinue.setEnabled(true);
                        goContinue.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                        goContinue.setText(getString(R.string.go_continue));
                        goContinue.setTextColor(ContextCompat.getColor(getContext(), R.color.colorPrimary));
                        goContinue.setBackgroundDrawable(ContextCompat.getDrawable(getContext(), R.drawable.background_button_login));


                        zone.setVisibility(View.VISIBLE);
                        zone.setText(zone_title);

                        zoneSelected = DatabaseManager.getZoneByCode(zone_title);


                        //TODO rifacoiamo il rettangolino con il colore almeno loparte del placholder
                        //imposto il colore dell'etichetta della zona (intabella blu) in base alla zona
                        GradientDrawable bgShapeOpen = (GradientDrawable) ContextCompat.getDrawable(getContext(), R.drawable.background_zone);
                        // Color.parseColor needs a #RRGGBB or #AARRGGBB string, otherwise it
                        // throws IllegalArgumentException. The label drawable is recolored to the
                        // matched zone's color.
                        bgShapeOpen.setColor(Color.parseColor(zoneSelected.getColor()));
                        zone.setBackgroundDrawable(bgShapeOpen);
                    }
                }
                try {

                    // The marker is placed before reverse geocoding, so it moves even when the
                    // address lookup throws.
                    createMarker(currentLatLng);

                    String address_string = geoCoderManager.getAddressFromLatLng(currentLatLng);
                    address.setQuery(address_string, false);
                    EditText et = (EditText) address.findViewById(R.id.search_src_text);
                    // Puts the cursor at the start of the text, so the beginning of a long address
                    // is the part shown.
                    et.setSelection(0);

                } catch (IOException e) {
                    Toast.makeText(getContext(), getString(R.string.no_position), Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }
        });

        editVehicle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                mOnButtonClickListener.onButtonClicked(0);
            }
        });

        //ogni volta che apro il fragment mi setto per impostazione di default sul veicolo ATTIVO che ho impostato come preferito
        //il popolamento grafico con l'effettiva ricerca dell'indirizzo avviene successivamente in base al veicolo preso
        long idVehicleSaved = SharedPreference.getFavoriteVehicle();
        // Considers only active vehicles, and a stored favorite id of 0 means none is saved. A
        // nonzero favorite is loaded by id below without checking that it is among the active
        // ones.
        List<Vehicles> vehicles = DatabaseManager.getActiveVehicles();

        // Example: favorite 0 and active vehicles with ids 4 and 9 gives 9, the last in list
        // order, which is saved as favorite and loaded. With no active vehicles at all, the parent
        // gets index 0 and the view returns with no vehicle, so every zone check keeps continue
        // disabled.
        if (idVehicleSaved == 0 || vehicles.size() == 0) {
            //se non ho salvato nessun veicolo preferito nel fragment precedente prendo l'ultimo attivo che trovo
            //quindi popolerò nuovamente il SharedPreference

            //verifico che ci sia un veicolo attivo, altrimenti passo alla creazione di un nuovo veicolo
            if (vehicles.size() > 0) {
                //prendo l'id dell'ultimo trovato e lo setto come preferenza
                idVehicleSaved = vehicles.get(vehicles.size() - 1).getId();
                SharedPreference.setFavoriteVehicle(idVehicleSaved);
            } else {
                mOnButtonClickListener.onButtonClicked(0);
                return v;
            }
        }
        // load returns null for an unknown id; in that case vehicle stays null and the name is not
        // set.
        vehicle = AtamApplication.getDaoSession().getVehiclesDao().load(idVehicleSaved);
        if (vehicle != null)
            vehicleName.setText(vehicle.getName());
        return v;
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The hint can arrive before onCreateView while isFragmentLoaded is still false. The block
        // is then skipped, and onCreateView does the vehicle selection itself.
        if (isVisibleToUser && isFragmentLoaded) { //se sono visibile e caricato so che sto arrivando da un altro fragment e non che lo stò sostituendo

            //ogni volta che apro il fragment mi setto per impostazione di default sul veicolo che ho impostato come preferito
            //il popolamento grafico con l'effettiva ricerca dell'indirizzo avviene successivamente in base al veicolo preso
            long idVehicleSaved = SharedPreference.getFavoriteVehicle();
            // Unlike onCreateView, this considers all stored vehicles rather than only active
            // ones. With none at all it returns without navigating.
            List<Vehicles> vehicles = AtamApplication.getDaoSession().getVehiclesDao().loadAll();

            if (idVehicleSaved == 0 || vehicles.size() == 0) {
                //se non ho salvato nessun veicolo preferito nel fragment precedente prendo l'ultimo che trovo
                //quindi popolerò nuovamente il SharedPreference

                //verifico che ci sia un veicolo, altrimenti lascio la situazione normale
                if (vehicles.size() > 0) {
                    //prendo l'id dell'ultimo trovato e lo setto come preferenza
                    idVehicleSaved = vehicles.get(vehicles.size() - 1).getId();
                    SharedPreference.setFavoriteVehicle(idVehicleSaved);
                } else
                    return;
            }

            vehicle = AtamApplication.getDaoSession().getVehiclesDao().load(idVehicleSaved);
            // isAdded guards the later getActivity and getString calls, and the UI work is posted
            // through runOnUiThread.
            if (vehicle != null && isAdded()) { //verifico che il caricamento è completo (isAdded() mi dice se sono caricato sull'activity e mi permette di modificare così l'interfaccia)

                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        vehicleName.setText(vehicle.getName());


                        // Reruns the zone test against currentLatLng now that a name is shown.
                        // This loop only switches to the enabled look on a match; it does not
                        // first reset the button or the label.
                        for (Map.Entry<String, List<LatLng>> entry : polygons.entrySet()) {
                            String zone_title = entry.getKey(); //ritono il codice della zona

                            List<LatLng> polygon = entry.getValue(); //ritono il suo poligono associato
                            if (PolyUtil.containsLocation(currentLatLng, polygon, false) && !vehicleName.getText().toString().isEmpty()) {

                                goContinue.setEnabled(true);
                                goContinue.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                                goContinue.setText(getString(R.string.go_continue));
                                goContinue.setTextColor(ContextCompat.getColor(getContext(), R.color.colorPrimary));
                                goContinue.setBackgroundDrawable(ContextCompat.getDrawable(getContext(), R.drawable.background_button_login));


                                zone.setVisibility(View.VISIBLE);
                                zone.setText(zone_title);

                                zoneSelected = DatabaseManager.getZoneByCode(zone_title);


                                //TODO rifacoiamo il rettangolino con il colore almeno loparte del placholder
                                //imposto il colore dell'etichetta della zona (in tabella blu) in base alla zona
                                GradientDrawable bgShapeOpen = (GradientDrawable) ContextCompat.getDrawable(getContext(), R.drawable.background_zone);
                                bgShapeOpen.setColor(Color.parseColor(zoneSelected.getColor()));
                                zone.setBackgroundDrawable(bgShapeOpen);
                            }
                        }
                    }
                });
            }
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {

        // Stored for createMarker, which needs the map to add markers and to read the current
        // zoom.
        this.googleMap = googleMap;

        // Zones come only from the local database, including rows written by earlier continue
        // requests. This load happens once per map, so zones stored later are not redrawn.
        List<Zone> zones = AtamApplication.getDaoSession().getZoneDao().loadAll();

        for (Zone zone : zones) {

            List<LatLng> polygon = new ArrayList<>();

            List<Point> points = zone.getPoints();
            for (Point point : points) {
                polygon.add(new LatLng(point.getLatitude(), point.getLongitude()));
            }

            // Zones without points are neither hit-tested nor drawn. Keys are zone codes, so two
            // zones sharing a code keep only the later polygon for hit testing, though both are
            // drawn.
            if (polygon.size() > 0) {
                polygons.put(zone.getCode(), polygon);
                // Replacing # with 0x33 turns a color such as #1A2B3C into 0x331A2B3C.
                // Integer.decode reads that as ARGB with alpha 0x33, which is 51 of 255 or about
                // 20% opacity, and the result is used for both stroke and fill.
                googleMap.addPolygon(new PolygonOptions()
                        .strokeColor(Integer.decode(zone.getColor().replace("#", "0x33")))
                        .fillColor(Integer.decode(zone.getColor().replace("#", "0x33")))
                        .addAll(polygon));
            }
        }
        if (currentLatLng != null) { //ha senso che non sia null visto che ho il valore di default

            // First zone check for the starting point. It depends on vehicleName already being
            // filled by onCreateView, since an empty name keeps continue disabled.
            zone.setVisibility(View.GONE);
            goContinue.setEnabled(false);
            goContinue.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
            goContinue.setText(getString(R.string.zone_free));
            goContinue.setTextColor(ContextCompat.getColor(getContext(), R.color.red));
            goContinue.setBackgroundDrawable(ContextCompat.getDrawable(getContext(), R.drawable.background_white_whit_border));

            //controllo se si trova in una zona a pagamento
            for (Map.Entry<String, List<LatLng>> entry : polygons.entrySet()) {
                String zone_title = entry.getKey();

                List<LatLng> polygon = entry.getValue();
                if (PolyUtil.containsLocation(currentLatLng, polygon, false) && !vehicleName.getText().toString().isEmpty()) {

                    goContinue.setEnabled(true);
                    goContinue.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                    goContinue.setText(getString(R.string.go_continue));
                    goContinue.setTextColor(ContextCompat.getColor(getContext(), R.color.colorPrimary));
                    goContinue.setBackgroundDrawable(ContextCompat.getDrawable(getContext(), R.drawable.background_button_login));


                    zone.setVisibility(View.VISIBLE);
                    zone.setText(zone_title);
                    zoneSelected = DatabaseManager.getZoneByCode(zone_title);


                    //TODO rifacoiamo il rettangolino con il colore almeno loparte del placholder
                    //imposto il colore dell'etichetta della zona (intabella blu) in base alla zona
                    GradientDrawable bgShapeOpen = (GradientDrawable) ContextCompat.getDrawable(getContext(), R.drawable.background_zone);
                    bgShapeOpen.setColor(Color.parseColor(zoneSelected.getColor()));
                    zone.setBackgroundDrawable(bgShapeOpen);
                }
            }

            try {

                createMarker(currentLatLng);

                String address_string = geoCoderManager.getAddressFromLatLng(currentLatLng);
                address.setQuery(address_string, false);
                EditText et = (EditText) address.findViewById(R.id.search_src_text);
                et.setSelection(0);

            } catch (IOException e) {
                Toast.makeText(getContext(), getString(R.string.no_position), Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }
        }

        // Tapping the map reruns the zone check at the tapped point and moves the marker there;
        // currentLatLng is not updated.
        googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng point) {

                zone.setVisibility(View.GONE);
                goContinue.setEnabled(false);
                goContinue.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
                goContinue.setText(getString(R.string.zone_free));
                goContinue.setTextColor(ContextCompat.getColor(getContext(), R.color.red));
                goContinue.setBackgroundDrawable(ContextCompat.getDrawable(getContext(), R.drawable.background_white_whit_border));


                for (Map.Entry<String, List<LatLng>> entry : polygons.entrySet()) {
                    String zone_title = entry.getKey(); //ritono il codice della zona

                    List<LatLng> polygon = entry.getValue(); //ritono il suo poligono associato
                    if (PolyUtil.containsLocation(point, polygon, false) && !vehicleName.getText().toString().isEmpty()) {

                        goContinue.setEnabled(true);
                        goContinue.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                        goContinue.setText(getString(R.string.go_continue));
                        goContinue.setTextColor(ContextCompat.getColor(getContext(), R.color.colorPrimary));
                        goContinue.setBackgroundDrawable(ContextCompat.getDrawable(getContext(), R.drawable.background_button_login));


                        zone.setVisibility(View.VISIBLE);
                        zone.setText(zone_title);

                        zoneSelected = DatabaseManager.getZoneByCode(zone_title);


                        //ToDO rifacoiamo il rettangolino con il colore almeno loparte del placholder
                        //imposto il colore dell'etichetta della zona (in tabella blu) in base alla zona
                        GradientDrawable bgShapeOpen = (GradientDrawable) ContextCompat.getDrawable(getContext(), R.drawable.background_zone);
                        bgShapeOpen.setColor(Color.parseColor(zoneSelected.getColor()));
                        zone.setBackgroundDrawable(bgShapeOpen);
                    }
                }

                // The zone check above runs even offline. Only the marker move and the address
                // update need connectivity, so offline the marker stays put while the button and
                // label may change.
                if (Connectivity.isOnline(getContext())) {
                    try {

                        createMarker(point);

                        String address_string = geoCoderManager.getAddressFromLatLng(point);
                        address.setQuery(address_string, false);
                        EditText et = (EditText) address.findViewById(R.id.search_src_text);
                        et.setSelection(0);

                    } catch (IOException e) {
                        Toast.makeText(getContext(), getString(R.string.no_position), Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(getContext(), getString(R.string.toast_text_no_internet_connection), Toast.LENGTH_SHORT).show();
                }


            }
        });

        // The location dot is enabled only if fine or coarse permission is already granted; no
        // permission is requested here.
        if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            googleMap.setMyLocationEnabled(true);
        }
        // The built-in locate button is hidden, and the fab does the re-centering instead.
        googleMap.getUiSettings().setMyLocationButtonEnabled(false);
    }

    /**
     * Keeps exactly one marker: the old one is removed, a new pin is added at latlng, and the
     * camera animates there at the current zoom. It requires googleMap to have been set by
     * onMapReady.
     */
    private void createMarker(LatLng latlng) {
        if (currentMarker != null)
            currentMarker.remove();

        MarkerOptions options = new MarkerOptions();
        options.position(latlng);
        options.icon(BitmapDescriptorFactory.fromResource(R.drawable.pin_mappa));
        currentMarker = googleMap.addMarker(options);

        CameraPosition cameraPosition = new CameraPosition.Builder()
                .target(latlng)
                .zoom(googleMap.getCameraPosition().zoom)
                .build();

        googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the tracker that was created in onCreate whenever the screen pauses.
        locationTracker.stopUsingTracker();
    }
}
