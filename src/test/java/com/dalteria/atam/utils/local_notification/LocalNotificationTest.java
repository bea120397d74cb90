/*
 * Runs one real parking through three reminders in a row, against a backend started fresh for each
 * test. The test signs in and starts a parking through the API, then waits until the history
 * screen has stored it. It hands each reminder to fire, which schedules the reminder through
 * LocalNotification and fires the resulting alarm by hand. The process list given to the shadowed
 * ActivityManager decides whether the app counts as in front, and the test changes it between
 * cases.
 */
package com.dalteria.atam.utils.local_notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.dalteria.atam.DatabaseManager.DatabaseManager;
import com.dalteria.atam.activity.LocalNotificationReceiveActivity;
import com.dalteria.atam.activity.ParkingDetailActivity;
import com.dalteria.atam.activity.StopHistoryActivity;
import com.dalteria.atam.apiCommunication.ApiService;
import com.dalteria.atam.apiCommunication.ServiceGenerator;
import com.dalteria.atam.dao.Parking;
import com.dalteria.atam.host.AppHost;
import com.dalteria.atam.model.ScheduleNotification;
import com.dalteria.atam.utils.SharedPreference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Collections;

import backend.BackendServer;

/**
 * Parking reminders (job 14): an alarm set through LocalNotification reaches AlarmReceiver, which
 * shows the message in front of the app, or posts a notification that opens the parking when the
 * app is in the background.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalNotificationTest {

    /**
     * Created in setUp and stopped in tearDown, so each test sees the server's state as its
     * constructor loaded it, with no sessions left from earlier tests.
     */
    private BackendServer backend;
    private Context app;
    private AlarmManager alarms;

    @Before
    public void setUp() {
        backend = AppHost.startBackend();
        app = RuntimeEnvironment.getApplication();
        alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void aReminderShowsInFrontOfTheAppOrAsANotificationOfTheParking() throws Exception {
        // The signed-in user's active parking, stored by the history screen.
        ApiService api = ServiceGenerator.createService(ApiService.class);
        AppHost.signIn();
        // In epoch seconds, 30 minutes ahead, so the reminders set 10, 2 and 1 minutes before the
        // end all fall after now.
        long end = System.currentTimeMillis() / 1000 + 1800;
        api.startParking(2, end, 2, "Via Marina 12", 38.12, 15.6494, false).execute();
        AppHost.start(new Intent(app, StopHistoryActivity.class));
        AppHost.waitUntil("the parking stored", () -> DatabaseManager.getActiveParking() != null);
        Parking parking = DatabaseManager.getActiveParking();

        // In front: the message in LocalNotificationReceiveActivity's dialog.
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), 1, new String[]{app.getPackageName()});
        // From here on, the activity manager reports one process for the app's own package, and
        // that process is marked foreground.
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(process));
        // This reminder is due ten minutes before the end; the three reminders use different ids
        // derived from the parking's id.
        fire(new ScheduleNotification(parking.getId() + 10, end - 600, "Mancano 10 minuti", "parking"));
        // In front, the reminder shows up as a started activity, not as a posted notification.
        Intent shown = AppHost.nextStartedIntent();
        assertEquals(LocalNotificationReceiveActivity.class.getName(), shown.getComponent().getClassName());
        // The activity is started by hand from the captured intent so that the dialog's text can
        // be read.
        LocalNotificationReceiveActivity front = AppHost.start(shown);
        assertTrue(AppHost.screenText(front).contains("Mancano 10 minuti"));

        // In the background: a notification whose tap opens the parking's detail.
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        // Only the importance field of the process object above changes; setProcesses is not
        // called again.
        fire(new ScheduleNotification(parking.getId() + 2, end - 120, "Mancano 2 minuti", "parking"));
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The test polls rather than checking at once, and reads index 0 below only after the list
        // is non-empty.
        AppHost.waitUntil("the notification", () -> !shadowOf(notifications).getAllNotifications().isEmpty());
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("Mancano 2 minuti", shadowOf(notification).getContentText().toString());
        Intent[] opened = shadowOf(notification.contentIntent).getSavedIntents();
        // Only the last saved intent is checked, so any intents placed before it in the pending
        // intent do not affect the result.
        assertEquals(ParkingDetailActivity.class.getName(), opened[opened.length - 1].getComponent().getClassName());
        // Because the default is 0, a missing extra fails the check unless the parking id is
        // itself 0.
        assertEquals((long) parking.getId(), opened[opened.length - 1].getLongExtra("com.posytron.atam.parking_id", 0));

        // When the parking's detail cannot be fetched, the reminder is posted all the same.
        backend.failNext("api/v2/parking/" + parking.getId() + "/detail", 500, "Errore");
        fire(new ScheduleNotification(parking.getId() + 1, end - 60, "Manca 1 minuto", "parking"));
        // The wait reads the first listed notification, which held the two-minute message before,
        // until its text becomes the new one.
        AppHost.waitUntil("the notification without the detail", () -> "Manca 1 minuto".equals(
                shadowOf(shadowOf(notifications).getAllNotifications().get(0)).getContentText().toString()));
    }

    /** Schedules the reminder as the parking screens do and lets its alarm go off. */
    private void fire(ScheduleNotification reminder) {
        LocalNotification.scheduledNotification(app, Collections.singletonList(reminder));
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).peekNextScheduledAlarm();
        assertNotNull(alarm);
        // The trigger time in milliseconds must equal the reminder's date times 1000, which shows
        // dates are epoch seconds; a date of 1200 must give a trigger at 1200000 ms.
        assertEquals(reminder.getDate() * 1000, alarm.getTriggerAtMs());
        // The alarm's pending intent is delivered now instead of at its trigger time.
        shadowOf(alarms).fireAlarm(alarm);
        AppHost.settle(100);
    }
}
