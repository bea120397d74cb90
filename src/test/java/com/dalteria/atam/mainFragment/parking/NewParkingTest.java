/*
 * Drives the new-parking flow under Robolectric against a local backend. One test covers the full
 * path from the launcher to a started parking and its extension; the others check the duration
 * page's cost rules, the top-up path and a refused start. The full test walks the three ViewPager
 * pages of NewParkingFragment (vehicle, position on the map, duration), then checks
 * ParkingDetailActivity, the stored Parking and the AlarmManager reminders. The other tests skip
 * the first pages: they seed a zone, its payment periods and a vehicle in the DAO session and fill
 * AddressDataSingleton, then open page 2 directly. Private fields are reached by reflection, and
 * slider input is sent as synthetic touch events.
 */
package com.dalteria.atam.mainFragment.parking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.graphics.ColorUtils;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.dalteria.atam.DatabaseManager.DatabaseManager;
import com.dalteria.atam.R;
import com.dalteria.atam.activity.MainActivity;
import com.dalteria.atam.activity.ParkingDetailActivity;
import com.dalteria.atam.app.AtamApplication;
import com.dalteria.atam.dao.NextPaymentPeriod;
import com.dalteria.atam.dao.Parking;
import com.dalteria.atam.dao.Vehicles;
import com.dalteria.atam.dao.Zone;
import com.dalteria.atam.host.AppHost;
import com.dalteria.atam.mainFragment.parking.Fragment.DurationFragment;
import com.dalteria.atam.mainFragment.parking.Fragment.PositionFragment;
import com.dalteria.atam.utils.GeoCoderManager;
import com.dalteria.atam.utils.SharedPreference;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Scanner;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import backend.BackendServer;

/**
 * The new-parking flow (job 10) and its reminders (job 14), from the app's start against the
 * backend stand-in, and the rules of its duration page.
 */
@RunWith(RobolectricTestRunner.class)
public class NewParkingTest {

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

