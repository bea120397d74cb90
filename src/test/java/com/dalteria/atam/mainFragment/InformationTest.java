/*
 * Launches the app through AppHost, reaches MainActivity and taps drawer rows to open the info
 * list, the car-sharing web page and the news list, checking each row's Intent, the web client's
 * link handling and the drawer's unread badge. Each test starts its own backend in setUp and stops
 * it in tearDown, so a failure queued with failNext stays inside one test. The helpers build on
 * each other: startMain waits for the launch Intent aimed at MainActivity and starts it,
 * openSection adds a drawer tap, and rowAt, tap and read scroll a row into view before clicking
 * it.
 */
package com.dalteria.atam.mainFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.dalteria.atam.DatabaseManager.DatabaseManager;
import com.dalteria.atam.R;
import com.dalteria.atam.activity.AdvertisingActivity;
import com.dalteria.atam.activity.AssistanceActivity;
import com.dalteria.atam.activity.GenericWebViewActivity;
import com.dalteria.atam.activity.MainActivity;
import com.dalteria.atam.dao.News;
import com.dalteria.atam.host.AppHost;
import com.dalteria.atam.utils.SharedPreference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.Map;

import backend.BackendServer;

/**
 * The drawer's information sections from the app's start: info (job 18), car sharing (job 19) and
 * news (job 20), against the backend stand-in (three news in three categories, one house banner).
 * The WebView loads nothing under Robolectric, so the page's end is reported by hand.
 */
@RunWith(RobolectricTestRunner.class)
public class InformationTest {

