/*
 * Drives the ticket list and the ticket detail screens end to end under Robolectric, against a
 * local backend that AppHost starts before each test and stops after it. Each test signs in
 * through the app's own form and waits until the list shows its three ticket rows. It then acts on
 * a row or on TicketDetailActivity and checks both the screen text and the Wallet rows stored
 * through DatabaseManager. Every screen change is followed by hand: the test waits for the intent
 * the app started, then starts that activity with AppHost. Dialogs are answered with their
 * positive button.
 */
package com.dalteria.atam.mainFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalteria.atam.DatabaseManager.DatabaseManager;
import com.dalteria.atam.R;
import com.dalteria.atam.activity.MainActivity;
import com.dalteria.atam.activity.TicketDetailActivity;
import com.dalteria.atam.dao.Wallet;
import com.dalteria.atam.host.AppHost;
import com.dalteria.atam.utils.SharedPreference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import backend.BackendServer;

/**
 * Tickets list (job 16) and ticket detail (job 17) against the backend stand-in, whose user
 * mario.rossi@example.com owns two single tickets to validate (101, 102) and a monthly season
 * ticket in use (103, QR "ATAM-103-SEED", 25 days left, revalidation age 300 s).
 */
@RunWith(RobolectricTestRunner.class)
public class TicketsTest {