    /**
     * Native graphics let assertLabelReads actually draw button backgrounds into a bitmap.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aSignedInUserStartsAParkingInAZoneWithItsReminders() throws Exception {
        MainActivity main = signInAndOpenNewParking();
        NewParkingFragment flow = fragment(main, NewParkingFragment.class);
        ViewPager pager = flow.getView().findViewById(R.id.pager);

        // Page 0: the vehicles from the server; the Golf is chosen.
        RecyclerView vehicles = flow.getView().findViewById(R.id.recycler);
        // The vehicle list counts as loaded once the adapter holds three items and all three rows
        // are attached.
        AppHost.waitUntil("the user's vehicles", () -> vehicles.getAdapter().getItemCount() == 3 && vehicles.getChildCount() == 3);
        // Choosing a vehicle moves the pager to page 1 without any other step.
        row(vehicles, "Golf").performClick();
        AppHost.waitUntil("the position page", () -> pager.getCurrentItem() == 1);

        // Page 1: a tap outside every zone, then one in zone B.
        PositionFragment position = fragment(flow, PositionFragment.class);
        // The geocoder is primed before any map tap, so the address lookup returns this line.
        answerAddress(position, "Via Marina 12, Reggio Calabria");
        GoogleMap map = map(position);
        TextView vehicle = position.getView().findViewById(R.id.vehicle_name);
        assertEquals("Golf", vehicle.getText().toString());
        Button goContinue = position.getView().findViewById(R.id.go_continue);
        // The first tap lies outside both zone polygons: continue stays disabled and its label
        // names a free zone. The label's contrast is checked in both states.
        map.performMapClick(new LatLng(38.0760, 15.6530));
        assertFalse(goContinue.isEnabled());
        assertEquals(app.getString(R.string.zone_free), goContinue.getText().toString());
        assertLabelReads(goContinue);
        // The second tap falls inside zone B, which enables continue and fills in the zone code.
        map.performMapClick(new LatLng(38.1200, 15.6494));
        assertTrue(goContinue.isEnabled());
        assertLabelReads(goContinue);
        assertEquals("B", ((TextView) position.getView().findViewById(R.id.zone)).getText().toString());
        goContinue.performClick();
        AppHost.waitUntil("the duration page", () -> pager.getCurrentItem() == 2);

        // Page 2: an end 20 paid minutes on; the cost shown is the one the server charges.
        DurationFragment duration = fragment(flow, DurationFragment.class);
        // Page 2 repeats the zone code and name, the address and the vehicle, in this order.
        String page = AppHost.texts(duration.getView());
        assertTrue(page, page.contains("B\nLungomare\nVia Marina 12, Reggio Calabria\nGolf\n"));
        // minutesToPaidTime places the end 20 minutes into zone B's first paid period that is long
        // enough, so the cost shown is not zero.
        slide(duration, 0, minutesToPaidTime(DatabaseManager.getZoneByCode("B"), 20));
        String cost = ((TextView) duration.getView().findViewById(R.id.expected_cost)).getText().toString();
        assertLabelReads(duration.getView().findViewById(R.id.start_parking));
        duration.getView().findViewById(R.id.start_parking).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        ParkingDetailActivity detail = AppHost.start(AppHost.waitForActivity(ParkingDetailActivity.class));

        // The balance before the start is 12.50, so the refreshed balance must equal 12.50 minus
        // the estimate, with two decimals in US format; for example, 12.50 - 0.40 gives 12.10.
        Parking parking = DatabaseManager.getActiveParking();
        String balance = String.format(Locale.US, "%.2f", 12.50 - parking.getEstimatedCost());
        AppHost.waitUntil("the balance refreshed", () -> SharedPreference.getCurrentBalance().equals(balance));
        // The cost on page 2, parsed back from its #,##0.00 € text, must match the stored estimate
        // within about a cent.
        assertEquals(new DecimalFormat("#,##0.00").parse(cost.replace(" €", "")).doubleValue(), parking.getEstimatedCost(), 0.011);
        String screen = AppHost.screenText(detail);
        assertTrue(screen, screen.contains("B\nLungomare\n"));
        assertTrue(screen, screen.contains("Via Marina 12, Reggio Calabria\nGolf\n"));
        // The three seeded reminders: 10 and 2 minutes before the end, and at the end.
        List<Long> alarms = new ArrayList<>();
        // Trigger times of every scheduled alarm, sorted so they compare with the expected list
        // whatever order they were scheduled in.
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            alarms.add(alarm.getTriggerAtMs());
        }
        Collections.sort(alarms);
        // getEndDate is in seconds; 600000 ms and 120000 ms are 10 and 2 minutes.
        long end = TimeUnit.SECONDS.toMillis(parking.getEndDate());
        assertEquals(Arrays.asList(end - 600000, end - 120000, end), alarms);

        // Extended by 10 minutes, the page left before the answer: the parking and its reminders
        // move, and the page's minute refresh stops.
        detail.findViewById(R.id.extension_parking).performClick();
        // The extension opens MainActivity again with the flow on its duration page.
        MainActivity extension = AppHost.start(AppHost.waitForActivity(MainActivity.class));
        DurationFragment more = fragment(fragment(extension, NewParkingFragment.class), DurationFragment.class);
        slide(more, 0, 10);
        more.getView().findViewById(R.id.start_parking).performClick();
        // The page is left before the answer comes; executing the pending transactions makes sure
        // the fragment is actually removed.
        extension.onBackPressed();
        extension.getSupportFragmentManager().executePendingTransactions();
        // The new end is end + 600000, so the reminders become end (10 minutes before), end +
        // 480000 (2 minutes before) and end + 600000.
        AppHost.waitUntil("the extension stored", () -> TimeUnit.SECONDS.toMillis(DatabaseManager.getActiveParking().getEndDate()) == end + 600000);
        alarms.clear();
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            alarms.add(alarm.getTriggerAtMs());
        }
        Collections.sort(alarms);
        assertEquals(Arrays.asList(end, end + 480000, end + 600000), alarms);
        // timerHandler and updater are private, so reflection reads them; once the page is gone,
        // its Handler must hold no pending updater callback.
        Field timer = DurationFragment.class.getDeclaredField("timerHandler"), updater = DurationFragment.class.getDeclaredField("updater");
        timer.setAccessible(true);
        updater.setAccessible(true);
        assertFalse(((Handler) timer.get(more)).hasCallbacks((Runnable) updater.get(more)));
    }

    /** The label's colour stands out from the button's background as it is drawn on the white page. */
    private static void assertLabelReads(Button button) {
        // The background is painted over a white bitmap of the button's size and the centre pixel
        // is sampled. The white fill keeps that pixel opaque, which ColorUtils.calculateContrast
        // requires of the background.
        Bitmap fill = Bitmap.createBitmap(button.getWidth(), button.getHeight(), Bitmap.Config.ARGB_8888);
        fill.eraseColor(Color.WHITE);
        button.getBackground().setBounds(0, 0, button.getWidth(), button.getHeight());
        button.getBackground().draw(new Canvas(fill));
        int background = fill.getPixel(button.getWidth() / 2, button.getHeight() / 2);
        double contrast = ColorUtils.calculateContrast(button.getCurrentTextColor(), background);
        // A WCAG contrast ratio of at least 3 is the bar for the label against that pixel.
        assertTrue(button.getText() + ": contrast " + contrast, contrast >= 3);
    }

