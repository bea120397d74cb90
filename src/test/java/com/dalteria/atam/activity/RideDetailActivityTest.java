/*
 * Robolectric tests of the ride detail screen and of row rebinding in the leg and transport
 * adapters. Each test starts a BackendServer in setUp and stops it in tearDown, so every request
 * made by the app, or by the test through ServiceGenerator, reaches that server. The first test
 * follows the real path: app launch, a route request, RouteIndicationActivity, a tap on a leg's
 * next-transit view, then the captured intent started as RideDetailActivity. The second binds
 * adapters directly with no activity, and the third starts the detail from a hand-built bundle
 * while the poles request fails.
 */
package com.dalteria.atam.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.dalteria.atam.R;
import com.dalteria.atam.apiCommunication.ApiService;
import com.dalteria.atam.apiCommunication.ServiceGenerator;
import com.dalteria.atam.dao.Pole;
import com.dalteria.atam.host.AppHost;
import com.dalteria.atam.model.Itinerary;
import com.dalteria.atam.model.Leg;
import com.dalteria.atam.model.Transport;
import com.dalteria.atam.utils.adapters.LegsAdapter;
import com.dalteria.atam.utils.adapters.TransportAdapter;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import backend.BackendServer;

/**
 * The ride detail (job 4): opened from a bus leg of an itinerary, against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class RideDetailActivityTest {

    /**
     * Recreated for every test; tests shape its replies, as failNext does.
     */
    private BackendServer backend;
    private Context app;

    @Before
    public void setUp() {
        backend = AppHost.startBackend();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        // Stopping in @After runs even when a test fails, so no server is carried into the next
        // test.
        backend.stop();
    }

    @Test
    public void aRideOpensFromALegWithItsTransitAndStops() throws Exception {
        // The app's start stores the poles; the planner's itinerary from Stazione Centrale to
        // Archi is the stand-in's, handed on as RoutesFragment does.
        AppHost.launch();
        // The MainActivity intent is only awaited and never started here; reaching it marks the
        // end of the start-up that stores the poles the ride detail needs.
        AppHost.waitUntil("the app opens MainActivity", () -> {
            Intent next = AppHost.nextStartedIntent();
            return next != null && next.getComponent().getClassName().equals(MainActivity.class.getName());
        });
        // The departure time is sent in seconds, for example 1700000000123 ms becomes 1700000000,
        // and only the first itinerary returned is used.
        Itinerary itinerary = ServiceGenerator.createService(ApiService.class)
                .calculateRoute("Stazione", "Archi", "38.1025,15.6375", "38.14,15.66", System.currentTimeMillis() / 1000)
                .execute().body().getItineraries().get(0);
        Intent intent = new Intent(app, RouteIndicationActivity.class);
        // The extra key is matched as an exact string, so it must equal the one the route screen
        // reads.
        intent.putExtra("com.posytron.atam.itinerary", itinerary);
        RouteIndicationActivity route = AppHost.start(intent);

        RecyclerView legs = route.findViewById(R.id.leg_list);
        // Position 1, the second leg, is the one expected to carry a next transit; the wait covers
        // RecyclerView laying out its rows after the activity starts.
        AppHost.waitUntil("the legs", () -> legs.findViewHolderForAdapterPosition(1) != null);
        ((LegsAdapter.ViewHolder) legs.findViewHolderForAdapterPosition(1)).nextTransit.performClick();
        Intent[] ride = new Intent[1];
        // A one-element array lets the lambda hand back the captured intent, since a lambda cannot
        // assign a local variable.
        AppHost.waitUntil("the app opens RideDetailActivity", () -> (ride[0] = AppHost.nextStartedIntent()) != null);
        RideDetailActivity detail = AppHost.start(ride[0]);

        RecyclerView poles = detail.findViewById(R.id.pole_list);
        // More than one child means rows beyond the first are laid out, not just an adapter
        // attached.
        AppHost.waitUntil("the stops of the ride", () -> poles.getAdapter() != null && poles.getChildCount() > 1);
        String screen = AppHost.screenText(detail);
        // The whole screen text is the failure message, so a failed check shows what was actually
        // displayed.
        assertTrue(screen, screen.startsWith("Stazione Centrale\n"));
        assertTrue(screen, screen.contains("Fermata 101\nProssime\n1\nStazione Centrale - Archi\n"));
        assertTrue(screen, screen.contains("#\nCodice\nNome\n1\n101\nStazione Centrale\n2\n102\nPiazza Duomo\n"));
        // The adapter's count is checked rather than the child count, since rows outside the
        // visible area are not children.
        assertEquals(7, poles.getAdapter().getItemCount());
    }

    @Test
    public void aReusedRowKeepsNothingOfItsEarlierLegOrTransit() {
        Gson gson = new Gson();
        FrameLayout parent = new FrameLayout(app);
        // The first leg sets every transit field and the second only mode and line, so binding 0
        // then 1 into one holder shows whether the second bind clears the text and click listener
        // left by the first.
        LegsAdapter legs = new LegsAdapter(app, Arrays.asList(
                gson.fromJson("{mode: 'bus', line: '1', nextTransitTime: 1700000000, routeId: 1, stopId: 4000101}", Leg.class),
                gson.fromJson("{mode: 'bus', line: '2'}", Leg.class)));
        // A plain FrameLayout is enough as parent because bindViewHolder is called directly,
        // without a RecyclerView.
        LegsAdapter.ViewHolder leg = legs.createViewHolder(parent, 0);
        legs.bindViewHolder(leg, 0);
        legs.bindViewHolder(leg, 1);
        assertEquals("", leg.nextTransit.getText().toString());
        assertFalse(leg.nextTransit.hasOnClickListeners());

        // Likewise the first transport has a time left and a position and the second only an
        // arrival time; after rebinding, the bus icon must be invisible and the time text back to
        // dark grey.
        TransportAdapter rides = new TransportAdapter(Arrays.asList(
                gson.fromJson("{line: '1', leftTime: 3, latitude: 38.1, longitude: 15.6}", Transport.class),
                gson.fromJson("{line: '1', arrivalDateTime: '10:30'}", Transport.class)));
        TransportAdapter.ViewHolder ride = rides.createViewHolder(parent, 0);
        rides.bindViewHolder(ride, 0);
        rides.bindViewHolder(ride, 1);
        assertEquals(View.INVISIBLE, ride.bus.getVisibility());
        assertEquals(app.getColor(R.color.dark_grey), ride.timeLeft.getCurrentTextColor());
    }

    @Test
    public void withoutATransitOrTheStopsTheScreenSaysSo() {
        // Set before the activity starts, so the screen's first poles request meets the 500.
        backend.failNext("atam/route/1/poles", 500, "Errore");
        Bundle bundle = new Bundle();
        bundle.putLong("com.posytron.atam.to.report", 1L);
        bundle.putSerializable("POLE", new Pole(101L, 4000101L, "Stazione Centrale", 38.1025, 15.6375));
        bundle.putString("com.posytron.atam.tab.ride", app.getString(R.string.next));
        RideDetailActivity detail = AppHost.start(new Intent(app, RideDetailActivity.class).putExtras(bundle));

        // The error toast proves the failure reached the screen; then the no-ride view must show
        // and the pole list must have no adapter at all.
        AppHost.waitUntil("the error toast", () -> app.getString(R.string.error).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.no_ride).getVisibility());
        assertEquals(null, ((RecyclerView) detail.findViewById(R.id.pole_list)).getAdapter());
    }
}