    /**
     * One backend per test, started in setUp and stopped in tearDown; tests call failNext on it to
     * make a chosen request answer with an error status and message.
     */
    private BackendServer backend;
    /**
     * Application context used to build the intents and to reach the alarm and connectivity
     * services and the resources.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // A ticket in use pulses without end (its fade restarts when it ends). Unpaused, Robolectric
        // would run those frames at once, for ever; paused, they follow the clock, which
        // AppHost.waitUntil moves in step with real time.
        ShadowChoreographer.setPaused(true);
        backend = AppHost.startBackend();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void fromTheStartASignedInUserValidatesATicketInTheList() {
        // Starts from the launcher: the map screen's parking button leads to the sign-in form, and
        // followNext moves to the MainActivity that the click started.
        AppHost.launch();
        MainActivity main = AppHost.start(AppHost.waitForActivity(MainActivity.class));
        main.findViewById(R.id.go_to_parking).performClick();
        main = AppHost.followNext();
        signIn(main);
        RecyclerView drawer = main.findViewById(R.id.drawer_list);
        // The drawer entry is found by its visible label, because row matches on the joined text
        // of a row's views.
        row(drawer, "I miei biglietti").performClick();
        RecyclerView list = waitForList(main);
        assertEquals(2, count(list, "Biglietto corsa singola"));
        assertEquals(1, count(list, "Abbonamento mensile"));
        // The first single ticket still to validate has its header in a fixed colour, while the
        // season ticket uses the app's colour resource; header reads the GradientDrawable's
        // default colour.
        assertEquals(Color.parseColor("#2E7D32"), header(row(list, "Convalida")));
        assertEquals(app.getColor(R.color.top_green_ticket), header(row(list, "Abbonamento mensile")));

        // Tapping the status of the first row offering Convalida asks for confirmation; once
        // confirmed, the app reopens MainActivity with the to.tickets extra.
        row(list, "Convalida").findViewById(R.id.status).performClick();
        confirm();
        MainActivity reopened = AppHost.start(AppHost.waitForActivity(MainActivity.class));
        assertTrue(reopened.getIntent().getBooleanExtra("com.posytron.atam.to.tickets", false));
        RecyclerView newList = waitForList(reopened);
        // The validated ticket is expected at the top of the refreshed list, with its price, a
        // remaining time of 1 hour 29 minutes and a visible QR area.
        View validated = newList.getChildAt(0);
        assertEquals("Biglietto corsa singola\n1,50 €\n01 ora e 29 min\n", AppHost.texts(validated));
        assertEquals(View.VISIBLE, validated.findViewById(R.id.qr_code_content).getVisibility());
        assertEquals(1, count(newList, "Convalida"));
        // Which of 101 and 102 was validated depends on the list order, so the stored status
        // decides. Its new QR code starts with ATAM- and its id, and validation sets
        // revalidated_at equal to validated_at.
        Wallet stored = stored(inUse(101L) ? 101L : 102L);
        assertTrue(stored.getQr_code().startsWith("ATAM-" + stored.getId() + "-"));
        assertEquals(stored.getValidated_at(), stored.getRevalidated_at());
        // the stand-in's reminder, 10 minutes before the expiry
        assertEquals((stored.getExpired_at() - 600) * 1000,
                shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm().triggerAtTime);
    }

    @Test
    public void aSignedOutUserIsSentToTheSignIn() {
        // Opening the tickets without a session makes the app start MainActivity again with the
        // parking-menu extra, the screen whose form signIn fills.
        AppHost.start(ticketsIntent());
        Intent next = AppHost.waitForActivity(MainActivity.class);
        assertTrue(next.getBooleanExtra("com.posytron.atam.to.parking_menu", false));
    }

    @Test
    public void theSeasonTicketShowsItsQrCountdownAndProfileAndIsRevalidatedWhenOld() {
        // revalidated_at is moved 301 seconds back, one second past the 300-second age in the
        // class comment, so opening the detail must trigger the automatic revalidation.
        row(listWithSeasonTicketRevalidatedSecondsAgo(301), "Abbonamento mensile").performClick();
        TicketDetailActivity detail = nextDetail();
        assertTrue(((ImageView) detail.findViewById(R.id.qrCode)).getDrawable() instanceof BitmapDrawable);
        String screen = AppHost.screenText(detail);
        assertTrue(screen, screen.contains("Tempo rimanente\n24 giorni\n"));
        // The profile fields close the screen text, in this order.
        assertTrue(screen, screen.endsWith("Nome\nMario\nCognome\nRossi\nData di nascita\n12/04/1985\n"));

        // the automatic revalidation (POST .../revalidate, typology=auto) brings a new QR code
        TicketDetailActivity relaunched = nextDetail();
        // The revalidation relaunches the detail. The stored wallet then holds a QR code that
        // differs from the seed but keeps the ATAM-103- prefix, and its revalidated_at lies within
        // a minute of now.
        Wallet stored = stored(103L);
        assertTrue(stored.getQr_code(), stored.getQr_code().startsWith("ATAM-103-"));
        assertNotEquals("ATAM-103-SEED", stored.getQr_code());
        assertTrue(System.currentTimeMillis() / 1000 - stored.getRevalidated_at() < 60);
        assertTrue(AppHost.screenText(relaunched).contains("Tempo rimanente\n24 giorni\n"));
    }

    @Test
    public void offlineTheOldQrIsSuspendedAndTheManualRevalidationRestoresIt() {
        RecyclerView list = listWithSeasonTicketRevalidatedSecondsAgo(301);
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network is kept so it can be restored later; a null active network is what
        // makes the app see no connection.
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        row(list, "Abbonamento mensile").performClick();
        TicketDetailActivity detail = nextDetail();
        assertTrue(AppHost.screenText(detail).contains("[dialog]\nATAM\nConnessione assente"));
        // Offline, the stored wallet loses its QR code and records the suspension time.
        Wallet suspended = stored(103L);
        assertNull(suspended.getQr_code());
        assertNotNull(suspended.getSuspended_at());

        // back online, the dialog's OK sends the manual revalidation (JSON body with the suspension)
        shadowOf(connectivity).setActiveNetworkInfo(online);
        // Confirming sends the revalidation; the app then starts the detail again, which
        // nextDetail picks up.
        confirm();
        nextDetail();
        Wallet restored = stored(103L);
        assertTrue(restored.getQr_code().startsWith("ATAM-103-"));
        assertNull(restored.getSuspended_at());
    }

    @Test
    public void aTicketRefusedWith412CanBeValidatedAgainFromItsDetail() {
        MainActivity main = signedInTickets();
        RecyclerView list = waitForList(main);
        // The first row still to validate; its adapter position maps it to the stored wallet, so
        // the failure can be aimed at that wallet's id.
        View row = row(list, "Convalida");
        // the list shows the stored wallets in the order of DatabaseManager.listTickets
        long id = DatabaseManager.listTickets(1L).get(list.getChildAdapterPosition(row)).getId();
        row.performClick();
        TicketDetailActivity detail = nextDetail();
        assertTrue(AppHost.screenText(detail).contains("Convalida\n"));

        // Only the next validate call for this wallet answers 412, with a message the detail must
        // show.
        backend.failNext("api/v2/wallet/" + id + "/validate", 412, "Titolo già convalidato su un altro dispositivo");
        detail.findViewById(R.id.qrCode).performClick();
        confirm();
        AppHost.waitUntil("the server's message", () -> AppHost.screenText(detail).contains("Titolo già convalidato su un altro dispositivo"));
        // After the refusal no progress dialog may still be showing, and the local status stays
        // acquistato.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse(dialog instanceof ProgressDialog && dialog.isShowing());
        }
        assertEquals("acquistato", stored(id).getStatus());

        ((AlertDialog) AppHost.dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // After the error dialog is dismissed, a second validation succeeds: the detail is
        // relaunched with a QR bitmap, and the status becomes in uso da te.
        detail.findViewById(R.id.qrCode).performClick();
        confirm();
        TicketDetailActivity validated = nextDetail();
        assertTrue(((ImageView) validated.findViewById(R.id.qrCode)).getDrawable() instanceof BitmapDrawable);
        assertTrue(AppHost.screenText(validated).contains("Tempo rimanente\n01 ora e 29 min\n"));
        assertEquals("in uso da te", stored(id).getStatus());
    }

    @Test
    public void anExpiredTicketIsStoredAndShownAsExpired() {
        waitForList(signedInTickets());
        Wallet wallet = stored(103L);
        wallet.getTicket();
        // Expiry two seconds ahead, so the countdown runs out within the 2500 ms settle below.
        wallet.setExpired_at(System.currentTimeMillis() / 1000 + 2);
        Intent intent = new Intent(app, TicketDetailActivity.class);
        intent.putExtra("com.posytron.atam.wallet", wallet);
        // a detail left before the expiry opens nothing when the time runs out
        Robolectric.buildActivity(TicketDetailActivity.class, intent).setup().pause().stop().destroy();
        AppHost.settle(2500);
        // Drains every intent started so far; none of them may be another TicketDetailActivity.
        for (Intent next; (next = AppHost.nextStartedIntent()) != null; ) {
            assertNotEquals(TicketDetailActivity.class.getName(), next.getComponent().getClassName());
        }

        // A second run with a fresh two-second expiry, this time with the detail left open.
        wallet.setExpired_at(System.currentTimeMillis() / 1000 + 2);
        intent.putExtra("com.posytron.atam.wallet", wallet);
        TicketDetailActivity detail = AppHost.start(intent);
        // Just after the start, the countdown is still shown.
        AppHost.settle(300);
        assertEquals(View.VISIBLE, detail.findViewById(R.id.remaining_content).getVisibility());

        // At expiry the app stores the status scaduto and relaunches the detail, which hides the
        // remaining time and the circle.
        TicketDetailActivity expired = nextDetail();
        assertEquals("scaduto", stored(103L).getStatus());
        assertEquals(View.INVISIBLE, expired.findViewById(R.id.remaining_content).getVisibility());
        assertEquals(View.INVISIBLE, expired.findViewById(R.id.circle).getVisibility());
    }

    // ---- helpers ----

    /** The list again after the season ticket's QR code was last revalidated seconds ago. */
    private RecyclerView listWithSeasonTicketRevalidatedSecondsAgo(long seconds) {
        // The first sign-in loads the wallets. Only revalidated_at is then changed in the database
        // before the tickets screen is opened again.
        waitForList(signedInTickets());
        Wallet wallet = stored(103L);
        wallet.setRevalidated_at(System.currentTimeMillis() / 1000 - seconds);
        DatabaseManager.insertOrUpdateWallet(wallet);
        return waitForList(AppHost.start(ticketsIntent()));
    }

