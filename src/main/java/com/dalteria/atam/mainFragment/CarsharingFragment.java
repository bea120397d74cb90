/*
 * Shows the server's carsharing page in a WebView and an ad slot below it. Link taps go through
 * handleUrl, which hands mail, phone, PDF and web links to other apps. Each onResume asks
 * AdvInteractor for an ad at the current location. The answer comes back through onAdvSuccess,
 * which picks a native AdMob ad, an AdMob banner or an image banner by typology, or through
 * onAdvServiceError, which shows a placeholder. onPause stops the LocationTracker that onResume
 * created, and nativeAd holds the native ad on screen so it can be destroyed when replaced or when
 * the view goes.
 */
package com.dalteria.atam.mainFragment;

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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.dalteria.atam.R;
import com.dalteria.atam.activity.MainActivity;
import com.dalteria.atam.apiCommunication.services.adv.AdvInteractor;
import com.dalteria.atam.apiCommunication.services.adv.OnAdvReadyCallback;
import com.dalteria.atam.app.AtamApplication;
import com.dalteria.atam.model.Adv;
import com.dalteria.atam.utils.AdsUtils;
import com.dalteria.atam.utils.AnalyticsUtils;
import com.dalteria.atam.utils.Connectivity;
import com.dalteria.atam.utils.LocationTracker;
import com.dalteria.atam.utils.custom_tabs.CustomTabActivityHelper;

/**
 * Implementing OnAdvReady lets onResume pass the fragment itself as the callback for the ad
 * request.
 */
public class CarsharingFragment extends Fragment implements OnAdvReadyCallback.OnAdvReady {


    /**
     * The WebView of this instance's current view.
     */
    public WebView webView;
    /**
     * Created in onCreateView and dismissed by onPageFinished or onDestroyView.
     */
    ProgressDialog progress;
    ImageView banner;
    /**
     * Replaced on every onResume and stopped in onPause, so onPause relies on onResume having run
     * first.
     */
    LocationTracker locationTracker;
    private AdvInteractor advInteractorImpl;
    private AdView adView;
    private UnifiedNativeAdView unifiedNativeAdView;
    /**
     * Holds the native ad currently on screen, or null if none has loaded yet.
     */
    private UnifiedNativeAd nativeAd;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        AnalyticsUtils.trackAnalyticsScreen(getActivity(), getString(R.string.carsharing_fragment_tracker));
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // The one layout holds all three ad views (image banner, AdMob banner, native) next to the
        // WebView; onAdvSuccess shows one and hides the others.
        View rootView = inflater.inflate(R.layout.content_generic_web_view, container, false);
        ((MainActivity) getActivity()).setActionBarTitle(false, getString(R.string.car_sharing));

        // The page path is appended directly to the server_url resource with no separator added.
        final String url = getString(R.string.server_url) + "carsharing";
        banner = (ImageView) rootView.findViewById(R.id.banner);
        adView = (AdView) rootView.findViewById(R.id.adView);
        unifiedNativeAdView = (UnifiedNativeAdView) rootView.findViewById(R.id.native_ad_view);

        webView = (WebView) rootView.findViewById(R.id.web_view);
        // DOM storage and JavaScript are enabled before the first loadUrl so the server page's
        // scripts run on its first load.
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(url);
        // Indeterminate and cancelable by the user; onPageFinished dismisses it, or onDestroyView
        // when the user leaves first.
        progress = ProgressDialog.show(getContext(), getString(R.string.app_name), getString(R.string.loading), true, true);