    @Test
    public void theCostFollowsThePaymentPeriodsTheMinimumDurationAndTheFreeMinutes() {
        // A balance of 20.00 keeps the start available and makes the remaining credit 20.00 minus
        // the cost.
        SharedPreference.setCurrentBalance("20.00");
        DurationFragment duration = openDurationPage(0);
        TextView cost = duration.getView().findViewById(R.id.expected_cost);
        TextView minDuration = duration.getView().findViewById(R.id.min_duration);
        // 5 minutes are charged as the 10-minute minimum.
        slide(duration, 0, 5);
        assertEquals("0.20 €", cost.getText().toString());
        assertEquals(View.VISIBLE, minDuration.getVisibility());
        assertTrue(duration.getView().findViewById(R.id.start_parking).isEnabled());
        // Twenty minutes at 0.02 cost 0.40; this is above the minimum, so the note hides.
        slide(duration, 5, 20);
        assertEquals("0.40 €", cost.getText().toString());
        assertEquals(View.GONE, minDuration.getVisibility());
        // 30 minutes at 0.02, 30 free, 30 at 0.05.
        slide(duration, 20, 90);
        assertEquals("2.10 €", cost.getText().toString());
        assertEquals("17.90 €", ((TextView) duration.getView().findViewById(R.id.remaining_credit)).getText().toString());

        // 20 free minutes: nothing to pay while they last, then they cover the first paid minutes.
        duration = openDurationPage(20);
        TextView freeCost = duration.getView().findViewById(R.id.expected_cost);
        TextView freeLeft = duration.getView().findViewById(R.id.remaining_minutes);
        // Fifteen minutes fall within the 20 free ones, so the cost is 0.00 and 5 free minutes are
        // left.
        slide(duration, 0, 15);
        assertEquals("0.00 €", freeCost.getText().toString());
        assertEquals("5 " + app.getString(R.string.mins), freeLeft.getText().toString());
        // At 90 minutes the 20 free minutes cover the first 20 paid at 0.02: 10 × 0.02 + 30 × 0.05
        // = 0.20 + 1.50 = 1.70, with none left.
        slide(duration, 15, 90);
        assertEquals("1.70 €", freeCost.getText().toString());
        assertEquals("0 " + app.getString(R.string.mins), freeLeft.getText().toString());

        // 40 free minutes cover the first 30 paid minutes and 10 of the next period's.
        duration = openDurationPage(40);
        // Forty free minutes cover 30 minutes at 0.02 and 10 at 0.05, leaving 20 × 0.05 = 1.00.
        slide(duration, 0, 90);
        assertEquals("1.00 €", ((TextView) duration.getView().findViewById(R.id.expected_cost)).getText().toString());
    }