    /** Signs in on the parking menu's form, then opens the tickets as the app's screens do. */
    private MainActivity signedInTickets() {
        // Goes straight to the parking menu through its extra, instead of through the launcher as
        // the first test does.
        Intent menu = new Intent(app, MainActivity.class);
        menu.putExtra("com.posytron.atam.to.parking_menu", true);
        signIn(AppHost.start(menu));
        return AppHost.start(ticketsIntent());
    }

    private Intent ticketsIntent() {
        Intent intent = new Intent(app, MainActivity.class);
        intent.putExtra("com.posytron.atam.to.tickets", true);
        return intent;
    }

    private static void signIn(MainActivity menu) {
        ((EditText) menu.findViewById(R.id.email)).setText("mario.rossi@example.com");
        ((EditText) menu.findViewById(R.id.password)).setText("atam2024");
        menu.findViewById(R.id.login_button).performClick();
        AppHost.waitUntil("the sign-in", SharedPreference::isUserLogged);
    }

    /** The list once the stand-in's three tickets are shown. */
    private static RecyclerView waitForList(MainActivity main) {
        // Ready only when the list exists, exactly three rows are attached and no dialog is up;
        // the settle then lets the rows lay out again.
        AppHost.waitUntil("the three tickets", () -> main.findViewById(R.id.ticket_list) != null
                && ((RecyclerView) main.findViewById(R.id.ticket_list)).getChildCount() == 3 && AppHost.dialog() == null);
        AppHost.settle(300); // the rows laid out again after the server's copy
        return main.findViewById(R.id.ticket_list);
    }

