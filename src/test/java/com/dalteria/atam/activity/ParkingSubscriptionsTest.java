/*
 * Robolectric tests of the parking-subscription screens against a BackendServer: the list, a
 * subscription's detail with its bottom sheet of vehicles, the reminder settings and the shop's
 * WebView. Each test signs in through the form on MainActivity's parking menu, then moves between
 * screens by clicking views. It takes each started activity from AppHost.waitForActivity and
 * starts it itself. Results are read from screen text, from DatabaseManager and the DaoSession,
 * and from the shadow AlarmManager, where each active reminder is one scheduled alarm. Shop pages
 * are read by fetching the WebView's last loaded URL over HTTP, and they are navigated by matching
 * a link in that HTML and passing it to the WebViewClient.
 */
package com.dalteria.atam.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.dalteria.atam.DatabaseManager.DatabaseManager;
import com.dalteria.atam.R;
import com.dalteria.atam.app.AtamApplication;
import com.dalteria.atam.dao.ParkingSubscription;
import com.dalteria.atam.dao.ParkingSubscriptionNotification;
import com.dalteria.atam.host.AppHost;
import com.dalteria.atam.utils.adapters.ParkingSubscriptionsAdapter;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import backend.BackendServer;

/**
 * Parking subscriptions (job 15) of the stand-in's user, who signs in from the parking menu:
 * "Carnet sosta 10 ore" (a-tempo, active, Panda active of Panda and Golf, two reminders) and
 * "Residenti Lungomare" (expired).
 */
@RunWith(RobolectricTestRunner.class)
public class ParkingSubscriptionsTest {

