/*
 * Robolectric tests of GenericWebViewActivity against a BackendServer that is started before each
 * test and stopped after it. The WebView loads nothing here, so the tests read the last loaded URL
 * from its shadow. They act as the page by calling the registered WebViewClient's onPageFinished
 * and shouldOverrideUrlLoading themselves, and they feed adverts straight into onAdvSuccess.
 * Started intents come from AppHost.nextStartedIntent. Tracking links are fetched with an
 * HttpURLConnection that does not follow redirects, so the Location header can be read. Analytics
 * events are found by scanning the log lines under the AnalyticsUtils tag.
 */
package com.dalteria.atam.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.FrameLayout;

import com.dalteria.atam.R;
import com.dalteria.atam.host.AppHost;
import com.dalteria.atam.model.Adv;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Map;

import backend.BackendServer;

/**
 * Web pages (job 19): GenericWebViewActivity started as the info section starts it, on the pages
 * of the backend stand-in, with the advert of GET api/v2/adv (the stand-in's house banner). The
 * WebView loads nothing under Robolectric, so the tests play the page's part through the
 * WebViewClient callbacks.
 */
@RunWith(RobolectricTestRunner.class)
public class GenericWebViewActivityTest {

    /**
     * A new server for each test; tearDown stops it so the next test starts from a fresh one.
     */
    private BackendServer backend;
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * The base URL from resources; every expected page and API URL is built by appending a path to
     * it.
     */
    private final String server = app.getString(R.string.server_url);

