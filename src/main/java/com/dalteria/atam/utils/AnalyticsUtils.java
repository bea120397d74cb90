package com.dalteria.atam.utils;

import android.content.Context;
import android.util.Log;

/**
 * Screen views and events for analytics. The analytics service is outside this app, so they are
 * only written to the log.
 */
public class AnalyticsUtils {

    private static final String TAG = "AnalyticsUtils";

    public static void trackAnalyticsScreen(Context context, String screenName) {
        Log.i(TAG, "screen " + screenName);
    }

    public static void logAnalyticsEvent(Context context, String category, String action, String label) {
        Log.i(TAG, "event " + category + " / " + action + " / " + label);
    }
}
