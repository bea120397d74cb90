/*
 * Start-up tests against a BackendServer: a launch stores the server's poles, zones, a preference
 * and categories, then hands on to MainActivity, whose drawer switches sections. Other tests cover
 * the background flag driven by the process lifecycle, a refused start-up check and the offline
 * dialog's retry. waitForMain and dialogMessage are shared helpers that poll AppHost for the next
 * started intent and for the dialog now shown.
 */
package com.dalteria.atam.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ProcessLifecycleOwnerInitializer;
import androidx.recyclerview.widget.RecyclerView;

import com.dalteria.atam.R;
import com.dalteria.atam.app.AtamApplication;
import com.dalteria.atam.dao.Zone;
import com.dalteria.atam.host.AppHost;
import com.dalteria.atam.mainFragment.InfoFragment;
import com.dalteria.atam.mainFragment.MapFragment;
import com.dalteria.atam.utils.NotificationUtils;
import com.dalteria.atam.utils.SharedPreference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class StartUpTest {

    /**
     * Recreated for every test and stopped after it.
     */
    private BackendServer backend;

    @Before
    public void setUp() {
        backend = AppHost.startBackend();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /**
     * Polls until some activity is started, then fails unless it is MainActivity; the intent is
     * returned so a test can start the activity itself.
     */
    private static Intent waitForMain() {
        // An array because the lambda cannot assign a local variable.
        final Intent[] next = new Intent[1];
        AppHost.waitUntil("the app starts MainActivity", () -> (next[0] = AppHost.nextStartedIntent()) != null);
        assertEquals(MainActivity.class.getName(), next[0].getComponent().getClassName());
        return next[0];
    }

    private static String dialogMessage() {
        AlertDialog dialog = (AlertDialog) AppHost.dialog();
        // Returns null while no dialog is shown, which lets it serve directly as a wait condition.
        return dialog == null ? null : ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void startUpStoresTheServersDataAndOpensTheMapThenTheDrawerSwitchesSection() {
        AppHost.launch();
        // Awaited first so the storage checks below run after start-up has finished.
        Intent main = waitForMain();

        assertTrue(AtamApplication.getDaoSession().getPoleDao().count() > 0);
        List<Zone> zones = AtamApplication.getDaoSession().getZoneDao().loadAll();
        assertFalse(zones.isEmpty());
        assertFalse(zones.get(0).getPoints().isEmpty());
        assertFalse(zones.get(0).getNextPaymentPeriods().isEmpty());
        // The preference is read back as text, so the expected value is the string "10".
        assertEquals("10", SharedPreference.readFromSharedPreferencesByKey("MIN_DURATION_NEW_PARKING"));
        assertTrue(AtamApplication.getDaoSession().getCategoryDao().count() > 0);
        assertNotNull(NotificationUtils.getTagCategories());

        MainActivity activity = AppHost.start(main);
        assertTrue(section(activity) instanceof MapFragment);

        RecyclerView drawer = activity.findViewById(R.id.drawer_list);
        // If no row title matches, info stays -1 and getChildAt(-1) returns null, so the click
        // fails.
        int info = -1;
        for (int i = 0; i < drawer.getChildCount(); i++) {
            TextView title = drawer.getChildAt(i).findViewById(R.id.title);
            // Compared with the info menu string, so the row is found by its visible title and not
            // by position.
            if (title.getText().toString().equals(activity.getString(R.string.info_menu))) info = i;
        }
        drawer.getChildAt(info).performClick();
        // Gives the section change queued by the click time to run before the container's fragment
        // is read.
        AppHost.settle(200);
        assertTrue(section(activity) instanceof InfoFragment);
        assertEquals(activity.getString(R.string.info_menu),
                ((TextView) activity.findViewById(R.id.main_title)).getText().toString());
    }

    /**
     * The fragment now in main_container, which is the section on show.
     */
    private static Fragment section(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.main_container);
    }

    @Test
    public void theAppKnowsWhenItGoesToTheBackgroundAndComesBack() {
        // the manifest's lifecycle provider, which Android creates at the start and Robolectric only on demand
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class, "com.dalteria.atam.lifecycle-process");
        // setup runs create, start and resume, so the app counts as in the foreground.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        assertFalse(AtamApplication.isInBackground);
        main.pause().stop();
        // ProcessLifecycleOwner dispatches its stop only after a 700 ms delay, so 1000 ms are
        // waited before the flag is read.
        AppHost.settle(1000);
        assertTrue(AtamApplication.isInBackground);
        // Coming back needs no wait, since the start is dispatched at once.
        main.start();
        assertFalse(AtamApplication.isInBackground);
    }

    @Test
    public void aRefusedStartUpCheckShowsTheServersMessage() {
        backend.setStartupCheckFailure("Aggiorna l'app per continuare");
        AppHost.launch();
        AppHost.waitUntil("the 412 dialog", () -> dialogMessage() != null);
        assertEquals("Aggiorna l'app per continuare", dialogMessage());
        // No next intent shows that start-up halts at the dialog instead of going on to
        // MainActivity.
        assertEquals(null, AppHost.nextStartedIntent());
    }

    @Test
    public void offlineShowsTheDialogAndTryAgainGoesOnOnceOnline() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Saved first so the same network can be restored for the retry.
        android.net.NetworkInfo online = connectivity.getActiveNetworkInfo();
        // With no active network the app sees itself as offline at launch.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        Activity splash = AppHost.launch();
        AppHost.settle(100);
        assertEquals(splash.getString(R.string.toast_text_no_internet_connection), dialogMessage());

        // Connectivity is restored before tapping retry, so the retry finds the app online and
        // start-up reaches MainActivity.
        shadowOf(connectivity).setActiveNetworkInfo(online);
        ((AlertDialog) AppHost.dialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitForMain();
    }
}
