/*
 * Launches the app into MainActivity's map section with fine location granted and every location
 * provider's last fix set to one fixed point, then taps markers on the fragment's GoogleMap to
 * check info windows, the screens they open and the error paths. openMap stores the MapFragment in
 * the map field and waits for the markers, and tap, marker and find look markers up by title on
 * that map, so every test calls openMap before using them. Failures come either from the backend's
 * failNext or from stopping the backend outright.
 */
package com.dalteria.atam.mainFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.dalteria.atam.R;
import com.dalteria.atam.activity.GenericWebViewActivity;
import com.dalteria.atam.activity.MainActivity;
import com.dalteria.atam.activity.PoleDetailActivity;
import com.dalteria.atam.apiCommunication.ApiService;
import com.dalteria.atam.apiCommunication.ServiceGenerator;
import com.dalteria.atam.app.AtamApplication;
import com.dalteria.atam.dao.Parking;
import com.dalteria.atam.dao.Pole;
import com.dalteria.atam.host.AppHost;
import com.dalteria.atam.model.Transport;
import com.dalteria.atam.utils.SharedPreference;
import com.google.android.gms.maps.model.Marker;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import backend.BackendServer;

/**
 * The stops map (job 3) as the app shows it: launched from the launcher, against the backend
 * stand-in, with the user standing in Piazza Italia.
 */
@RunWith(RobolectricTestRunner.class)
public class MapFragmentTest {

    private BackendServer backend;
    private Context app;
    /**
     * Set by openMap; the marker helpers read its googleMap.
     */
    private MapFragment map;

    @Before
    public void setUp() {
        backend = AppHost.startBackend();
        app = RuntimeEnvironment.getApplication();
        // Without this permission the fragment could not read the location set below.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // Every provider gets the same fix with the current time, so whichever provider the app
        // reads returns that point.
        for (String provider : locationManager.getAllProviders()) {
            Location location = new Location(provider);
            location.setLatitude(38.108961);
            location.setLongitude(15.644074);
            location.setTime(System.currentTimeMillis());
            shadowOf(locationManager).setLastKnownLocation(provider, location);
        }
    }

    @After
    public void tearDown() {
        // failedCallsShowTheirErrors stops the backend itself and clears the field, so it is
        // stopped here only when still set.
        if (backend != null) backend.stop();
    }

    @Test
    public void aTapOnAStopShowsItsLinesAndItsInfoWindowOpensItsTransits() throws Exception {
        openMap();
        Marker stop = tap("Piazza Italia");
        String window = AppHost.texts(stop.getInfoWindowView());
        // The info window carries the stop's number line and, below, the lines serving it ("1 8").
        assertTrue(window, window.contains("Fermata 103\n"));
        assertTrue(window, window.contains("1 8\n"));

        // What the stand-in answers now (line 1 runs round the clock).
        List<Transport> due = new ArrayList<>();
        // Asks the next-transit endpoint directly through the app's own Retrofit service and keeps
        // the transits due within 60, the set the detail list is compared with.
        for (Transport transport : ServiceGenerator.createService(ApiService.class)
                .getTransports("atam/pole/4000103/next-transit").execute().body().getData()) {
            if (transport.getLeftTime() < 60) due.add(transport);
        }
        // Guarantees due.get(0) below exists.
        assertFalse(due.isEmpty());

        // Runs the info window click listener as a tap on the window would.
        map.googleMap.performInfoWindowClick(stop);
        Intent next = AppHost.waitForActivity(PoleDetailActivity.class);
        Activity detail = AppHost.start(next);
        // A detail row names its run as "start terminal - terminal"; waiting for the first one
        // means the list has arrived.
        String terminus = due.get(0).getStartTerminal() + " - " + due.get(0).getTerminal();
        AppHost.waitUntil("the transits listed", () -> AppHost.screenText(detail).contains(terminus));
        String screen = AppHost.screenText(detail);
        assertTrue(screen, screen.startsWith("Piazza Italia\n") && screen.contains("Fermata 103\n"));
        // The detail list shows exactly as many rows as transits due within 60.
        assertEquals(due.size(), ((RecyclerView) detail.findViewById(R.id.transport_list)).getAdapter().getItemCount());
    }

