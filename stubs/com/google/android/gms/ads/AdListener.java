// Stand-in for Google Mobile Ads SDK 19.x (com.google.android.gms:play-services-ads): the ad
// events callback. Only the failure is ever reported, since this SDK serves no ad.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdFailedToLoad(int errorCode) {
    }
}
