// Stand-in for Google Mobile Ads SDK 19.x (com.google.android.gms:play-services-ads): a loaded
// native ad. The stand-in SDK serves no ad, so no instance is ever made.
package com.google.android.gms.ads.formats;

public abstract class UnifiedNativeAd {

    public interface OnUnifiedNativeAdLoadedListener {
        void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd);
    }

    public abstract String getHeadline();

    public abstract String getBody();

    public abstract String getCallToAction();

    /** Frees the ad's resources; the SDK requires it once the ad is no longer shown. */
    public abstract void destroy();
}
