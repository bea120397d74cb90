/*
 * Key strings for the extras and arguments that screens pass to each other. A sender and its
 * receiver must use the same constant, because the string value is what ties them together. Most
 * keys share a dotted prefix to keep them apart from extras set by other code.
 */
package com.dalteria.atam.configuration;

public class BundleConstant {
    /**
     * POLE and TRANSPORT have no prefix, so any other extra using the same literal string would
     * overwrite them in a shared Bundle.
     */
    public static final String POLE = "POLE";
    public static final String TRANSPORT = "TRANSPORT";
    public static final String ITINERARY = "com.posytron.atam.itinerary";
    public static final String NEWS_ID = "com.posytron.atam.news.id";
    public static final String TAB_RIDE = "com.posytron.atam.tab.ride";

    /**
     * Key for the whole notification payload, while the three keys below carry its type, message
     * and date as separate extras.
     */
    public static final String PUSH_NOTIFICATION_OBJECT = "com.posytron.atam.notification.object";

    public static final String NOTIFICATION_TYPE = "com.posytron.atam.notification_type";
    public static final String NOTIFICATION_MESSAGE = "com.posytron.atam.notification_message";
    public static final String NOTIFICATION_DATE = "com.posytron.atam.notification_date";


    /**
     * URL, title and tracker keys are read together by the screen that shows web content.
     */
    public static final String WEBVIEW_URL = "com.posytron.atam.webview.url";
    public static final String WEBVIEW_TITLE = "com.posytron.atam.webview.title";
    public static final String WEBVIEW_TRACKER = "com.posytron.atam.webview.tracker";

    public static final String CALLING_ACTIVITY = "com.posytron.atam.calling.activity";

    public static final String NEWS_MAIN_TITLE = "com.posytron.atam.news.maintitle";
    public static final String NEWS_URL = "com.posytron.atam.news.url";
    public static final String SHOP_URL = "com.posytron.atam.shop.url";

    /**
     * The FROM_ and TO_ keys record where a screen was opened from or which section to jump to
     * when it opens.
     */
    public static final String FROM_MAP = "com.posytron.atam.from.map";
    public static final String FROM_SEARCH_LINE = "com.posytron.atam.from.searchline";
    public static final String TO_TICKETS = "com.posytron.atam.to.tickets";
    public static final String TO_WALLET = "com.posytron.atam.to.wallet";
    public static final String WALLET = "com.posytron.atam.wallet";
    public static final String SUBSCRIPTION_ID = "com.posytron.atam.subscription";
    public static final String PLACE = "com.posytron.atam.place";
    public static final String TO_PROFILE = "com.posytron.atam.to.profile";
    public static final String TO_PARKING = "com.posytron.atam.to.parking";
    /**
     * Its value also contains ".to.", like the TO_ keys, but the full string is different, so it
     * never clashes with TO_PARKING.
     */
    public static final String PARKING_PAGE = "com.posytron.atam.to.parking_page";
    public static final String TO_WIFI = "com.posytron.atam.to.wifi";
    public static final String TO_PARKING_MENU = "com.posytron.atam.to.parking_menu";
    public static final String TO_REPORT = "com.posytron.atam.to.report";

    public static final String FROM_NEW_PARKING = "com.posytron.atam.from_new_parking";

    /**
     * Identifier keys for a route and a parking session.
     */
    public static final String ROUTE_ID = "com.posytron.atam.route_id";
    public static final String PARKING_ID = "com.posytron.atam.parking_id";
}