    /** Starts the detail that the app asked for and lets it lay out. */
    private static TicketDetailActivity nextDetail() {
        // waitForActivity returns the intent the app started, and AppHost.start creates the
        // activity from it; the 300 ms settle lets it lay out.
        TicketDetailActivity detail = AppHost.start(AppHost.waitForActivity(TicketDetailActivity.class));
        AppHost.settle(300);
        return detail;
    }

    /**
     * Presses the positive button of the current AlertDialog; this fails the test if no dialog is
     * up or if the dialog is not an AlertDialog.
     */
    private static void confirm() {
        ((AlertDialog) AppHost.dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private static View row(RecyclerView list, String text) {
        // Returns the first attached child whose texts contain the text; only rows that are laid
        // out are searched, and no match fails the test.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (AppHost.texts(list.getChildAt(i)).contains(text)) return list.getChildAt(i);
        }
        throw new AssertionError("no row with " + text);
    }

    private static int header(View row) {
        // Expects the header background to be a GradientDrawable whose colour is a state list.
        return ((GradientDrawable) row.findViewById(R.id.header_content).getBackground()).getColor().getDefaultColor();
    }

    private static int count(RecyclerView list, String text) {
        // Counts attached rows that contain the text, so a label repeated in several views of one
        // row counts once.
        int n = 0;
        for (int i = 0; i < list.getChildCount(); i++) {
            if (AppHost.texts(list.getChildAt(i)).contains(text)) n++;
        }
        return n;
    }

    private static Wallet stored(long id) {
        // Searches the wallets that DatabaseManager.listTickets(1L) returns; an id that is not
        // found fails the test.
        for (Wallet wallet : DatabaseManager.listTickets(1L)) {
            if (wallet.getId() == id) return wallet;
        }
        throw new AssertionError("wallet " + id + " not stored");
    }

    private static boolean inUse(long id) {
        // The status the app stores once a ticket has been validated, as the 412 test also checks.
        return "in uso da te".equals(stored(id).getStatus());
    }

}