    /**
     * A new backend for each test, stopped in tearDown.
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

    @Test
    public void aSignedInUserListsOpensAndChangesTheActiveVehicle() {
        // From the app's start: the map's parking button, the sign-in, the menu's subscriptions.
        AppHost.launch();
        MainActivity map = AppHost.start(AppHost.waitForActivity(MainActivity.class));
        // AppHost.followNext takes up what this tap started; the sign-in form is filled there.
        map.findViewById(R.id.go_to_parking).performClick();
        ParkingSubscriptionsActivity list = openList(signIn(AppHost.followNext()));
        String rows = AppHost.screenText(list);
        // Rows are read as the screen text of their views in order: name, price, label, then the
        // remaining hours.
        assertTrue(rows, rows.contains("Carnet sosta 10 ore\n10.00 €\nOre rimanenti\n04 ore fino al "));
        assertTrue(rows, rows.contains("Veicoli\nAB123CD - EF456GH\nResidenti Lungomare\n25.00 €\nValidità\ndal "));
        // Each row's header colour is read from the background GradientDrawable of its header; the
        // two rows differ.
        assertEquals(Color.parseColor("#6A1B9A"), header(list, 0));
        assertEquals(Color.parseColor("#00897B"), header(list, 1));
        list.findViewById(R.id.subscriptions_shop).performClick();
        // The shop link is the shop URL plus the subscriptions category, passed as an extra to the
        // purchase screen.
        assertEquals(list.getString(R.string.shop_url) + "categoria-prodotto/abbonamenti-sosta/",
                AppHost.waitForActivity(SubscriptionsPurchaseActivity.class).getStringExtra("com.posytron.atam.shop.url"));

        ParkingSubscriptionDetailActivity detail = openRow(list, 0);
        assertTrue(AppHost.screenText(detail).contains("Veicolo\nPanda | AB123CD\nStato\nattivo\n"));
        pickVehicle(detail, "EF456GH | Golf");
        // The change is confirmed by the server asynchronously, so the test waits for the vehicle
        // name to change.
        AppHost.waitUntil("the new active vehicle", () -> vehicleName(detail).startsWith("Golf | EF456GH"));
        // After a successful change the vehicle sheet is collapsed again.
        assertEquals(BottomSheetBehavior.STATE_COLLAPSED, BottomSheetBehavior.from(detail.findViewById(R.id.bottom_sheet)).getState());

        // Opened again, the stored subscription still offers the change, now from Golf.
        ParkingSubscriptionDetailActivity again = AppHost.start(detail.getIntent());
        assertEquals("Golf | EF456GH", vehicleName(again).trim());
        assertEquals(View.VISIBLE, again.findViewById(R.id.change_vehicle).getVisibility());
    }

    @Test
    public void aReminderIsTurnedOffAndOn() {
        ParkingSubscriptionDetailActivity detail = openRow(openList(signIn(parkingMenu())), 0);
        ((Toolbar) detail.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_settings, 0);
        SubscriptionNotificationSettingsActivity settings = AppHost.start(AppHost.waitForActivity(SubscriptionNotificationSettingsActivity.class));
        String text = AppHost.screenText(settings);
        assertTrue(text, text.contains("Abbonamento sosta a tempo\n"));
        assertTrue(text, text.contains("Carnet sosta 10 ore: scade tra 7 giorni\n") && text.contains("Carnet sosta 10 ore: scade tra 1 giorno\n"));
        // Both active reminders have an alarm scheduled.
        assertEquals(2, alarms());

        SwitchCompat sevenDays = reminderSwitch(settings, "7 giorni");
        assertTrue(sevenDays.isChecked());
        // Turning a reminder off stores it as inactive and cancels only its alarm, which leaves
        // one.
        sevenDays.performClick();
        assertEquals(Boolean.FALSE, storedReminder("subscription-1-7d").getActive());
        assertEquals(1, alarms());
        // Turning it on again stores it as active and schedules its alarm again.
        sevenDays.performClick();
        assertEquals(Boolean.TRUE, storedReminder("subscription-1-7d").getActive());
        assertEquals(2, alarms());
    }

    @Test
    public void theShopsReturnLinkRefreshesTheList() {
        // The user's vehicles are stored by the vehicles screen, so the shop opens its products.
        MainActivity menu = signIn(parkingMenu());
        menu.findViewById(R.id.menu_vehicles).performClick();
        AppHost.start(AppHost.waitForActivity(ManageVehiclesActivity.class));
        // The vehicles are saved asynchronously after the screen opens, so the test waits until
        // both are stored.
        AppHost.waitUntil("the stored vehicles", () -> DatabaseManager.getActiveVehicles().size() == 2);
        menu.findViewById(R.id.menu_shop).performClick();
        SubscriptionsPurchaseActivity shop = AppHost.start(AppHost.waitForActivity(SubscriptionsPurchaseActivity.class));

        // Follows the product details and then the purchase link, each read from the page
        // currently loaded.
        tapLink(shop, "Dettagli");
        tapLink(shop, "Acquista");
        assertTrue(page(shop).contains("l'ordine non è stato pagato"));
        // An unpaid order must not create any stored subscription.
        assertTrue(AtamApplication.getDaoSession().loadAll(ParkingSubscription.class).isEmpty());
        tapLink(shop, "Torna ai miei abbonamenti");

        Intent back = AppHost.waitForActivity(ParkingSubscriptionsActivity.class);
        // CLEAR_TOP brings back an existing list instead of stacking a new one on the shop.
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        // The return refreshes the stored subscriptions: subscription 1 holds both vehicle ids,
        // and its two reminders are scheduled again.
        assertEquals("[1, 2]", DatabaseManager.getParkingSubscriptionById(1).getVehicleIds().toString());
        assertEquals(2, alarms());
        ParkingSubscriptionsActivity list = AppHost.start(back);
        assertTrue(AppHost.screenText(list).contains("Carnet sosta 10 ore\n"));
    }

    @Test
    public void aFailedChangeKeepsTheActiveVehicle() {
        // Only the next active-vehicle call fails, with 422 and a message that the page shows as a
        // toast.
        backend.failNext("api/v2/parking/subscriptions/active-vehicle", 422, "Il veicolo non fa parte dell'abbonamento");
        ParkingSubscriptionDetailActivity detail = openRow(openList(signIn(parkingMenu())), 0);
        pickVehicle(detail, "EF456GH | Golf");
        AppHost.waitUntil("the server's message", () -> "Il veicolo non fa parte dell'abbonamento".equals(ShadowToast.getTextOfLatestToast()));
        // On failure the shown vehicle, the stored active vehicle and the open sheet all stay as
        // they were.
        assertEquals("Panda | AB123CD", vehicleName(detail).trim());
        assertEquals("AB123CD", DatabaseManager.getParkingSubscriptionById(1).getActive_vehicle().getLicensePlate());
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, BottomSheetBehavior.from(detail.findViewById(R.id.bottom_sheet)).getState());
    }

    @Test
    public void anExpiredSubscriptionHasNoReminderSettings() {
        ParkingSubscriptionsActivity list = openList(signIn(parkingMenu()));
        // A reminder stored while the subscription was still in force stays stored after it expires.
        AtamApplication.getDaoSession().insertOrReplace(new ParkingSubscriptionNotification("subscription-2-1d", 2L, 0L, "Residenti Lungomare: scade tra 1 giorno", true));
        ParkingSubscriptionDetailActivity detail = openRow(list, 1);
        assertTrue(AppHost.screenText(detail).contains("Stato\nscaduto\n"));
        // For an expired subscription the settings item is not in the menu at all, not merely
        // hidden.
        assertNull(((Toolbar) detail.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_settings));
    }

    @Test
    public void aProductPageWithoutAStoredVehicleOpensNewVehicle() {
        // No vehicle has been stored here, because the vehicles screen is never opened.
        signIn(parkingMenu()).findViewById(R.id.menu_shop).performClick();
        SubscriptionsPurchaseActivity shop = AppHost.start(AppHost.waitForActivity(SubscriptionsPurchaseActivity.class));
        tapLink(shop, "Dettagli");
        Intent newVehicle = AppHost.waitForActivity(NewVehicleActivity.class);
        // The calling class name and the product URL are passed on, so that the new-vehicle screen
        // carries where the user came from.
        assertEquals(SubscriptionsPurchaseActivity.class.getName(), newVehicle.getStringExtra("com.posytron.atam.calling.activity"));
        assertEquals(shop.getString(R.string.shop_url) + "prodotto/carnet-10-ore/", newVehicle.getStringExtra("com.posytron.atam.shop.url"));
    }

    @Test
    public void aRowShowsOnlyItsOwnVehiclesAndOpensWithoutTheStoredOnes() {
        ParkingSubscriptionsActivity list = openList(signIn(parkingMenu()));
        // the time-based subscription without vehicles, bound to the row that showed two
        ParkingSubscription carnet = DatabaseManager.getParkingSubscriptionById(1);
        // The empty list is set only on the stored object; binding it to the row that already
        // showed two vehicles checks that the row clears them.
        carnet.setVehicleIds(new ArrayList<>());
        RecyclerView.ViewHolder row = ((RecyclerView) list.findViewById(R.id.recycler)).findViewHolderForAdapterPosition(0);
        // A new adapter holding only this subscription binds the list's existing holder at
        // position 0.
        new ParkingSubscriptionsAdapter(list, Collections.singletonList(carnet)).bindViewHolder((ParkingSubscriptionsAdapter.ViewHolder) row, 0);
        assertFalse(AppHost.texts(row.itemView).contains("AB123CD"));

        // offline, with the vehicles no longer stored, the stored list still opens
        DatabaseManager.dropVehicles();
        shadowOf((ConnectivityManager) list.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        ParkingSubscriptionsActivity offline = AppHost.start(list.getIntent());
        // Gives the failed refresh time to finish before the stored rows are read.
        AppHost.settle(300);
        assertTrue(AppHost.screenText(offline).contains("Carnet sosta 10 ore\n10.00 €\nOre rimanenti\n"));
    }

    /** The colour of the header of the list's row. */
    private static int header(ParkingSubscriptionsActivity list, int position) {
        // findViewHolderForAdapterPosition gives a holder only for rows that are laid out;
        // openList has already waited for both rows.
        View row = ((RecyclerView) list.findViewById(R.id.recycler)).findViewHolderForAdapterPosition(position).itemView;
        // GradientDrawable.getColor returns a ColorStateList, and its default colour is the fill.
        return ((GradientDrawable) row.findViewById(R.id.header_content).getBackground()).getColor().getDefaultColor();
    }