    @Test
    public void aStopWithoutLinesShowsItsNumberAndNoRides() {
        // A stop the stand-in serves no line at.
        AtamApplication.getDaoSession().getPoleDao().insert(new Pole(999L, 4000999L, "Via Marina", 38.1085, 15.6445));
        // The extra stop is inserted before openMap, so it is drawn along with the rest.
        openMap();
        Marker stop = tap("Via Marina");
        String window = AppHost.texts(stop.getInfoWindowView());
        assertTrue(window, window.contains("Fermata 999\n"));
        // A stop with no lines must not print the word "null" where its lines would go.
        assertTrue(window, !window.contains("null"));

        map.googleMap.performInfoWindowClick(stop);
        // With no rides to list, the window click ends in a dialog carrying the no_rides text
        // instead of the detail screen.
        AppHost.waitUntil("the no-rides dialog", () -> AppHost.dialog() != null
                && AppHost.screenText(map.getActivity()).contains(app.getString(R.string.no_rides)));
    }

    @Test
    public void failedCallsShowTheirErrors() {
        openMap();
        // Only the next call to the lines endpoint fails, with 412 and a message; the marker tap
        // below makes that call.
        backend.failNext("atam/pole/4000103/lines", 412, "Servizio orari sospeso");
        map.googleMap.performMarkerClick(marker("Piazza Italia"));
        // The server's own message, not a generic text, must reach the dialog.
        AppHost.waitUntil("the server's message", () -> AppHost.dialog() != null
                && AppHost.screenText(map.getActivity()).contains("Servizio orari sospeso"));
        // Dismissed so the dialog check at the end only sees what the second failure shows.
        AppHost.dialog().dismiss();

        // With the backend down the call fails to connect at all; that case shows the generic
        // error toast and no dialog.
        backend.stop();
        backend = null;
        map.googleMap.performInfoWindowClick(marker("Piazza Italia"));
        AppHost.waitUntil("the error toast", () -> app.getString(R.string.error).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(AppHost.dialog() == null);
    }

    @Test
    public void aTransitErrorAnsweredAfterTheMapIsLeftIsDropped() {
        openMap();
        MainActivity main = (MainActivity) map.getActivity();
        RecyclerView drawer = main.findViewById(R.id.drawer_list);
        AppHost.waitUntil("the drawer rows", () -> drawer.getChildCount() == 7);
        // Only the next next-transit call answers 500.
        backend.failNext("atam/pole/4000103/next-transit", 500, "Errore");
        map.googleMap.performInfoWindowClick(marker("Piazza Italia"));
        // Child 6 is taken as the info row; the drawer is left while the transit call is still
        // pending.
        drawer.getChildAt(6).performClick(); // the info section
        main.getSupportFragmentManager().executePendingTransactions();
        AppHost.settle(1000);
        // After the late error has had a second to arrive, the info section is still shown, so the
        // error was dropped rather than acted on.
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.main_container) instanceof InfoFragment);
    }

    @Test
    public void theStopsShowWhenOnlyAProviderBeforeTheLastHasAFix() {
        // The fused provider, listed first, has the fix; the best (gps) and the last (network) have none.
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // Registers a fused provider with low power and fine accuracy, gives it the gps fix, then
        // clears the gps and network fixes.
        shadowOf(locationManager).setProviderProperties("fused", new ShadowLocationManager.ProviderProperties(false, false, false, false, false, false, false, Criteria.POWER_LOW, Criteria.ACCURACY_FINE));
        shadowOf(locationManager).setLastKnownLocation("fused", locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER));
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
        shadowOf(locationManager).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, null);
        openMap();
        map.getView().findViewById(R.id.fab).performClick();
        // No toast after the locate button means a position was found from the fused fix alone.
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theCarSharingMarkerOpensTheCarSharingPage() {
        openMap();
        Marker office = tap("ATAM Spa");
        // The office marker's window carries its own text, not a stop's.
        assertTrue(AppHost.texts(office.getInfoWindowView()).contains("Terminal Bus"));

        // find compares titles exactly and by case, so the upper-case title picks the car-sharing
        // marker and not the stop.
        Marker carSharing = tap("PIAZZA ITALIA");
        assertTrue(AppHost.texts(carSharing.getInfoWindowView()).contains(app.getString(R.string.go_to_carsharing)));
        map.googleMap.performInfoWindowClick(carSharing);
        Intent page = AppHost.waitForActivity(GenericWebViewActivity.class);
        // The car-sharing marker opens the web page at the server's carsharing path.
        assertEquals(app.getString(R.string.server_url) + "carsharing", page.getStringExtra("com.posytron.atam.webview.url"));
    }

    @Test
    public void theParkingButtonRoutesByLoginAndActiveParking() {
        openMap();
        Activity main = map.getActivity();
        main.findViewById(R.id.go_to_parking).performClick();
        // Signed out, the button reopens MainActivity asking for the parking menu, where the
        // sign-in form is.
        Intent signedOut = AppHost.nextStartedIntent();
        assertEquals(MainActivity.class.getName(), signedOut.getComponent().getClassName());
        assertTrue(signedOut.getBooleanExtra("com.posytron.atam.to.parking_menu", false));

        // A stored token and profile make the user count as signed in, and the button then asks
        // MainActivity for a new parking, marked as coming from the map.
        SharedPreference.addToSharedPreferencesByKey("USER_ACCESSTOKEN", "token");
        SharedPreference.addToSharedPreferencesByKey("USER_PROFILE", "{\"id\":1,\"firstname\":\"Mario\"}");
        main.findViewById(R.id.go_to_parking).performClick();
        Intent newParking = AppHost.nextStartedIntent();
        assertEquals(MainActivity.class.getName(), newParking.getComponent().getClassName());
        assertTrue(newParking.getBooleanExtra("com.posytron.atam.to.parking", false));
        assertTrue(newParking.getBooleanExtra("com.posytron.atam.from.map", false));

        // With an active parking stored, the button opens that parking's detail by its id, 7.
        Parking parking = new Parking();
        parking.setId(7L);
        parking.setStatus("active");
        AtamApplication.getDaoSession().getParkingDao().insert(parking);
        main.findViewById(R.id.go_to_parking).performClick();
        Intent detail = AppHost.nextStartedIntent();
        assertTrue(detail.getComponent().getClassName().endsWith("ParkingDetailActivity"));
        assertEquals(7L, detail.getLongExtra("com.posytron.atam.parking_id", 0));
    }

    /** From the launcher to MainActivity's map, until the stops near the user are drawn. */
    private void openMap() {
        AppHost.launch();
        // Takes the MainActivity Intent the launch produces and starts it.
        MainActivity main = AppHost.start(AppHost.waitForActivity(MainActivity.class));
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof MapFragment) map = (MapFragment) fragment;
        }
        assertNotNull(map);
        // Both conditions are needed: googleMap arrives asynchronously, and the stop markers only
        // after the stops near the user are fetched.
        AppHost.waitUntil("the stops near the user", () -> map.googleMap != null && find("Piazza Italia") != null);
        AppHost.settle(1000); // the clusters' render finishes
        while (AppHost.nextStartedIntent() != null) ;
    }

    /**
     * Taps the marker until its info window shows: as on a device, a re-render of the clusters
     * during the camera move can take the tapped marker away, and the user taps again.
     */
    private Marker tap(String title) {
        // Up to three taps, each given up to 5 s to show the window, so at most about 15 s before
        // the test fails with the title.
        for (int attempt = 0; attempt < 3; attempt++) {
            Marker stop = marker(title);
            map.googleMap.performMarkerClick(stop);
            long end = System.currentTimeMillis() + 5000;
            while (!stop.isInfoWindowShown() && System.currentTimeMillis() < end) AppHost.settle(100);
            if (stop.isInfoWindowShown()) return stop;
        }
        throw new AssertionError("no info window for " + title);
    }

    /**
     * Fails with the title when no marker has it; find returns null instead, which openMap's wait
     * relies on.
     */
    private Marker marker(String title) {
        Marker marker = find(title);
        assertNotNull("no marker " + title, marker);
        return marker;
    }

    private Marker find(String title) {
        for (Marker marker : map.googleMap.getMarkers()) {
            if (title.equals(marker.getTitle())) return marker;
        }
        return null;
    }

}
