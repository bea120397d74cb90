// Stand-in for Google Mobile Ads SDK 19.x (com.google.android.gms:play-services-ads): the banner
// view. A plain FrameLayout so that it can sit in layouts; no banner is ever served, so it stays
// empty.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * No fill: nothing is shown, and with no listener set there is no one to tell.
     */
    public void loadAd(AdRequest adRequest) {
    }
}