    private BackendServer backend;
    /**
     * Expected web addresses are built on this base, so a page path such as "carsharing" is
     * compared as server + path.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    private final String server = app.getString(R.string.server_url);

    @Before
    public void setUp() {
        // A fresh backend for every test, paired with the stop in tearDown.
        backend = AppHost.startBackend();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void fromTheStartEachInfoRowOpensItsTarget() {
        MainActivity main = openSection("Info");
        RecyclerView list = main.findViewById(R.id.info_list);
        // The adapter may still be filling, so the test waits for all seven rows before reading
        // any of them.
        AppHost.waitUntil("the info rows", () -> list.getAdapter().getItemCount() == 7);
        // AppHost.texts ends each text it finds with a newline, so row 0 reads as its label line
        // followed by its value line.
        assertEquals("Versione\n1.0\n", AppHost.texts(rowAt(list, 0)));

        // Row 1 opens the app's store page through a market: URI.
        assertEquals("market://details?id=com.dalteria.atam", tap(list, 1).getDataString());
        Intent feedback = tap(list, 2);
        assertEquals(Intent.ACTION_SENDTO, feedback.getAction());
        // getSchemeSpecificPart drops the "mailto:" scheme and leaves only the address, so the
        // address is compared on its own.
        assertEquals("feedback@example.com", feedback.getData().getSchemeSpecificPart());
        assertEquals("Feedback sull'app", feedback.getStringExtra(Intent.EXTRA_SUBJECT));
        // Rows 3 and 5 both open GenericWebViewActivity; assertWebPage checks the title, the page
        // address under server and the tracker name carried as extras.
        assertWebPage(tap(list, 3), "FAQ", "faq", "faq");
        Intent assistance = tap(list, 4);
        // The assistance Intent is kept so the activity can be started from it below.
        assertEquals(AssistanceActivity.class.getName(), assistance.getComponent().getClassName());
        assertWebPage(tap(list, 5), "Informativa sulla privacy", "privacy-policy", "privacyPolicy");
        assertEquals(AdvertisingActivity.class.getName(), tap(list, 6).getComponent().getClassName());

        // the assistance page's address opens the mail
        TextView content = AppHost.<AssistanceActivity>start(assistance).findViewById(R.id.content);
        // The link in the assistance text is a ClickableSpan, and calling onClick on the first
        // span plays the user's tap on it.
        Spanned text = (Spanned) content.getText();
        text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(content);
        // The mail Intent started by the span is the next one queued.
        assertEquals("assistenza@example.com", AppHost.nextStartedIntent().getData().getSchemeSpecificPart());
    }

    @Test
    public void theInfoViewMadeAgainKeepsSevenRowsAndARowTappedJustBeforeLeavingOpensNothing() {
        MainActivity main = openSection("Info");
        // Detaching and then attaching destroys and rebuilds the fragment's view while the
        // fragment itself stays; commitNow applies each step at once, so the list found next
        // belongs to the rebuilt view.
        Fragment info = main.getSupportFragmentManager().findFragmentById(R.id.main_container);
        main.getSupportFragmentManager().beginTransaction().detach(info).commitNow();
        main.getSupportFragmentManager().beginTransaction().attach(info).commitNow();
        RecyclerView list = main.findViewById(R.id.info_list);
        // Read straight after the attach, with no wait: the rebuilt list must hold seven rows, not
        // fourteen and not none.
        assertEquals(7, list.getAdapter().getItemCount());

        while (AppHost.nextStartedIntent() != null) ;
        // Row 4 is the assistance row; the queue was drained just before, so any Intent found
        // later comes from this click.
        rowAt(list, 4).performClick();
        main.onBackPressed();
        // Runs the back navigation's fragment transaction now, so the section is already gone
        // while the wait below runs.
        main.getSupportFragmentManager().executePendingTransactions();
        AppHost.settle(500);
        // After half a second nothing has been started: a row clicked just before leaving opens no
        // screen.
        assertNull(AppHost.nextStartedIntent());
    }

    @Test
    public void fromTheDrawerTheCarSharingPageLoadsWithTheHouseBannerWhoseTapOpensTheTrackingLink() {
        MainActivity main = openSection("Car sharing");
        assertEquals("Car sharing", ((TextView) main.findViewById(R.id.main_title)).getText().toString());
        WebView web = main.findViewById(R.id.web_view);
        // The shadow exposes the WebViewClient the fragment installed, so its callbacks can be
        // called directly.
        WebViewClient client = shadowOf(web).getWebViewClient();
        assertEquals(server + "carsharing", shadowOf(web).getLastLoadedUrl());
        // Once the page is reported finished, no dialog is left on screen.
        client.onPageFinished(web, server + "carsharing");
        assertNull(AppHost.dialog());
        // Returning true means the client handles the mailto: link itself rather than the WebView;
        // the mail Intent it starts is checked next.
        assertTrue(client.shouldOverrideUrlLoading(web, request("mailto:carsharing@example.com")));
        assertEquals("carsharing@example.com", AppHost.nextStartedIntent().getData().getSchemeSpecificPart());

        ImageView banner = main.findViewById(R.id.banner);
        // A BitmapDrawable on a visible banner means the banner image has been fetched and set,
        // not merely the view shown.
        AppHost.waitUntil("the house banner", () -> banner.getVisibility() == View.VISIBLE
                && banner.getDrawable() instanceof BitmapDrawable);
        banner.performClick();
        Intent tracking = AppHost.nextStartedIntent();
        assertEquals(Intent.ACTION_VIEW, tracking.getAction());
        // Uri.encode escapes the ':' and '/' of the page address, so it fits as a single
        // redirectTo value; only the prefix is compared, leaving the udid value open.
        assertTrue(tracking.getDataString(), tracking.getDataString().startsWith(
                server + "api/v2/adv/tracking/1/around?redirectTo=" + Uri.encode(server + "carsharing") + "&udid="));

        // A phone link on a device with no dialer is taken, and the app stays up.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // checkActivities(true) makes startActivity throw when no app can take the Intent; getting
        // true back with no exception shows the client handles that failure.
        assertTrue(client.shouldOverrideUrlLoading(web, request("tel:0965000000")));
    }

    @Test
    public void fromTheStartTheNewsAreListedAndTheBadgeDropsAsTheyAreRead() {
        MainActivity main = openSection("News");
        RecyclerView list = waitForNews(main);
        String promotion = AppHost.texts(rowAt(list, 0));
        // Each row reads as the "Nuova" mark, the title, then the category followed by " · " and
        // more, with the body as its last line.
        assertTrue(promotion, promotion.startsWith("Nuova\nSosta: 5 euro in regalo\nPromozioni · "));
        assertTrue(promotion, promotion.endsWith("\nCon il coupon BENVENUTO5 ricevi 5 euro di credito per la sosta.\n"));
        assertTrue(AppHost.texts(rowAt(list, 1)).startsWith("Nuova\nLavori sul lungomare\nInfo traffico · "));
        assertTrue(AppHost.texts(rowAt(list, 2)).startsWith("Nuova\nNuovi orari della linea 113\nATAM Informa · "));
        // All three news items start unread, so the News row's badge shows 3.
        assertEquals("News: 3", badge(main));

        read(list, 0);
        // Once read, row 0 loses its "Nuova" line and starts with the title.
        assertTrue(AppHost.texts(rowAt(list, 0)).startsWith("Sosta: 5 euro in regalo\n"));
        assertEquals("News: 2", badge(main));
        read(list, 1);
        read(list, 2);
        // After all three are read no badge is visible, so badge returns null.
        assertNull(badge(main));
        // the next fetch asks for the news after the newest one
        assertEquals(String.valueOf(new DatabaseManager().listNews(null).get(0).getDate()),
                SharedPreference.readFromSharedPreferencesByKey("LAST_UPDATE_DATE_NEWS"));
        // a news item taken off the read ones leaves their list
        News first = new DatabaseManager().listNews(null).get(0);
        // Removing an item from the read set must drop its id from getNewsRead.
        SharedPreference.removeNews(first);
        assertFalse(SharedPreference.getNewsRead().contains(first.getId()));
    }

    @Test
    public void afterTheStartTheDrawerCountsTheServersUnreadNewsWithNothingOpened() {
        MainActivity main = startMain();
        // The map remains the section while the badge still reaches 3, so the unread count is
        // fetched at start and not only when the news section opens.
        AppHost.waitUntil("the news badge", () -> "News: 3".equals(badge(main)));
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.main_container) instanceof MapFragment);
    }

    @Test
    public void whenTheFetchFailsTheStoredNewsStayListedWithTheirMarks() {
        MainActivity main = openSection("News");
        // One item is read while the fetch still works, so its read mark is stored.
        read(waitForNews(main), 0);
        tapDrawer(main, "Info");
        // Leaving for Info and coming back makes the news section fetch again, and that fetch gets
        // a 500.
        backend.failNext("api/v2/news", 500, "Errore");
        tapDrawer(main, "News");
        RecyclerView list = waitForNews(main);
        // Gives the failed answer time to be handled before the list is checked.
        AppHost.settle(500);
        // The stored list is still shown: row 0 keeps its read state and row 1 its "Nuova" mark,
        // so the badge stays at 2.
        assertTrue(AppHost.texts(rowAt(list, 0)).startsWith("Sosta: 5 euro in regalo\n"));
        assertTrue(AppHost.texts(rowAt(list, 1)).startsWith("Nuova\n"));
        assertEquals("News: 2", badge(main));
    }

    /**
     * Checks the Intent targets GenericWebViewActivity with the given title, the page at server +
     * path and the tracker name in its extras.
     */
    private void assertWebPage(Intent intent, String title, String path, String tracker) {
        assertEquals(GenericWebViewActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(title, intent.getStringExtra("com.posytron.atam.webview.title"));
        assertEquals(server + path, intent.getStringExtra("com.posytron.atam.webview.url"));
        assertEquals(tracker, intent.getStringExtra("com.posytron.atam.webview.tracker"));
    }

    /**
     * Drains earlier Intents, clicks the row and polls for the next started Intent; the
     * one-element array lets the lambda hand the found Intent back.
     */
    private static Intent tap(RecyclerView list, int position) {
        while (AppHost.nextStartedIntent() != null) ;
        rowAt(list, position).performClick();
        Intent[] next = new Intent[1];
        AppHost.waitUntil("the target of row " + position, () -> (next[0] = AppHost.nextStartedIntent()) != null);
        return next[0];
    }

    /**
     * Waits until the news list has its three rows, then returns it.
     */
    private static RecyclerView waitForNews(MainActivity main) {
        RecyclerView list = main.findViewById(R.id.news_list);
        AppHost.waitUntil("the news", () -> list.getAdapter().getItemCount() == 3);
        return list;
    }

    /** The row at the adapter position, scrolled into view. */
    private static View rowAt(RecyclerView list, int position) {
        // findViewHolderForAdapterPosition returns null for a row that has not been laid out, so
        // the row is scrolled in and given 50 ms to lay out first.
        list.scrollToPosition(position);
        AppHost.settle(50);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Clicks a news row and lets 100 ms pass so the read mark and the badge can update.
     */
    private static void read(RecyclerView list, int position) {
        rowAt(list, position).performClick();
        AppHost.settle(100);
    }

    /** The drawer's visible badges, as "row label: count", or null when none shows. */
    private static String badge(MainActivity main) {
        RecyclerView drawer = main.findViewById(R.id.drawer_list);
        // The loop below needs every drawer row laid out, so it waits until all seven children
        // exist.
        AppHost.waitUntil("the drawer rows", () -> drawer.getChildCount() == 7);
        String badges = null;
        for (int i = 0; i < drawer.getChildCount(); i++) {
            TextView badge = drawer.getChildAt(i).findViewById(R.id.badge);
            if (badge.getVisibility() == View.VISIBLE) {
                String label = ((TextView) drawer.getChildAt(i).findViewById(R.id.title)).getText() + ": " + badge.getText();
                // Joins several visible badges with ", ", for example "News: 3, Info: 1"; with
                // exactly one it stays "News: 3".
                badges = badges == null ? label : badges + ", " + label;
            }
        }
        return badges;
    }

    /** Starts the app, waits for MainActivity and taps the drawer row with the given label. */
    private static MainActivity openSection(String label) {
        MainActivity main = startMain();
        tapDrawer(main, label);
        return main;
    }

    /**
     * Each Intent polled inside waitUntil is consumed; those without a component or aimed
     * elsewhere are skipped, and the first one for MainActivity is started and returned.
     */
    private static MainActivity startMain() {
        AppHost.launch();
        Intent[] next = new Intent[1];
        AppHost.waitUntil("the app starts MainActivity", () -> {
            Intent intent = AppHost.nextStartedIntent();
            if (intent != null && intent.getComponent() != null
                    && intent.getComponent().getClassName().equals(MainActivity.class.getName())) next[0] = intent;
            return next[0] != null;
        });
        return AppHost.start(next[0]);
    }

    private static void tapDrawer(MainActivity main, String label) {
        // The 100 ms settle lets the section switch run before the caller looks at the screen.
        drawerRow(main, label).performClick();
        AppHost.settle(100);
    }

    /**
     * Finds the drawer row whose title equals the label exactly; an unknown label fails the test
     * with its name.
     */
    private static View drawerRow(MainActivity main, String label) {
        RecyclerView drawer = main.findViewById(R.id.drawer_list);
        AppHost.waitUntil("the drawer rows", () -> drawer.getChildCount() == 7);
        for (int i = 0; i < drawer.getChildCount(); i++) {
            TextView title = drawer.getChildAt(i).findViewById(R.id.title);
            if (title.getText().toString().equals(label)) return drawer.getChildAt(i);
        }
        throw new AssertionError("no drawer row " + label);
    }

    /** A link tap as the WebView reports it on API 24 and later. */
    private static WebResourceRequest request(String url) {
        // Fixed answers for a link tap: a GET in the main frame, made by a gesture and not reached
        // through a redirect.
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }
}
