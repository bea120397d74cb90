// Stand-in for Google Mobile Ads SDK 19.x (com.google.android.gms:play-services-ads): the native ad
// options, of which none is set by the app.
package com.google.android.gms.ads.formats;

public final class NativeAdOptions {

    private NativeAdOptions() {
    }

    public static final class Builder {

        public NativeAdOptions build() {
            return new NativeAdOptions();
        }
    }
}
