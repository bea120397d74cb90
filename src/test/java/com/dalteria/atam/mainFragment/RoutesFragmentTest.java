/*
 * Drives RoutesFragment, opened from MainActivity's drawer, through place choice, the date and
 * time pickers, itinerary cards, favourite routes and an itinerary's detail, checked against the
 * answers the local backend gives. Screens started from the planner are started by hand with
 * AppHost.start, and their results are handed back with receiveResult, innermost first.
 * openPlanner fills the main, routes and map fields that the other helpers read, so each test
 * calls it first. Location is set only by tests calling standInPiazzaItalia; the others run with
 * no position.
 */
package com.dalteria.atam.mainFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.dalteria.atam.R;
import com.dalteria.atam.activity.FavouriteRoutesActivity;
import com.dalteria.atam.activity.MainActivity;
import com.dalteria.atam.activity.RouteIndicationActivity;
import com.dalteria.atam.activity.SearchInMapActivity;
import com.dalteria.atam.activity.SearchPlacesActivity;
import com.dalteria.atam.apiCommunication.ApiService;
import com.dalteria.atam.apiCommunication.ServiceGenerator;
import com.dalteria.atam.host.AppHost;
import com.dalteria.atam.model.Itinerary;
import com.dalteria.atam.model.Leg;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import backend.BackendServer;