    @Test
    public void tooLittleCreditOffersTheTopUpAndComesBackWithTheBalance() throws Exception {
        // The user signs in before the local balance is set to 0.10, so the top-up page can
        // recognise them.
        AppHost.signIn();
        SharedPreference.setCurrentBalance("0.10");
        DurationFragment duration = openDurationPage(0);
        // Twenty minutes cost 0.40 here, more than the 0.10 available, so the insufficient-credit
        // notice shows and the start button is hidden.
        slide(duration, 0, 20);
        assertEquals(View.VISIBLE, duration.getView().findViewById(R.id.credit_insufficient).getVisibility());
        assertEquals(View.INVISIBLE, duration.getView().findViewById(R.id.start_parking).getVisibility());

        duration.getView().findViewById(R.id.recharge).performClick();
        WebView shop = null;
        // The shop's WebView sits in one of the shown dialogs; the last one that contains a
        // web_view is kept.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.findViewById(R.id.web_view) != null) shop = dialog.findViewById(R.id.web_view);
        }
        // The shop's top-up page knows the user from login_data, takes no payment and links back.
        String url = shadowOf(shop).getLastLoadedUrl().replace("\n", "");
        assertTrue(url, url.startsWith(app.getString(R.string.shop_url) + "mio-account/woo-wallet/add/?login_data="));
        // The page is fetched over the URL; with \A as the delimiter, Scanner returns the whole
        // stream as one token.
        String page = new Scanner(new URL(url).openStream(), "UTF-8").useDelimiter("\\A").next();
        assertTrue(page, page.contains("Credito attuale: 12,50 €"));
        Matcher back = Pattern.compile("href=\"(atam://[^\"]+)\"").matcher(page);
        assertTrue(page, back.find());
        shadowOf(shop).getWebViewClient().onPageFinished(shop, back.group(1));

