package com.dalteria.atam.utils.custom_tabs;

import android.app.Activity;
import android.net.Uri;

import androidx.browser.customtabs.CustomTabsClient;
import androidx.browser.customtabs.CustomTabsIntent;

/**
 * Opens a link in a Custom Tab, or hands it to the fallback when the default browser does not
 * support Custom Tabs.
 */
public class CustomTabActivityHelper {

    public static void openCustomTab(Activity activity, CustomTabsIntent customTabsIntent, Uri uri, CustomTabFallback fallback) {
        // With no list given, only the default browser is asked whether it provides Custom Tabs.
        // null means it does not, or there is no default browser.
        String packageName = CustomTabsClient.getPackageName(activity, null);
        if (packageName == null) {
            fallback.openUri(activity, uri);
        } else {
            customTabsIntent.intent.setPackage(packageName);
            customTabsIntent.launchUrl(activity, uri);
        }
    }

    /**
     * Called when the link cannot be opened in a Custom Tab.
     */
    public interface CustomTabFallback {
        void openUri(Activity activity, Uri uri);
    }
}