        // With multiple windows supported, a page request for a new window reaches onCreateWindow
        // below instead of being ignored.
        webView.getSettings().setSupportMultipleWindows(true);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
                // A bare child WebView is handed back through the transport so the page's open
                // request completes; it is not added to the layout here.
                WebView childView = new WebView(getContext());
                WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
                transport.setWebView(childView);
                // sendToTarget delivers the transport so WebView binds the child, and returning
                // true reports that a window was created.
                resultMsg.sendToTarget();
                return true;
            }

            // Falls back to WebChromeClient's default handling of JavaScript alerts.
            public boolean onJsAlert(WebView view, String url, String message,
                                     final JsResult result) {

                return super.onJsAlert(view, url, message, result);
            }
        });

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                try {
                    // onPageFinished runs for every page that finishes, not only the first; any
                    // exception from dismissing is ignored.
                    progress.dismiss();
                } catch (Exception e) {
                }
            }

            // The String overload is called on older API levels and the WebResourceRequest
            // overload on newer ones; both give the same answer through handleUrl.
            @SuppressWarnings("deprecation")
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return handleUrl(url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return handleUrl(request.getUrl().toString());
            }


        });

        return rootView;
    }

    /**
     * Returns true when the URL was handed to another app, or no app takes it, so the WebView does
     * not load it. This covers every http(s) link, including server pages. Only other schemes stay
     * in the WebView, and the first loadUrl never passes through here.
     */
    private boolean handleUrl(String url) {
        try {
            if (url.startsWith("mailto:")) {
                MailTo mt = MailTo.parse(url);
                Intent i = newEmailIntent(getContext(), mt.getTo());
                startActivity(i);
                return true;
            } else if (url.startsWith("tel:")) {
                startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse(url)));
                return true;
            } else if (url.endsWith(".pdf")) {
                Intent pdfIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                 startActivity(pdfIntent);
                return true;
            } else if (url.startsWith("http://") || url.startsWith("https://")) {
                Intent viewIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(viewIntent);

                return true;
            }
        } catch (ActivityNotFoundException e) {
            // No app on the device opens this link (no dialer, mail app or viewer).
            return true;
        }
        // Any other scheme, such as about: or javascript:, returns false and the WebView loads it
        // itself.
        return false;
    }

    public Intent newEmailIntent(Context context, String address) {
        // ACTION_SENDTO with a mailto URI limits the handlers to apps that send messages to that
        // address.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                "mailto", address, null));
        return intent;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Coordinates are read straight after the tracker is built, so the request uses whatever
        // position it has at that moment.
        locationTracker = new LocationTracker(getContext());
        advInteractorImpl = new AdvInteractor();
        // A fresh request is made on every resume, so returning to the screen can replace the ad
        // shown.
        advInteractorImpl.getAdv(CarsharingFragment.this, getString(R.string.carsharing_fragment_tracker),
                locationTracker.getLatitude(), locationTracker.getLongitude());
    }

    @Override
    public void onPause() {
        super.onPause();
        locationTracker.stopUsingTracker();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The loading dialog and the native ad shown go with the page.
        progress.dismiss();
        if (nativeAd != null)
            nativeAd.destroy();
    }

    //Inizio logica per pubblicità
    @Override
    public void onAdvSuccess(Adv adv) {
        // The ad answer can arrive after the fragment is detached; getString and getContext below
        // need it attached, so such late answers are dropped.
        if (isAdded()) {
            // The event label joins the screen tracker name and the ad id, so an ad with id 42
            // logs "<tracker>/42".
            AnalyticsUtils.logAnalyticsEvent(getContext(), "adv", "view", getString(R.string.carsharing_fragment_tracker) + "/" + adv.getId());
            if (adv.getTypology().equals("nativeAdmob")){
                banner.setVisibility(View.GONE);
                adView.setVisibility(View.GONE);
                // The other two ad views are hidden at once, but the native view is made visible
                // only when an ad actually loads.
                AdLoader adLoader = new AdLoader.Builder(getContext(), getString(R.string.ad_native_unit_id))
                        .forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                            @Override
                            public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                                // Show the ad.
                                if (!isAdded()) {
                                    unifiedNativeAd.destroy();
                                    return;
                                }
                                // The native ad arrives asynchronously; this point is reached only
                                // while still attached. It takes the place of the one shown before.
                                if (nativeAd != null)
                                    nativeAd.destroy();
                                nativeAd = unifiedNativeAd;
                                unifiedNativeAdView.setVisibility(View.VISIBLE);
                                AdsUtils.populateNativeAdView(unifiedNativeAdView, unifiedNativeAd);
                            }

                        })
                        .withAdListener(new AdListener() {
                            @Override
                            public void onAdFailedToLoad(int errorCode) {
                            }
                        })
                        .withNativeAdOptions(new NativeAdOptions.Builder()
                                // Methods in the NativeAdOptions.Builder class can be
                                // used here to specify individual options settings.
                                .build())
                        .build();

                adLoader.loadAd(new AdRequest.Builder().build());
            }else if (adv.getTypology().equals("admob")) {
                unifiedNativeAdView.setVisibility(View.GONE);
                banner.setVisibility(View.GONE);
                adView.setVisibility(View.VISIBLE);
                AdRequest adRequest = new AdRequest.Builder().build();
                adView.loadAd(adRequest);
            } else {
                unifiedNativeAdView.setVisibility(View.GONE);
                adView.setVisibility(View.GONE);
                // Glide loads the banner image asynchronously and shows ads_placeholder if the
                // load fails.
                String bannerUrl = adv.getBannerImageUrl();
                Glide.with(getContext())
                        .load(bannerUrl)
                        .error(R.drawable.ads_placeholder)
                        .into(banner);
                banner.setVisibility(View.VISIBLE);
                // Only an ad with a link gets a click handler; otherwise the handler is cleared so
                // a previous ad's link is not reused.
                if (!TextUtils.isEmpty(adv.getBannerLink())) {
                    banner.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            AnalyticsUtils.logAnalyticsEvent(getContext(), "adv", "click", getString(R.string.carsharing_fragment_tracker) + "/" + adv.getId());

                            if (Connectivity.isOnline(AtamApplication.getAppContext())) {
                                String link = adv.getBannerLink();
                                String trackingLink = getString(R.string.server_url) +
                                        String.format(
                                                "api/v2/adv/tracking/%s/around?redirectTo=%s&udid=%s",
                                                adv.getId(),
                                                Uri.encode(link),
                                                Settings.Secure.getString(AtamApplication.getAppContext().getContentResolver(), Settings.Secure.ANDROID_ID)
                                        );

                                CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                                builder.setToolbarColor(ContextCompat.getColor(getContext(), R.color.white));
                                builder.addDefaultShareMenuItem();
                                CustomTabsIntent customTabsIntent = builder.build();
                                // The tracking URL opens in a Custom Tab with a white toolbar and
                                // a share item; the fallback given here opens it with a plain
                                // ACTION_VIEW intent.
                                CustomTabActivityHelper.openCustomTab(
                                        getActivity(), customTabsIntent, Uri.parse(trackingLink),
                                        new CustomTabActivityHelper.CustomTabFallback() {
                                            @Override
                                            public void openUri(Activity activity, Uri uri) {
                                                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                                activity.startActivity(intent);
                                            }
                                        });
                            } else {
                                Toast.makeText(AtamApplication.getAppContext(),
                                        R.string.toast_text_no_internet_connection,
                                        Toast.LENGTH_SHORT).show();
                            }
                        }
                    });

                } else {
                    banner.setOnClickListener(null);
                }

            }
        }
    }


    @Override
    public void onAdvServiceError(String message) {
        // On a service error only the image banner is changed; the visibility of adView and the
        // native view is left as it was.
        if (isAdded()) {
            banner.setVisibility(View.VISIBLE);
            banner.setImageResource(R.drawable.ads_placeholder);
        }
    }
}