        Intent again = AppHost.waitForActivity(MainActivity.class);
        assertTrue(again.getBooleanExtra("com.posytron.atam.to.parking", false));
        assertEquals(2, again.getIntExtra("com.posytron.atam.to.parking_page", 0));
        // The balance is reloaded to the server's 12.50 in place of the 0.10 set locally.
        assertEquals("12.50", SharedPreference.getCurrentBalance());
    }

    @Test
    public void aFailedStartShowsTheServerMessageAndReopensTheNewParking() {
        SharedPreference.setCurrentBalance("20.00");
        DurationFragment duration = openDurationPage(0);
        slide(duration, 0, 20);
        // The next start request answers 412. The app must show the message in a toast and reopen
        // the flow, and must store no parking and schedule no reminder.
        backend.failNext("api/v2/parking/start", 412, "Sosta non consentita");
        duration.getView().findViewById(R.id.start_parking).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();

        Intent again = AppHost.waitForActivity(MainActivity.class);
        assertTrue(again.getBooleanExtra("com.posytron.atam.to.parking", false));
        assertEquals("Sosta non consentita", ShadowToast.getTextOfLatestToast());
        assertEquals(null, DatabaseManager.getActiveParking());
        assertTrue(shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().isEmpty());
    }

    // ---- the app's own steps --------------------------------------------------------------------

    /** From the launcher: the map's parking button, the sign-in form, then the menu's new parking. */
    private MainActivity signInAndOpenNewParking() {
        // The same entry as in the tickets tests: launcher, the map's parking button, then the
        // sign-in form on the next MainActivity.
        AppHost.launch();
        MainActivity main = AppHost.start(AppHost.waitForActivity(MainActivity.class));
        main.findViewById(R.id.go_to_parking).performClick();
        MainActivity menu = AppHost.start(AppHost.waitForActivity(MainActivity.class));
        ((EditText) menu.findViewById(R.id.email)).setText("mario.rossi@example.com");
        ((EditText) menu.findViewById(R.id.password)).setText("atam2024");
        menu.findViewById(R.id.login_button).performClick();
        // Waits for both the menu and the 12.50 balance, so the sign-in and the balance fetch are
        // done before the menu is used.
        AppHost.waitUntil("the parking menu with the balance", () -> menu.findViewById(R.id.parking_menu).getVisibility() == View.VISIBLE
                && ((TextView) menu.findViewById(R.id.balance)).getText().toString().contains("12.50"));
        menu.findViewById(R.id.menu_new_parking).performClick();
        return AppHost.start(AppHost.waitForActivity(MainActivity.class));
    }

    // ---- what the host plays -------------------------------------------------------------------

    /**
     * The duration page as ParkingDetailActivity opens it (the address data filled in, then
     * to.parking_page 2), for a zone paid at 0.02 for the next half hour, free for the next, then
     * paid at 0.05 for two hours.
     */
    private DurationFragment openDurationPage(int freeMinutes) {
        // Dates are in seconds, as the app's payment periods are, which minutesToPaidTime converts
        // with SECONDS.toMillis.
        long now = System.currentTimeMillis() / 1000;
        AtamApplication.getDaoSession().insertOrReplace(new Zone(99L, "Porto", "P", "#43A047", null));
        // Each row is {start, end, cost in cents}: 2 cents until 1830 s from now, free until 3570
        // s, 5 cents until 3 hours, then free until two days; the cost becomes euros per minute by
        // dividing by 100.
        long[][] periods = {{now - 3600, now + 1830, 2}, {now + 1830, now + 3570, 0}, {now + 3570, now + 10800, 5}, {now + 10800, now + 172800, 0}};
        for (int i = 0; i < periods.length; i++) {
            AtamApplication.getDaoSession().insertOrReplace(new NextPaymentPeriod(990L + i, periods[i][0], periods[i][1], "", periods[i][2] / 100f, 99L));
        }
        AtamApplication.getDaoSession().insertOrReplace(new Vehicles(2L, "Golf", "EF456GH", "active"));
        // Clearing the DAO session's identity cache makes the loads below read the seeded rows
        // back from the database.
        AtamApplication.getDaoSession().clear();
        AddressDataSingleton data = AddressDataSingleton.getInstance();
        data.setPosition(new LatLng(38.12, 15.65));
        data.setAddress("Via Marina 12");
        data.setZone(AtamApplication.getDaoSession().getZoneDao().load(99L));
        data.setVehicle(AtamApplication.getDaoSession().getVehiclesDao().load(2L));
        data.setFreeMinutes(freeMinutes);
        Intent intent = new Intent(app, MainActivity.class);
        intent.putExtra("com.posytron.atam.to.parking", true);
        // to.parking_page 2 opens the flow directly on the duration page.
        intent.putExtra("com.posytron.atam.to.parking_page", 2);
        MainActivity main = AppHost.start(intent);
        // 100 ms let the page lay out before its fragment is looked up.
        AppHost.settle(100);
        return fragment(fragment(main, NewParkingFragment.class), DurationFragment.class);
    }

    /** The device's geocoder answers this address line for every place. */
    private static void answerAddress(PositionFragment position, String line) throws Exception {
        // Reaches the private geocoder inside the fragment's GeoCoderManager; through its
        // Robolectric shadow, every reverse lookup returns this single address.
        Field manager = PositionFragment.class.getDeclaredField("geoCoderManager");
        manager.setAccessible(true);
        Field geocoder = GeoCoderManager.class.getDeclaredField("geocoder");
        geocoder.setAccessible(true);
        Address address = new Address(Locale.ITALY);
        address.setAddressLine(0, line);
        shadowOf((Geocoder) geocoder.get(manager.get(position))).setFromLocation(Collections.singletonList(address));
    }

    private static GoogleMap map(Fragment position) {
        // The one-element array lets the callback lambda hand the map back.
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) position.getChildFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
        // Ready once both zone polygons are on the map; the two taps depend on them.
        AppHost.waitUntil("the zone map", () -> map[0] != null && map[0].getPolygons().size() == 2);
        return map[0];
    }

    /**
     * Drags the slider's thumb clockwise, five minutes a step, from the end at from minutes after
     * the start to the end at to (a turn is an hour; the thumb starts at the top).
     */
    private static void slide(DurationFragment duration, int from, int to) {
        View slider = duration.getView().findViewById(R.id.circularSlider);
        // The slider is drawn once into a bitmap at least 1 × 1, because Bitmap.createBitmap
        // rejects a zero width or height.
        slider.draw(new Canvas(Bitmap.createBitmap(Math.max(slider.getWidth(), 1), Math.max(slider.getHeight(), 1), Bitmap.Config.ARGB_8888)));
        // Touches land on a circle 50 px inside the smaller half-size of the slider, around its
        // centre.
        float cx = slider.getWidth() / 2f, cy = slider.getHeight() / 2f, r = Math.min(cx, cy) - 50;
        long t = SystemClock.uptimeMillis();
        for (int m = from; ; m = Math.min(m + 5, to)) {
            // The angle is measured from the positive x axis, counter-clockwise. m = 0 is the top
            // (π/2), and each minute turns 6° clockwise. Adding half a minute puts the touch
            // inside that minute rather than on its border: m = 20 gives π/2 − 2π·20.5/60. m % 60
            // wraps later hours onto the same dial.
            double angle = Math.PI / 2 - 2 * Math.PI * (m == 0 ? 0 : m % 60 + 0.5) / 60;
            // The first point presses and the rest move; steps of five are capped at to, so the
            // last point is exactly to, and then the loop stops.
            int action = m == from ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            slider.dispatchTouchEvent(MotionEvent.obtain(t, t, action, (float) (cx + r * Math.cos(angle)), (float) (cy - r * Math.sin(angle)), 0));
            if (m == to) break;
        }
        // Releasing at the centre ends the gesture.
        slider.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, cx, cy, 0));
    }

    /** Minutes from now to an end that many paid minutes into the zone's next paid period. */
    private static int minutesToPaidTime(Zone zone, int paid) {
        // Walks the zone's periods in stored order, clamping each start to now, and uses the first
        // paid one with more than paid + 15 minutes left. For example, a paid period starting 30
        // minutes from now with paid = 20 gives 30 + 20 + 1 = 51.
        long now = System.currentTimeMillis();
        for (NextPaymentPeriod period : zone.getNextPaymentPeriods()) {
            long start = Math.max(now, TimeUnit.SECONDS.toMillis(period.getStartDate()));
            if (period.getCostPerMinute() > 0 && TimeUnit.SECONDS.toMillis(period.getEndDate()) - start > TimeUnit.MINUTES.toMillis(paid + 15)) {
                return (int) TimeUnit.MILLISECONDS.toMinutes(start - now) + paid + 1;
            }
        }
        throw new AssertionError("no paid period in zone " + zone.getCode());
    }

    private static View row(RecyclerView list, String text) {
        // Returns the first attached row whose texts contain the text; no match fails the test.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (AppHost.texts(list.getChildAt(i)).contains(text)) return list.getChildAt(i);
        }
        throw new AssertionError("no row " + text);
    }

    @SuppressWarnings("unchecked")
    private static <T extends Fragment> T fragment(Object host, Class<T> type) {
        List<Fragment> fragments = host instanceof FragmentActivity
                ? ((FragmentActivity) host).getSupportFragmentManager().getFragments()
                : ((Fragment) host).getChildFragmentManager().getFragments();
        for (Fragment fragment : fragments) {
            if (type.isInstance(fragment)) return (T) fragment;
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

}