    private static MainActivity parkingMenu() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        // This extra opens MainActivity directly on the parking menu.
        intent.putExtra("com.posytron.atam.to.parking_menu", true);
        return AppHost.start(intent);
    }

    /** Signs in on the parking menu's form, as the user does. */
    private static MainActivity signIn(MainActivity menu) {
        ((EditText) menu.findViewById(R.id.email)).setText("mario.rossi@example.com");
        ((EditText) menu.findViewById(R.id.password)).setText("atam2024");
        menu.findViewById(R.id.login_button).performClick();
        // Sign-in finishes asynchronously; the parking menu becomes visible only after it
        // succeeds.
        AppHost.waitUntil("the parking menu", () -> menu.findViewById(R.id.parking_menu).getVisibility() == View.VISIBLE);
        return menu;
    }

    /** Opens the menu's subscriptions entry and waits for the stand-in's list. */
    private static ParkingSubscriptionsActivity openList(MainActivity menu) {
        menu.findViewById(R.id.menu_subscriptions).performClick();
        ParkingSubscriptionsActivity list = AppHost.start(AppHost.waitForActivity(ParkingSubscriptionsActivity.class));
        // Waits until both subscriptions have rows.
        AppHost.waitUntil("the subscriptions", () -> ((RecyclerView) list.findViewById(R.id.recycler)).getChildCount() == 2);
        return list;
    }

    private static ParkingSubscriptionDetailActivity openRow(ParkingSubscriptionsActivity list, int position) {
        ((RecyclerView) list.findViewById(R.id.recycler)).getChildAt(position).performClick();
        return AppHost.start(AppHost.waitForActivity(ParkingSubscriptionDetailActivity.class));
    }

    /** Opens the bottom sheet of vehicles and taps the row. */
    private static void pickVehicle(ParkingSubscriptionDetailActivity detail, String row) {
        detail.findViewById(R.id.vehicle_container).performClick();
        View sheet = detail.findViewById(R.id.bottom_sheet);
        // The sheet animates open, so the test waits for the expanded state before looking for
        // rows.
        AppHost.waitUntil("the vehicles sheet", () -> BottomSheetBehavior.from(sheet).getState() == BottomSheetBehavior.STATE_EXPANDED);
        RecyclerView vehicles = detail.findViewById(R.id.vehicle_list);
        for (int i = 0; i < vehicles.getChildCount(); i++) {
            // The whole text must match; the sheet lists plate before model, while the detail
            // shows model before plate.
            if (((TextView) vehicles.getChildAt(i).findViewById(R.id.name)).getText().toString().equals(row)) {
                vehicles.getChildAt(i).performClick();
                return;
            }
        }
        throw new AssertionError("no vehicle " + row);
    }

    private static String vehicleName(Activity detail) {
        return ((TextView) detail.findViewById(R.id.vehicle_name)).getText().toString();
    }

    private static SwitchCompat reminderSwitch(Activity settings, String message) {
        RecyclerView reminders = settings.findViewById(R.id.recycler);
        for (int i = 0; i < reminders.getChildCount(); i++) {
            View row = reminders.getChildAt(i);
            // Matches part of the message, so "7 giorni" finds the reminder of seven days.
            if (((TextView) row.findViewById(R.id.subscription_notification_message)).getText().toString().contains(message)) {
                return row.findViewById(R.id.subscription_notification_active);
            }
        }
        throw new AssertionError("no reminder " + message);
    }

    private static ParkingSubscriptionNotification storedReminder(String id) {
        // Clearing the session's cache makes load read the database, not an object already held in
        // memory.
        AtamApplication.getDaoSession().clear();
        return AtamApplication.getDaoSession().getParkingSubscriptionNotificationDao().load(id);
    }

    /** The alarms set and not cancelled. */
    private static int alarms() {
        // Counts every alarm that is still scheduled in the shadow, in the application's
        // AlarmManager.
        AlarmManager alarmManager = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        return shadowOf(alarmManager).getScheduledAlarms().size();
    }

    /** The page the shop's WebView is on, as the shop stand-in serves it. */
    private static String page(SubscriptionsPurchaseActivity shop) {
        WebView webView = shop.findViewById(R.id.web_view);
        // The WebView renders nothing here, so the page is fetched again from its last loaded URL;
        // try-with-resources closes the stream.
        try (InputStream in = new URL(shadowOf(webView).getLastLoadedUrl()).openStream()) {
            return new String(readAll(in), StandardCharsets.UTF_8);
        } catch (IOException e) {
            // An unreadable page fails the test as an assertion.
            throw new AssertionError(e);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // Reads until read returns -1, which ends the loop because the condition requires more
        // than 0 bytes.
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    /** Taps the page's link with this text: the WebView hands the link to the app's WebViewClient. */
    private static void tapLink(SubscriptionsPurchaseActivity shop, String text) {
        // The link text is quoted so its characters match literally. The href must be the only
        // attribute and must be in double quotes.
        Matcher link = Pattern.compile("<a href=\"([^\"]+)\">" + Pattern.quote(text) + "</a>").matcher(page(shop));
        // Fails the test when the current page has no link with that text.
        if (!link.find()) throw new AssertionError("no link " + text);
        WebView webView = shop.findViewById(R.id.web_view);
        // The page's HTML escapes '&' in the href as &amp;; this restores the real URL.
        String url = link.group(1).replace("&amp;", "&");
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // The String overload is called and its return value is ignored. The next page() call
        // reads the WebView's last loaded URL, so the test moves on only if the client loads the
        // link itself.
        client.shouldOverrideUrlLoading(webView, url);
        // The finish of the new page is reported for the same URL, as the WebView would report it
        // after loading.
        client.onPageFinished(webView, url);
    }

}