    @Before
    public void setUp() {
        backend = AppHost.startBackend();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void theFaqPageLoadsWithTheHouseBannerWhoseTapOpensTheTrackingLink() throws Exception {
        GenericWebViewActivity page = AppHost.start(pageIntent("FAQ", "faq", "faq"));
        WebView web = page.findViewById(R.id.web_view);
        String url = shadowOf(web).getLastLoadedUrl();
        assertEquals(server + "faq", url);
        // Confirms that the backend really serves the URL the activity built, because the WebView
        // never fetches it.
        assertEquals(200, get(url).getResponseCode());
        // A dialog stays up while the page loads, and only the client's onPageFinished, called
        // here by hand, takes it down.
        assertNotNull(AppHost.dialog());
        shadowOf(web).getWebViewClient().onPageFinished(web, url);
        assertNull(AppHost.dialog());

        ImageView banner = waitForBanner(page);
        // When a house banner is shown, the ad-network container stays hidden.
        assertEquals(View.GONE, page.findViewById(R.id.adView).getVisibility());
        banner.performClick();
        Intent tracking = AppHost.nextStartedIntent();
        assertEquals(Intent.ACTION_VIEW, tracking.getAction());
        // Only the prefix is fixed: the target is escaped with Uri.encode, so its ':' and '/'
        // appear percent-encoded, and the udid value that follows is not checked.
        assertTrue(tracking.getDataString(), tracking.getDataString().startsWith(
                server + "api/v2/adv/tracking/1/around?redirectTo=" + Uri.encode(server + "carsharing") + "&udid="));
        // the stand-in counts the tap and sends the browser on to the advertiser's page
        assertEquals(server + "carsharing", get(tracking.getDataString()).getHeaderField("Location"));
        // The event joins the page's tracker extra and the advert id, here faq and 1.
        assertTrue(loggedEvent("adv / click / faq/1"));

        // a link with its own query reaches the advertiser whole
        page.onAdvSuccess(new Gson().fromJson("{\"id\": 3, \"typology\": \"banner\", \"bannerLink\": \"" + server + "carsharing?zona=B&giorni=7\"}", Adv.class));
        banner.performClick();
        assertEquals(server + "carsharing?zona=B&giorni=7", get(AppHost.nextStartedIntent().getDataString()).getHeaderField("Location"));
    }

    @Test
    public void aPageWithATrackerAndNoTitleOpens() {
        // Only the URL and tracker extras are given; with no title extra the page still loads the
        // URL.
        GenericWebViewActivity page = AppHost.start(new Intent(app, GenericWebViewActivity.class)
                .putExtra("com.posytron.atam.webview.url", server + "faq")
                .putExtra("com.posytron.atam.webview.tracker", "faq"));
        assertEquals(server + "faq", shadowOf((WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl());
    }

    @Test
    public void pageLinksLeaveTheWebViewByTheirSchemeAndThePrivacyPageHasNoAdvert() {
        GenericWebViewActivity page = AppHost.start(pageIntent("Informativa sulla privacy", "privacy-policy", "privacyPolicy"));
        WebView web = page.findViewById(R.id.web_view);
        WebViewClient client = shadowOf(web).getWebViewClient();

        // The SENDTO data holds only the address, with '@' encoded as %40; the subject query is
        // not part of the data string.
        assertTrue(client.shouldOverrideUrlLoading(web, request("mailto:info@example.com?subject=Orari")));
        assertIntent(Intent.ACTION_SENDTO, "mailto:info%40example.com");
        // tel: links are sent to the dialer with ACTION_DIAL, which needs no call permission.
        assertTrue(client.shouldOverrideUrlLoading(web, request("tel:0965000000")));
        assertIntent(Intent.ACTION_DIAL, "tel:0965000000");
        // A link on the backend's own host also leaves the WebView through a VIEW intent, the same
        // as the external https link below.
        assertTrue(client.shouldOverrideUrlLoading(web, request(server + "orari.pdf")));
        assertIntent(Intent.ACTION_VIEW, server + "orari.pdf");
        assertTrue(client.shouldOverrideUrlLoading(web, request("https://www.example.com/")));
        assertIntent(Intent.ACTION_VIEW, "https://www.example.com/");
        // about:blank is the only URL here that gets false back, so the WebView would load it
        // itself and no intent is started, as the next line checks.
        assertFalse(client.shouldOverrideUrlLoading(web, request("about:blank")));
        assertNull(AppHost.nextStartedIntent());
        // on a device with no dialer the link is taken and the page stays up
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertTrue(client.shouldOverrideUrlLoading(web, request("tel:0965000000")));

        // Gives the advert request time to finish before checking that the privacy page's banner
        // stays hidden.
        AppHost.settle(1000);
        assertEquals(View.GONE, page.findViewById(R.id.banner).getVisibility());
    }

    @Test
    public void offlineABannerTapOnlyShowsTheMessage() {
        ImageView banner = waitForBanner(AppHost.start(pageIntent("FAQ", "faq", "faq")));
        // The network goes away only after the banner has loaded online, so the connection check
        // runs at tap time.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        banner.performClick();
        assertEquals("Nessuna connessione a Internet", ShadowToast.getTextOfLatestToast());
        assertNull(AppHost.nextStartedIntent());
    }

    @Test
    public void aFailedAdvertShowsThePlaceholderAndTheAdNetworkKindsLeaveTheSlotEmpty() {
        // Only the next api/v2/adv call fails, so the page's one advert request gets the 500.
        backend.failNext("api/v2/adv", 500, "Errore");
        GenericWebViewActivity page = AppHost.start(pageIntent("FAQ", "faq", "faq"));
        ImageView banner = page.findViewById(R.id.banner);
        AppHost.waitUntil("the placeholder", () -> banner.getVisibility() == View.VISIBLE);
        // The placeholder is a GradientDrawable, which tells it apart from a loaded banner, a
        // BitmapDrawable in waitForBanner.
        assertTrue(banner.getDrawable() instanceof GradientDrawable);

        // the ads stand-in serves no ad of either kind
        FrameLayout adView = page.findViewById(R.id.adView);
        // An admob advert hides the banner and shows the adView, which stays empty because no ad
        // is served.
        page.onAdvSuccess(adv("admob"));
        // Lets the work posted by onAdvSuccess run before the views are checked.
        AppHost.settle(200);
        assertEquals(View.GONE, banner.getVisibility());
        assertEquals(View.VISIBLE, adView.getVisibility());
        assertEquals(0, adView.getChildCount());
        // A nativeAdmob advert leaves both the adView and the native ad view hidden.
        page.onAdvSuccess(adv("nativeAdmob"));
        AppHost.settle(200);
        assertEquals(View.GONE, adView.getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.native_ad_view).getVisibility());
    }

    /** The intent with the extras that InfoFragment sends. */
    private Intent pageIntent(String title, String path, String tracker) {
        // Every extra key is a plain string that the activity reads, and the URL is always server
        // plus path.
        return new Intent(app, GenericWebViewActivity.class)
                .putExtra("com.posytron.atam.webview.title", title)
                .putExtra("com.posytron.atam.webview.url", server + path)
                .putExtra("com.posytron.atam.webview.tracker", tracker);
    }

    private static ImageView waitForBanner(GenericWebViewActivity page) {
        ImageView banner = page.findViewById(R.id.banner);
        // Both conditions are needed: the placeholder shown on a failed advert is also visible,
        // but it is not a bitmap.
        AppHost.waitUntil("the house banner", () -> banner.getVisibility() == View.VISIBLE
                && banner.getDrawable() instanceof BitmapDrawable);
        return banner;
    }

    private static Adv adv(String typology) {
        // An advert with only an id and a typology, with no banner link, enough to choose which
        // slot is shown.
        return new Gson().fromJson("{\"id\": 2, \"typology\": \"" + typology + "\"}", Adv.class);
    }

    private static void assertIntent(String action, String data) {
        Intent intent = AppHost.nextStartedIntent();
        assertEquals(action, intent.getAction());
        assertEquals(data, intent.getDataString());
    }

    private static boolean loggedEvent(String event) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AnalyticsUtils")) {
            // Only an exact match of the whole message counts, so an event with more text after it
            // does not.
            if (item.msg.equals("event " + event)) return true;
        }
        return false;
    }

    private static HttpURLConnection get(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // Redirects are not followed, so the caller reads the Location header of the tracking
        // response instead of the target page.
        connection.setInstanceFollowRedirects(false);
        // Called only to send the request and read the status line, so that headers are ready when
        // the connection is returned.
        connection.getResponseCode();
        return connection;
    }

    /** A link tap as the WebView reports it on API 24 and later. */
    static WebResourceRequest request(String url) {
        // Implements the WebResourceRequest overload of shouldOverrideUrlLoading. Every request is
        // a main-frame GET with a user gesture, no redirect and no headers.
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
