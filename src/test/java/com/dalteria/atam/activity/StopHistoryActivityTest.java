/*
 * Tests the parking history: the signed-in user starts two parkings through the API on a
 * BackendServer and ends the first. The history must list them newest first with vehicle and
 * status, and tapping the older row must open ParkingDetailActivity for that parking's id.
 */
package com.dalteria.atam.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.dalteria.atam.R;
import com.dalteria.atam.apiCommunication.ApiService;
import com.dalteria.atam.apiCommunication.ServiceGenerator;
import com.dalteria.atam.dao.Parking;
import com.dalteria.atam.host.AppHost;
import com.dalteria.atam.utils.SharedPreference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.BackendServer;

/**
 * The parking history (job 12) of the signed-in user, against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class StopHistoryActivityTest {

    private BackendServer backend;
    private Context app;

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
    public void theHistoryListsTheParkingsNewestFirstAndARowOpensItsDetail() throws Exception {
        // The signed-in user (token and profile stored as the sign-in does) parked twice.
        ApiService api = ServiceGenerator.createService(ApiService.class);
        // Signs in before the API calls, so the parkings below belong to this user.
        AppHost.signIn();
        // The end time is in seconds, 1800 s (30 minutes) from now.
        long end = System.currentTimeMillis() / 1000 + 1800;
        Parking first = api.startParking(2, end, 2, "Via Marina 12", 38.12, 15.6494, false).execute().body().getData();
        // The terminate call takes a path built from the new parking's id, for example
        // "api/v2/parking/5/terminate".
        api.terminateParking("api/v2/parking/" + first.getId() + "/terminate").execute();
        // Waits over one second so the second parking starts in a later second than the first,
        // making the newest-first order unambiguous.
        AppHost.settle(1100);
        Parking second = api.startParking(1, end, 1, "Corso Garibaldi 1", 38.109, 15.644, false).execute().body().getData();

        StopHistoryActivity history = AppHost.start(new Intent(app, StopHistoryActivity.class));
        RecyclerView list = history.findViewById(R.id.recycler);
        // Exactly two rows must be listed, one per parking started above.
        AppHost.waitUntil("the parkings listed", () -> list.getAdapter() != null && list.getChildCount() == 2);
        String newest = AppHost.texts(list.getChildAt(0));
        assertTrue(newest, newest.startsWith("Corso Garibaldi 1\n"));
        assertTrue(newest, newest.contains("AB123CD | Panda\n"));
        // The newer parking was never ended, so its row ends with the active status; the older,
        // ended one ends with terminated.
        assertTrue(newest, newest.endsWith(app.getString(R.string.status_active) + "\n"));
        String older = AppHost.texts(list.getChildAt(1));
        assertTrue(older, older.startsWith("Via Marina 12\n"));
        assertTrue(older, older.endsWith(app.getString(R.string.status_terminated) + "\n"));

        list.getChildAt(1).performClick();
        Intent[] next = new Intent[1];
        AppHost.waitUntil("the detail", () -> (next[0] = AppHost.nextStartedIntent()) != null);
        assertEquals(ParkingDetailActivity.class.getName(), next[0].getComponent().getClassName());
        // The default 0 means a missing id extra fails the check instead of throwing.
        assertEquals((long) first.getId(), next[0].getLongExtra("com.posytron.atam.parking_id", 0));
        ParkingDetailActivity detail = AppHost.start(next[0]);
        assertTrue(AppHost.screenText(detail).contains("Via Marina 12\nGolf\n"));
    }
}
