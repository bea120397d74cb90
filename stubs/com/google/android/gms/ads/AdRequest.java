// Stand-in for Google Mobile Ads SDK 19.x (com.google.android.gms:play-services-ads): the ad
// request, which carries nothing here since no ad server is reached.
package com.google.android.gms.ads;

public class AdRequest {

    /**
     * The ad request was fine but no ad was returned.
     */
    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    public static class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
