/*
 * Robolectric end-to-end test of ParkingDetailActivity against a BackendServer. It signs in,
 * starts a parking through ApiService and opens it from StopHistoryActivity. It then extends the
 * parking with DurationFragment's circular slider, stops it, asks for a receipt and starts a new
 * parking from the stopped one. Each tap starts an activity, which the test takes from
 * AppHost.waitForActivity and starts itself, so the steps only work in this order. Reminders are
 * read from the shadow AlarmManager and stored data from DatabaseManager. The helpers pick an end
 * time in zone B's paid hours, drag the slider with synthetic touch events and find fragments by
 * class.
 */
package com.dalteria.atam.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.dalteria.atam.DatabaseManager.DatabaseManager;
import com.dalteria.atam.R;
import com.dalteria.atam.apiCommunication.ApiService;
import com.dalteria.atam.apiCommunication.ServiceGenerator;
import com.dalteria.atam.dao.NextPaymentPeriod;
import com.dalteria.atam.dao.Parking;
import com.dalteria.atam.host.AppHost;
import com.dalteria.atam.mainFragment.parking.Fragment.DurationFragment;
import com.dalteria.atam.mainFragment.parking.NewParkingFragment;
import com.dalteria.atam.utils.SharedPreference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import backend.BackendServer;

/**
 * The parking detail (job 11) with the reminders it sets and cancels (job 14): a parking of the
 * signed-in user, opened from the history, extended, stopped and invoiced, against the backend
 * stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ParkingDetailActivityTest {

    /**
     * A new backend for each test, stopped in tearDown.
     */
    private BackendServer backend;
    private Context app;
    private AlarmManager alarms;

    @Before
    public void setUp() {
        backend = AppHost.startBackend();
        app = RuntimeEnvironment.getApplication();
        // The same system service the app schedules reminders with; its shadow lists the alarms
        // still set.
        alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void anActiveParkingCountsDownIsExtendedStoppedAndInvoiced() throws Exception {
        ParkingDetailActivity detail = openActiveParking();
        // Read after the detail opens; its end date and estimated cost are the baseline for the
        // later checks.
        Parking parking = DatabaseManager.getActiveParking();
        String screen = AppHost.screenText(detail);
        assertTrue(screen, screen.contains(app.getString(R.string.status_active) + "\n"));
        assertTrue(screen, screen.contains("B\nLungomare\n"));
        // Formatted as the screen formats it, with two decimals and the euro sign; String.format
        // uses the default locale for the decimal separator.
        assertTrue(screen, screen.contains(app.getString(R.string.total_cost_expected) + ": " + String.format("%.2f", parking.getEstimatedCost()) + "€"));
        String left = ((TextView) detail.findViewById(R.id.remaining_time)).getText().toString();
        // A countdown of the form HH:MM:SS, with at least two digits for hours.
        assertTrue(left, left.matches("[0-9]{2}:[0-5][0-9]:[0-5][0-9]"));
        AppHost.settle(1500);
        String later = ((TextView) detail.findViewById(R.id.remaining_time)).getText().toString();
        // Zero-padded, fixed-width strings compare like times, so after 1.5 s the countdown must
        // be strictly smaller: for example 00:24:10 then 00:24:09.
        assertTrue(left + " then " + later, later.compareTo(left) < 0);

        // Extend: the duration page of the active parking, 10 minutes more; the reminders move.
        detail.findViewById(R.id.extension_parking).performClick();
        // The extension reopens MainActivity, where the DurationFragment sits inside
        // NewParkingFragment; both are found by class.
        MainActivity main = AppHost.start(AppHost.waitForActivity(MainActivity.class));
        DurationFragment duration = fragment(fragment(main, NewParkingFragment.class), DurationFragment.class);
        // On an extension the start button carries the extension label instead of the plain start
        // label.
        assertEquals(app.getString(R.string.extension_parking), ((TextView) duration.getView().findViewById(R.id.start_parking)).getText().toString());
        // Less than the 5-minute minimum extension cannot be sent.
        slide(duration, 0, 3);
        assertFalse(duration.getView().findViewById(R.id.start_parking).isEnabled());
        assertEquals(app.getString(R.string.min_duration_extend_parking), ((TextView) duration.getView().findViewById(R.id.min_duration)).getText().toString());
        // Continues from 3 to 10 minutes; slide starts with a press at 3, then moves through 8 to
        // 10.
        slide(duration, 3, 10);
        duration.getView().findViewById(R.id.start_parking).performClick();
        ParkingDetailActivity extended = AppHost.start(AppHost.waitForActivity(ParkingDetailActivity.class));
        // End dates are in seconds, so ten more minutes adds 600.
        long end = parking.getEndDate() + 600;
        assertEquals(end, (long) DatabaseManager.getActiveParking().getEndDate());
        // The to field shows the new end in local HH:mm, so the seconds are turned into
        // milliseconds for Date.
        assertEquals(new SimpleDateFormat("HH:mm").format(new Date(end * 1000)), ((TextView) extended.findViewById(R.id.to)).getText().toString());
        // Extending leaves exactly three reminders scheduled.
        assertEquals(3, shadowOf(alarms).getScheduledAlarms().size());
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            // Each reminder falls within the last ten minutes up to the new end, at most 600000 ms
            // before it.
            assertTrue(alarm.getTriggerAtMs() <= end * 1000 && alarm.getTriggerAtMs() >= end * 1000 - 600000);
        }

        // Stop: the reminders are cancelled and the detail shows the finished parking.
        extended.findViewById(R.id.stop_parking).performClick();
        // Stopping asks for confirmation in a dialog first.
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        ParkingDetailActivity stopped = AppHost.start(AppHost.waitForActivity(ParkingDetailActivity.class));
        // After the stop, no reminder alarm is left.
        assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());
        assertEquals(View.VISIBLE, stopped.findViewById(R.id.newParkingContainer).getVisibility());
        assertTrue(AppHost.screenText(stopped).contains(app.getString(R.string.status_terminated) + "\n"));

        stopped.findViewById(R.id.request_receipt).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        // The answer arrives asynchronously and shows in a dialog, so the test polls the screen
        // text for the parking's id.
        AppHost.waitUntil("the server's answer", () -> AppHost.screenText(stopped).contains("La ricevuta della sosta n. " + parking.getId()));
        // Dismissed so that the next taps reach the detail screen instead of the dialog.
        AppHost.dialog().dismiss();

        // A new parking from the finished one opens the duration page on its zone and vehicle.
        stopped.findViewById(R.id.new_parking).performClick();
        Intent again = AppHost.waitForActivity(MainActivity.class);
        // The extra tells MainActivity to open parking page 2.
        assertEquals(2, again.getIntExtra("com.posytron.atam.to.parking_page", 0));
        DurationFragment next = fragment(fragment(AppHost.start(again), NewParkingFragment.class), DurationFragment.class);
        String page = AppHost.texts(next.getView());
        // The zone, street, address and vehicle are carried over from the finished parking.
        assertTrue(page, page.contains("B\nLungomare\nVia Marina 12\nGolf\n"));
        // A new parking shows the plain start label, not the extension label.
        assertEquals(app.getString(R.string.lbl_start_parking), ((TextView) next.getView().findViewById(R.id.start_parking)).getText().toString());
    }

    /**
     * From the start: the signed-in user (token and profile stored as the sign-in does) has a
     * parking of the Golf in zone B, 20 paid minutes long, which the history lists.
     */
    private ParkingDetailActivity openActiveParking() throws Exception {
        // The app is launched and its MainActivity awaited before anything else, so the steps
        // below follow the app's normal start.
        AppHost.launch();
        AppHost.waitForActivity(MainActivity.class);
        ApiService api = ServiceGenerator.createService(ApiService.class);
        AppHost.signIn();
        SharedPreference.setCurrentBalance("12.50");
        // The end in Unix seconds: now plus the minutes that minutesToPaidTime returns, so the
        // parking covers 20 paid minutes.
        long end = System.currentTimeMillis() / 1000 + TimeUnit.MINUTES.toSeconds(minutesToPaidTime(20));
        // execute() runs the call synchronously, so the parking exists on the backend before the
        // history opens.
        api.startParking(2, end, 2, "Via Marina 12", 38.12, 15.6494, false).execute();

        StopHistoryActivity history = AppHost.start(new Intent(app, StopHistoryActivity.class));
        RecyclerView list = history.findViewById(R.id.recycler);
                // The history must show exactly one row: the parking just started.
                AppHost.waitUntil("the parking listed", () -> list.getAdapter() != null && list.getChildCount() == 1);
        list.getChildAt(0).performClick();
        return AppHost.start(AppHost.waitForActivity(ParkingDetailActivity.class));
    }

    /** Minutes from now to an end that many paid minutes into zone B's next paid period. */
    private static int minutesToPaidTime(int paid) {
        // Period start and end dates are in seconds and are converted to milliseconds before being
        // compared with now.
        long now = System.currentTimeMillis();
        for (NextPaymentPeriod period : DatabaseManager.getZoneByCode("B").getNextPaymentPeriods()) {
            // Paid time can begin no earlier than now, so a period already running counts from
            // now.
            long start = Math.max(now, TimeUnit.SECONDS.toMillis(period.getStartDate()));
            // The first period with a positive rate that leaves more than paid + 15 minutes after
            // that start is chosen. For example, with now 08:50, a period from 09:00 to 12:00 and
            // paid 20, the start is 09:00 and 180 > 35 minutes.
            if (period.getCostPerMinute() > 0 && TimeUnit.SECONDS.toMillis(period.getEndDate()) - start > TimeUnit.MINUTES.toMillis(paid + 15)) {
                // The wait until the paid start plus the paid minutes plus one; in the example 10
                // + 20 + 1 = 31.
                return (int) TimeUnit.MILLISECONDS.toMinutes(start - now) + paid + 1;
            }
        }
        // Without such a period the test fails instead of starting an unpaid parking.
        throw new AssertionError("no paid period in zone B");
    }

    /**
     * Drags the slider's thumb clockwise, five minutes a step, from the end at from minutes after
     * the start to the end at to (the thumb starts at the top).
     */
    private static void slide(DurationFragment duration, int from, int to) {
        View slider = duration.getView().findViewById(R.id.circularSlider);
        // Drawing once into a throwaway bitmap of at least 1×1 lets any state the slider sets up
        // while drawing exist before the touches. createBitmap rejects a size of zero, hence the
        // Math.max.
        slider.draw(new Canvas(Bitmap.createBitmap(Math.max(slider.getWidth(), 1), Math.max(slider.getHeight(), 1), Bitmap.Config.ARGB_8888)));
        // Touches land on a circle 50 px inside the smaller half-size, around the view's centre.
        float cx = slider.getWidth() / 2f, cy = slider.getHeight() / 2f, r = Math.min(cx, cy) - 50;
        long t = SystemClock.uptimeMillis();
        // m steps by 5 and is capped at to, so the last step lands exactly on to: from 3 to 10
        // visits 3, 8 and 10.
        for (int m = from; ; m = Math.min(m + 5, to)) {
            // Measured from the positive x axis, starting at the top (π/2) and turning clockwise
            // 6° a minute. The half minute puts the touch inside the minute instead of on its
            // edge, except at 0, which is exactly the top. For m = 10: π/2 − 2π·10.5/60 ≈ 0.471
            // rad.
            double angle = Math.PI / 2 - 2 * Math.PI * (m == 0 ? 0 : m % 60 + 0.5) / 60;
            // The first event presses and the others move. y is subtracted because screen y grows
            // downward.
            slider.dispatchTouchEvent(MotionEvent.obtain(t, t, m == from ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE,
                    (float) (cx + r * Math.cos(angle)), (float) (cy - r * Math.sin(angle)), 0));
            if (m == to) break;
        }
        // Releases the gesture at the centre after the last move.
        slider.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, cx, cy, 0));
    }

    @SuppressWarnings("unchecked")
    private static <T extends Fragment> T fragment(Object host, Class<T> type) {
        // A MainActivity is searched through its own fragment manager, and any other host through
        // its child fragment manager; the first fragment of the class is returned.
        for (Fragment fragment : host instanceof MainActivity ? ((MainActivity) host).getSupportFragmentManager().getFragments()
                : ((Fragment) host).getChildFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) return (T) fragment;
        }
        // Fails the test when no fragment of that class is attached.
        throw new AssertionError("no " + type.getSimpleName());
    }

}