/**
 * The route planner (jobs 5, 6 and 7) in MainActivity's route section, against the backend
 * stand-in: places through SearchPlacesActivity, a time through the picker, the stand-in's
 * itineraries, favourite routes and an itinerary's legs.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RoutesFragmentTest.PlatformFilter.class)
public class RoutesFragmentTest {

    /**
     * Full place names as they appear in the fields and screens once a suggestion is chosen.
     */
    private static final String MUSEO = "Museo Archeologico Nazionale di Reggio Calabria";
    private static final String UNIVERSITA = "Università Mediterranea di Reggio Calabria";

    private BackendServer backend;
    private Context app;
    private MainActivity main;
    private RoutesFragment routes;
    /**
     * The GoogleMap inside RoutesFragment, set by openPlanner.
     */
    private GoogleMap map;

    @Before
    public void setUp() {
        backend = AppHost.startBackend();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void twoPlacesAndATimeShowTheStandInsItineraries() throws Exception {
        standInPiazzaItalia();
        openPlanner(true);
        // With a fix available the start field shows "your position" by default.
        assertEquals(app.getString(R.string.your_position), text(R.id.from));

        chooseBySearch(R.id.to, "museo");
        assertEquals(MUSEO, text(R.id.to));

        // The start is picked on the map near the central station; the geocoder names the point.
        Intent request = click(R.id.from, SearchPlacesActivity.class);
        SearchPlacesActivity search = AppHost.start(request);
        search.findViewById(R.id.choose_from_map).performClick();
        // Choosing from the map opens SearchInMapActivity from the search screen.
        Intent mapRequest = AppHost.waitForActivity(SearchInMapActivity.class);
        SearchInMapActivity pick = AppHost.start(mapRequest);
        GoogleMap pickMap = mapOf((SupportMapFragment) pick.getSupportFragmentManager().findFragmentById(R.id.map));
        Address address = new Address(Locale.ITALY);
        address.setThoroughfare("Piazza Garibaldi");
        address.setLocality("Reggio di Calabria");
        address.setSubAdminArea("Provincia di Reggio Calabria");
        // The activity's private geocoder is read by reflection so its shadow can return the one
        // prepared address for any point.
        Field geocoder = SearchInMapActivity.class.getDeclaredField("geocoder");
        geocoder.setAccessible(true);
        shadowOf((Geocoder) geocoder.get(pick)).setFromLocation(Collections.singletonList(address));
        // The map click is geocoded to that address, and confirming finishes the pick screen.
        pickMap.performMapClick(new LatLng(38.102, 15.638));
        pick.findViewById(R.id.confirm).performClick();
        assertTrue(pick.isFinishing());
        // Results go back by hand, innermost first: the map pick to the search screen, then the
        // search screen to main.
        shadowOf(search).receiveResult(mapRequest, shadowOf(pick).getResultCode(), shadowOf(pick).getResultIntent());
        assertTrue(search.isFinishing());
        shadowOf(main).receiveResult(request, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
        // The start field shows only the street of the picked address.
        assertEquals("Piazza Garibaldi", text(R.id.from));
        waitForCalculation();

        // Tomorrow at 9:00 through the date and time pickers.
        Calendar when = Calendar.getInstance();
        when.add(Calendar.DAY_OF_MONTH, 1);
        when.set(Calendar.HOUR_OF_DAY, 9);
        when.set(Calendar.MINUTE, 0);
        when.set(Calendar.SECOND, 0);
        when.set(Calendar.MILLISECOND, 0);
        routes.getView().findViewById(R.id.when).performClick();
        // Tapping the time field opens the date picker first; its positive button leads on to the
        // time picker.
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(when.get(Calendar.YEAR), when.get(Calendar.MONTH), when.get(Calendar.DAY_OF_MONTH));
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.waitUntil("the time picker", () -> ShadowDialog.getLatestDialog() instanceof TimePickerDialog);
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(9, 0);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The field leaves its "now" text once a time is chosen, and then shows the chosen moment
        // formatted as "EE dd MMM HH:mm".
        AppHost.waitUntil("the time chosen", () -> !text(R.id.when).equals(app.getString(R.string.now)));
        assertEquals(DateFormat.format("EE dd MMM HH:mm", when.getTime()).toString(), text(R.id.when));
        waitForCalculation();

        // The same request is sent directly: names, then "lat,lng" strings such as
        // "38.102,15.638", then the time in seconds, milliseconds divided by 1000.
        List<Itinerary> expected = ServiceGenerator.createService(ApiService.class)
                .calculateRoute("Piazza Garibaldi", MUSEO, 38.102 + "," + 15.638, 38.1135 + "," + 15.6493, when.getTimeInMillis() / 1000)
                .execute().body().getItineraries();
        ViewPager pager = routes.getView().findViewById(R.id.bottom_sheet_viewpager);
        // One pager page per itinerary the server returns.
        assertEquals(expected.size(), pager.getAdapter().getCount());
        String cards = AppHost.texts(pager);
        SimpleDateFormat hhmm = new SimpleDateFormat("HH:mm");
        for (Itinerary itinerary : expected) {
            // Itinerary times are in seconds, so they are multiplied by 1000 before formatting as
            // "HH:mm - HH:mm".
            String span = hhmm.format(itinerary.getStartTime() * 1000L) + " - " + hhmm.format(itinerary.getEndTime() * 1000L);
            assertTrue(cards, cards.contains(itinerary.getDuration() + "\n" + app.getString(R.string.lbl_min) + "\n" + span + "\n"));
        }
        // The planner's map shows two more markers than the first itinerary has legs, for example
        // five for three legs.
        assertEquals(expected.get(0).getLegs().size() + 2, map.getMarkers().size());
    }

    @Test
    public void aStarredRouteIsListedAndChosenFillsThePlanner() {
        standInPiazzaItalia();
        openPlanner(true);
        chooseBySearch(R.id.to, "museo");
        waitForCalculation();
        // The current route is starred before the fields are swapped.
        routes.getView().findViewById(R.id.favorite).performClick();
        // Swapped, the planner holds another route until the favourite is chosen.
        routes.getView().findViewById(R.id.invert).performClick();
        waitForCalculation();
        assertEquals(MUSEO, text(R.id.from));

        Toolbar toolbar = main.findViewById(R.id.toolbar);
        // The favourites item may be added to the toolbar menu later, so the test waits for it.
        AppHost.waitUntil("the favourites entry", () -> toolbar.getMenu().findItem(R.id.favorite) != null);
        toolbar.getMenu().performIdentifierAction(R.id.favorite, 0);
        Intent request = AppHost.waitForActivity(FavouriteRoutesActivity.class);
        FavouriteRoutesActivity favourites = AppHost.start(request);
        RecyclerView list = favourites.findViewById(R.id.recycler);
        AppHost.waitUntil("the favourite routes", () -> list.findViewHolderForAdapterPosition(0) != null);
        assertEquals(1, list.getAdapter().getItemCount());
        String yourPosition = app.getString(R.string.your_position);
        // A row reads "start name, start address - destination name, destination address"; the
        // start has "your position" for both.
        String row = yourPosition + ", " + yourPosition + " - " + MUSEO + ", Piazza Giuseppe De Nava 26, 89123 Reggio Calabria RC";
        assertTrue(AppHost.screenText(favourites), AppHost.screenText(favourites).contains(row + "\n"));

        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertTrue(favourites.isFinishing());
        // The chosen favourite's result goes back to main, restoring start and destination as they
        // were starred.
        shadowOf(main).receiveResult(request, shadowOf(favourites).getResultCode(), shadowOf(favourites).getResultIntent());
        assertEquals(yourPosition, text(R.id.from));
        assertEquals(MUSEO, text(R.id.to));
        waitForCalculation();
        // The restored route is calculated again and yields at least one card.
        assertTrue(((ViewPager) routes.getView().findViewById(R.id.bottom_sheet_viewpager)).getAdapter().getCount() > 0);
    }

    @Test
    public void anItineraryOpensWithItsLegs() {
        standInPiazzaItalia();
        openPlanner(true);
        chooseBySearch(R.id.to, "mediterranea");
        waitForCalculation();
        ViewPager pager = routes.getView().findViewById(R.id.bottom_sheet_viewpager);
        AppHost.waitUntil("the itinerary cards", () -> pager.getChildCount() > 0);
        pager.getChildAt(0).performClick();
        Intent intent = AppHost.waitForActivity(RouteIndicationActivity.class);
        // The detail screen gets the itinerary as a serialized extra; the test keeps it to check
        // the screen against.
        Itinerary itinerary = (Itinerary) intent.getSerializableExtra("com.posytron.atam.itinerary");
        RouteIndicationActivity detail = AppHost.start(intent);

        RecyclerView legs = detail.findViewById(R.id.leg_list);
        AppHost.waitUntil("the legs", () -> legs.findViewHolderForAdapterPosition(0) != null);
        // This itinerary has three legs, one list row each.
        assertEquals(3, legs.getAdapter().getItemCount());
        String screen = AppHost.screenText(detail);
        assertTrue(screen, screen.contains(app.getString(R.string.your_position) + "\n" + UNIVERSITA + "\n"));
        for (Leg leg : itinerary.getLegs()) assertTrue(screen, screen.contains(leg.getStartPlace() + "\n"));
        // Leg 1 is the bus leg, listed with its line and departure time.
        Leg bus = itinerary.getLegs().get(1);
        String departure = new SimpleDateFormat("HH:mm").format(bus.getStartTime() * 1000L);
        assertTrue(screen, screen.contains(bus.getLine() + "\n" + app.getString(R.string.at) + " " + departure + "\n"));
        GoogleMap legMap = mapOf((SupportMapFragment) detail.getSupportFragmentManager().findFragmentById(R.id.map));
        // Three polylines, one per leg, and five markers on the detail map.
        AppHost.waitUntil("the route on the map", () -> legMap.getPolylines().size() == 3);
        assertEquals(5, legMap.getMarkers().size());
    }

    @Test
    public void theScreenClosesWhenTheServiceIsOff() {
        // With the service reported off the planner shows the disabled alert, and confirming it
        // goes back to the map section.
        backend.setGoogleServiceStatus("off");
        openPlanner(false);
        AppHost.waitUntil("the disabled alert", () -> AppHost.dialog() != null
                && AppHost.screenText(main).contains(app.getString(R.string.lbl_functionality_disabled)));
        AppHost.dialog().findViewById(R.id.confirm).performClick();
        AppHost.waitUntil("the map section", () -> section() instanceof MapFragment);
    }

    @Test
    public void withoutAPositionTheStartIsAskedForAndAFailedCalculationShowsTheError() {
        // No location is set in this test, so the start field shows the no-position text.
        openPlanner(false);
        assertEquals(app.getString(R.string.no_position), text(R.id.from));
        chooseBySearch(R.id.to, "mediterranea");
        // With a destination but no start nothing is calculated, so no progress dialog appears.
        assertNull("no calculation without a start", AppHost.dialog());

        // Choosing the start triggers the calculation, and that one call answers 500 with a
        // message.
        backend.failNext("api/v2/route/calculate", 500, "Calcolo non riuscito");
        chooseBySearch(R.id.from, "piazza italia");
        // The server's message comes as a toast, no dialog is left, and the pager gets no adapter.
        AppHost.waitUntil("the error toast", () -> "Calcolo non riuscito".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(AppHost.dialog());
        assertNull(((ViewPager) routes.getView().findViewById(R.id.bottom_sheet_viewpager)).getAdapter());
    }

    @Test
    public void leavingThePlannerBeforeTheRouteComesBackKeepsTheAppUp() {
        standInPiazzaItalia();
        openPlanner(true);
        chooseBySearch(R.id.to, "museo");
        // Back is pressed while the calculation is still pending.
        main.onBackPressed();
        main.getSupportFragmentManager().executePendingTransactions();
        waitForCalculation();
        // The late answer has time to arrive; the map section is still shown, so the answer was
        // dropped.
        AppHost.settle(300);
        assertTrue(section() instanceof MapFragment);
    }

    /** The user stands in Piazza Italia, with the location permission granted. */
    private void standInPiazzaItalia() {
        // Grants location and gives every provider the same fix with the current time, so the
        // planner starts from that point.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        for (String provider : locationManager.getAllProviders()) {
            Location location = new Location(provider);
            location.setLatitude(38.108961);
            location.setLongitude(15.644074);
            location.setTime(System.currentTimeMillis());
            shadowOf(locationManager).setLastKnownLocation(provider, location);
        }
    }

    /** MainActivity from the launcher (or as the splash starts it), then the drawer's route entry. */
    private void openPlanner(boolean fromLaunch) {
        // From the launcher MainActivity is awaited as the launch starts it; otherwise it is
        // started directly with a plain Intent.
        if (fromLaunch) {
            AppHost.launch();
            main = AppHost.start(AppHost.waitForActivity(MainActivity.class));
        } else {
            main = AppHost.start(new Intent(app, MainActivity.class));
        }
        RecyclerView drawer = main.findViewById(R.id.drawer_list);
        AppHost.waitUntil("the drawer", () -> drawer.getChildCount() > 0);
        View entry = null;
        for (int i = 0; i < drawer.getChildCount(); i++) {
            // Picks the drawer row whose text contains the route label; when several match, the
            // last one wins.
            if (AppHost.texts(drawer.getChildAt(i)).contains(app.getString(R.string.calculate_route))) entry = drawer.getChildAt(i);
        }
        assertNotNull(entry);
        entry.performClick();
        // Waits for both the fragment and its view, since the map and fields are read from the
        // view.
        AppHost.waitUntil("the planner", () -> section() instanceof RoutesFragment && section().getView() != null);
        routes = (RoutesFragment) section();
        // The map fragment is a child of RoutesFragment, so it is found through the child fragment
        // manager.
        map = mapOf((SupportMapFragment) routes.getChildFragmentManager().findFragmentById(R.id.map));
    }

    private Fragment section() {
        return main.getSupportFragmentManager().findFragmentById(R.id.main_container);
    }

    /** Opens SearchPlacesActivity from the field, types the query and takes the first suggestion. */
    private void chooseBySearch(int field, String query) {
        // Starts the search screen from the field, waits for the first suggestion, taps it and
        // hands the result back to main.
        Intent request = click(field, SearchPlacesActivity.class);
        SearchPlacesActivity search = AppHost.start(request);
        ((EditText) search.findViewById(R.id.search)).setText(query);
        RecyclerView suggestions = search.findViewById(R.id.places_recycler_view);
        AppHost.waitUntil("the suggestions for " + query, () -> suggestions.findViewHolderForAdapterPosition(0) != null);
        suggestions.findViewHolderForAdapterPosition(0).itemView.performClick();
        AppHost.waitUntil("the place chosen", search::isFinishing);
        shadowOf(main).receiveResult(request, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
    }

    /**
     * Taps a field of the planner and returns the Intent it starts for the given activity.
     */
    private Intent click(int field, Class<? extends Activity> opens) {
        routes.getView().findViewById(field).performClick();
        return AppHost.waitForActivity(opens);
    }

    /** The calculation's progress dialog has come and gone. */
    private void waitForCalculation() {
        // Returns once no dialog is shown; this can also pass before the dialog has appeared.
        AppHost.waitUntil("the calculation", () -> AppHost.dialog() == null);
    }

    private String text(int id) {
        return ((TextView) routes.getView().findViewById(id)).getText().toString();
    }

    /**
     * getMapAsync answers through a callback, so the map is caught in a one-element array and
     * awaited.
     */
    private static GoogleMap mapOf(SupportMapFragment fragment) {
        GoogleMap[] map = new GoogleMap[1];
        fragment.getMapAsync(googleMap -> map[0] = googleMap);
        AppHost.waitUntil("the map", () -> map[0] != null);
        return map[0];
    }


    /**
     * Android runs a Filter's performFiltering on a worker thread and publishes on the main looper;
     * Robolectric's own shadow runs it on the main thread, where the adapter's Tasks.await refuses
     * to block. This shadow leaves Filter's real code in place.
     */
    @Implements(Filter.class)
    public static class PlatformFilter {
    }
}
