/*
 * Opens a web page whose title and URL come from intent extras, inside a JavaScript-enabled
 * WebView, with a progress dialog shown until the first page finishes. Links that the page
 * navigates to are sent to handleUrl, which passes mailto, tel, PDF and http(s) links to outside
 * apps. When a tracker extra is present, each resume logs a screen view, and for the car-sharing
 * and FAQ titles it requests an ad for the current location. The AdvInteractor reports back
 * through onAdvSuccess or onAdvServiceError, which choose between a native AdMob ad, an AdMob
 * banner or a server-supplied image banner.
 */
package com.dalteria.atam.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.MailTo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.dalteria.atam.R;
import com.dalteria.atam.apiCommunication.services.adv.AdvInteractor;
import com.dalteria.atam.apiCommunication.services.adv.OnAdvReadyCallback;
import com.dalteria.atam.app.AtamApplication;
import com.dalteria.atam.model.Adv;
import com.dalteria.atam.utils.AdsUtils;
import com.dalteria.atam.utils.AnalyticsUtils;
import com.dalteria.atam.utils.Connectivity;
import com.dalteria.atam.utils.LocationTracker;
import com.dalteria.atam.utils.custom_tabs.CustomTabActivityHelper;

public class GenericWebViewActivity extends AppCompatActivity implements OnAdvReadyCallback.OnAdvReady {

