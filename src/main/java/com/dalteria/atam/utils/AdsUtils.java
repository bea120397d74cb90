package com.dalteria.atam.utils;

import android.view.View;
import android.widget.TextView;

import com.dalteria.atam.R;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

public class AdsUtils {

    /**
     * Fills the native ad view from the ad. The view must hold the TextViews ad_headline, ad_body
     * and ad_call_to_action (the last may be a Button). Body and call to action are optional
     * assets of a native ad, so their views are hidden when the ad has none.
     */
    public static void populateNativeAdView(UnifiedNativeAdView adView, UnifiedNativeAd nativeAd) {
        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setBodyView(adView.findViewById(R.id.ad_body));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));

        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());

        if (nativeAd.getBody() == null) {
            adView.getBodyView().setVisibility(View.INVISIBLE);
        } else {
            adView.getBodyView().setVisibility(View.VISIBLE);
            ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
        }

        if (nativeAd.getCallToAction() == null) {
            adView.getCallToActionView().setVisibility(View.INVISIBLE);
        } else {
            adView.getCallToActionView().setVisibility(View.VISIBLE);
            ((TextView) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
        }

        // Registers the asset views with the ad.
        adView.setNativeAd(nativeAd);
    }
}
