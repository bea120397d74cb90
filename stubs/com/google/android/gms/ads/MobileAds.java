// Stand-in for Google Mobile Ads SDK 19.x (com.google.android.gms:play-services-ads), which no
// registry serves. Ads are a remote service and are not rebuilt: this SDK serves no ad.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    private MobileAds() {
    }

    /**
     * Nothing to set up: no ad server is reached.
     */
    public static void initialize(Context context, String applicationCode) {
    }
}