    /**
     * Views and helpers shared by onCreate, onResume, onPause and the ad callbacks; the three ad
     * views are mutually exclusive, with each ad branch hiding the other two.
     */
    WebView webView;
    String title;
    ProgressDialog progress;
    String url;
    private AdvInteractor advInteractorImpl;
    LocationTracker locationTracker;
    ImageView banner;
    private AdView adView;
    private UnifiedNativeAdView unifiedNativeAdView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_generic_web_view);
        // Must run before the title is set and the URL is loaded, since both read the fields it
        // fills; a missing extra leaves them null.
        getDataFromExtras();
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back);

        TextView title_header = findViewById(R.id.main_title);
        title_header.setText(title);
        banner = findViewById(R.id.banner);
        adView = findViewById(R.id.adView);
        unifiedNativeAdView = findViewById(R.id.native_ad_view);

        webView= findViewById(R.id.web_view);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(url);
        // The dialog is cancelable, so the user can close it with back, and onPageFinished
        // dismisses it when the page finishes loading.
        progress = ProgressDialog.show( this, getString(R.string.app_name),
                getString(R.string.loading),true, true );
        // With multiple windows enabled, window.open and target=_blank go through onCreateWindow,
        // which hands back a new WebView through the transport message; returning true tells
        // WebView the window was provided.
        webView.getSettings().setSupportMultipleWindows(true);
        webView.setWebChromeClient(new WebChromeClient( ) {
            @Override
            public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
                WebView.WebViewTransport transport = (WebView.WebViewTransport)resultMsg.obj;
                WebView webView = new WebView(getApplicationContext());
                transport.setWebView(webView);
                resultMsg.sendToTarget();
                return true;
            }
            @Override
            public boolean onJsAlert(WebView view, String url, String message,
                                     JsResult result) {

                return super.onJsAlert(view, url, message, result);
            }
        });

        webView.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageFinished(WebView view, String url) {
                // Any exception from dismissing, for example after the activity's window is gone,
                // is swallowed.
                try{
                    progress.dismiss();
                }catch (Exception e){
                }
            }

            // Both overloads route to handleUrl: the String form is used on older platform
            // versions, and the WebResourceRequest form on newer ones.
            @Override
            public boolean shouldOverrideUrlLoading(final WebView view, String url) {
                return handleUrl(url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(final WebView view, WebResourceRequest request) {
                Uri uri = request.getUrl();
                return GenericWebViewActivity.this.handleUrl(uri.toString());
            }
        });

    }

    private boolean handleUrl(String url) {
        try {
            if(url.startsWith("mailto:")){
                Context c = GenericWebViewActivity.this;
                // MailTo.parse extracts the recipient part of the mailto URI, so query parts such
                // as a subject are not passed on.
                Intent intent = newEmailIntent(c, MailTo.parse(url).getTo());
                c.startActivity(intent);
                return true;
            }
            else if(url.startsWith("tel:")){
                Intent dialIntent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                startActivity(dialIntent);
                return true;
            }
            else if(url.endsWith(".pdf")){
                Intent open_br = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(open_br);
                return true;
            }
            else if (url.startsWith("http://") || url.startsWith("https://")) {
                Intent open_br = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(open_br);
                return true;
            }
            else {
                return false;
            }
        } catch (ActivityNotFoundException e) {
            // No app on the device opens this link (no dialer, mail app or viewer).
            return true;
        }
    }

    /**
     * Builds an ACTION_SENDTO mailto intent for the single address.
     */
    public Intent newEmailIntent(Context context, String address) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                "mailto", address, null));
        return intent;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if(id == android.R.id.home){
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Keys are checked one at a time, so a bundle with only the URL still loads the page with a
     * null title.
     */
    private void getDataFromExtras(){

        Bundle bundle = getIntent().getExtras();
        if(bundle != null){
            if(bundle.containsKey("com.posytron.atam.webview.title"))
                title = bundle.getString("com.posytron.atam.webview.title");
            if(bundle.containsKey("com.posytron.atam.webview.url"))
                url = bundle.getString("com.posytron.atam.webview.url");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Without the tracker extra, neither analytics nor an ad request happens.
        Bundle bundle = getIntent().getExtras();
        if(bundle != null){
            if(bundle.containsKey("com.posytron.atam.webview.tracker")){
                AnalyticsUtils.trackAnalyticsScreen(this, bundle.getString("com.posytron.atam.webview.tracker"));

                // The title is compared with localized strings, so ads are requested only when the
                // caller passed exactly the car-sharing or FAQ title.
                if(getString(R.string.car_sharing).equals(title) || getString(R.string.faq_title).equals(title)){
                    // Each resume creates a new tracker and interactor and requests a new ad;
                    // onPause stops the tracker created here.
                    locationTracker = new LocationTracker(this);
                    advInteractorImpl = new AdvInteractor();
                    advInteractorImpl.getAdv(this, bundle.getString("com.posytron.atam.webview.tracker"), locationTracker.getLatitude(), locationTracker.getLongitude());
                }

            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        if(locationTracker != null)
            locationTracker.stopUsingTracker();
    }

    @Override
    public void onAdvSuccess(Adv adv) {

        // The ad callback can arrive after the user has left, so the views are only touched while
        // the activity is not finishing.
        if(!isFinishing()) {

            String webViewTracker = "";
            Bundle bundle = getIntent().getExtras();
            if(bundle != null){
                if(bundle.containsKey("com.posytron.atam.webview.tracker")){
                    webViewTracker = bundle.getString("com.posytron.atam.webview.tracker");
                }
            }

            // The event label joins the tracker and the ad id; for example, tracker "faq" and id 7
            // give "faq/7".
            AnalyticsUtils.logAnalyticsEvent(GenericWebViewActivity.this, "adv", "view", webViewTracker + "/" + adv.getId());

            // The typology string picks the branch: "nativeAdmob", "admob" or any other value,
            // which is treated as an image banner from the server.
            if(adv.getTypology().equals("nativeAdmob")){

                banner.setVisibility(View.GONE);
                adView.setVisibility(View.GONE);

                AdLoader.Builder builder = new AdLoader.Builder(this, getString(R.string.ad_native_unit_id));
                builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                    @Override
                    public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                        // The native ad can load after the activity starts finishing; it is then
                        // destroyed instead of shown.
                        if (isFinishing()) {
                            unifiedNativeAd.destroy();
                        } else {
                            unifiedNativeAdView.setVisibility(View.VISIBLE);
                            // Show the ad.
                            AdsUtils.populateNativeAdView(unifiedNativeAdView, unifiedNativeAd);
                        }
                    }

                });
                AdLoader adLoader = builder.withAdListener(new AdListener() {
                    // Load failures are ignored, so no ad view is made visible by this branch.
                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                    }
                }).withNativeAdOptions(new NativeAdOptions.Builder()
                        .build())
                        .build();

                adLoader.loadAd(new AdRequest.Builder().build());
            }
            else if(adv.getTypology().equals("admob")){
                banner.setVisibility(View.GONE);
                unifiedNativeAdView.setVisibility(View.GONE);
                adView.setVisibility(View.VISIBLE);

                AdRequest adRequest = new AdRequest.Builder().build();
                adView.loadAd(adRequest);
            }
            else{
                adView.setVisibility(View.GONE);
                unifiedNativeAdView.setVisibility(View.GONE);

                // Glide shows the placeholder drawable if the image fails to load.
                Glide.with(getApplicationContext()).load(adv.getBannerImageUrl())
                        .error(R.drawable.ads_placeholder)
                        .into(banner);
                banner.setVisibility(View.VISIBLE);

                // With an empty link, the listener is cleared so a banner kept from an earlier
                // resume does not keep an old link.
                if(!TextUtils.isEmpty(adv.getBannerLink())){
                    final String finalWebViewTracker = webViewTracker;
                    banner.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if(Connectivity.isOnline(AtamApplication.getAppContext())){
                                AnalyticsUtils.logAnalyticsEvent(GenericWebViewActivity.this, "adv", "click", finalWebViewTracker + "/" + adv.getId());
                                String advUrl = getString(R.string.server_url)+
                                        String.format("api/v2/adv/tracking/%s/around?redirectTo=%s&udid=%s", adv.getId(), Uri.encode(adv.getBannerLink()),
                                                Settings.Secure.getString(AtamApplication.getAppContext().getContentResolver(), Settings.Secure.ANDROID_ID));
                                CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                                builder.setToolbarColor(ContextCompat.getColor(GenericWebViewActivity.this, R.color.white));
                                builder.addDefaultShareMenuItem();
                                CustomTabsIntent customTabsIntent = builder.build();
                                // The fallback passed here opens the URI with a plain ACTION_VIEW
                                // intent.
                                CustomTabActivityHelper.openCustomTab(GenericWebViewActivity.this,
                                        customTabsIntent, Uri.parse(advUrl), new CustomTabActivityHelper.CustomTabFallback() {
                                            @Override
                                            public void openUri(Activity activity, Uri uri) {
                                                activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
                                            }
                                        });
                            }
                            else{
                                // When offline, only a toast is shown, and no analytics event is
                                // logged for the click.
                                Toast.makeText(AtamApplication.getAppContext(), R.string.toast_text_no_internet_connection, Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }
                else
                    banner.setOnClickListener(null);

            }

        }
    }

    @Override
    public void onAdvServiceError(String errorMsg) {
        // On a service error, the placeholder image is shown; its click listener is left as it
        // was.
        banner.setVisibility(View.VISIBLE);
        banner.setImageResource(R.drawable.ads_placeholder);
    }
}
