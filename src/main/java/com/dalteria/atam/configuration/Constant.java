/*
 * Shared settings for the app: preference key names, location and permission numbers, default
 * parking durations, and the relative paths of every remote endpoint. Fields in an interface are
 * implicitly public, static and final, so the repeated modifiers change nothing. Paths that
 * contain %s are String.format templates filled with ids at call time. No path carries a scheme or
 * host, so each one is joined to a base address before a request is sent.
 */
package com.dalteria.atam.configuration;

public interface Constant {
    /**
     * The stored preference key is the string value, not the constant's name. Changing a value
     * such as "first_run" makes data saved under the old key unreadable.
     */
    public static final String USER_PROFILE = "USER_PROFILE";
    public static final String USER_ACCESSTOKEN = "USER_ACCESSTOKEN";
    public static final String CURRENT_BALANCE = "CURRENT_BALANCE";
    public static final String FIRST_RUN = "first_run";
    public static final String FIRST_NEWS = "first_news";
    public static final String FIRST_ATAMINFORMA = "first_ataminforma";
    public static final String FIRST_INFOTRAFFICO = "first_infotraffico";
    public static final String NEWS_COUNTER = "NEWS_COUNTER";
    public static final String NOTIFICATION_COUNTER = "NOTIFICATION_COUNTER";
    public static final String NOTIFICATION_ACTIVE = "NOTIFICATION_ACTIVE";
    public static final String NEWS_READ = "NEWS_READ";
    public static final String NEWS_NEW = "NEWS_NEW";
    public static final String RECENT_PLACES = "RECENT_PLACES";
    public static final String FAVORITE_ROUTES = "FAVORITE_ROUTES";
    public static final String ACTIVITY_EXECUTED = "activity_executed";
    public static final String CATEGORIES_ACTIVE = "CATEGORIES_ACTIVE";
    public static final String LAST_UPDATE_DATE_NEWS = "LAST_UPDATE_DATE_NEWS";
    public static final String SHARED_PREFERENCES_NAME = "ActivityPREF";
    public static final String FAVORITE_VEHICLE = "FAVORITE_VEHICLE";
    public static final String MIN_DURATION_NEW_PARKING = "MIN_DURATION_NEW_PARKING";
    public static final String MIN_DURATION_EXTEND_PARKING = "MIN_DURATION_EXTEND_PARKING";


    public static final String API_KEY = "YOUR_API_KEY";

    /**
     * 1000 * 60 = 60000 milliseconds, one minute; the int product is widened to long.
     */
    public static final long MIN_TIME_BW_UPDATES = 1000 * 60;
    /**
     * A distance threshold of 500 that works alongside the one-minute time threshold above.
     */
    public static final float MIN_DISTANCE_CHANGE_FOR_UPDATES = 500f;
    /**
     * The request codes 1 and 2 are distinct, so a permission result callback can tell the
     * map-location request apart from the phone-call request.
     */
    public static final int GOOGLE_MAP_ENABLE_LOCATION_PERMISSION_REQUEST_CODE = 0x01;
    public static final int CALL_PHONE_PERMISSION_REQUEST_CODE = 0x02;


    //Minor options and intents parameters
    public static final String NEWS_OF_VERSION = "NEWS_OF_VERSION";
    public static final String URL_SEND_REPORT = "api/v2/report";
    public static final String URL_TYPOLOGIES = "api/v2/report/typologies";
    public static final String URL_CALCULATE_ROUTE = "api/v2/route/calculate";
    public static final String URL_STARTUP_CHECK = "api/v2/startup-check";
    public static final String URL_GOOGLE_SERVICE_STATUS = "api/v2/google-service-status";
    public static final String URL_NEWS = "api/v2/news";
    public static final String URL_ADV_SERVICE = "api/v2/adv";
    /**
     * Three %s slots filled in order: a tracking id, the redirect target and a device id. The
     * redirect target lands inside the query string, so an & or # in it would cut the parameter
     * short.
     */
    public static final String URL_ADV_URL = "api/v2/adv/tracking/%s/around?redirectTo=%s&udid=%s";
    public static final String URL_NEWS_CATEGORIES = "api/v2/news/categories";
    public static final String URL_ATAM_INFORMA = "api/v2/news/atam-informa";
    public static final String URL_INFO_TRAFFICO = "api/v2/news/infotraffico";
    /**
     * Unlike the service paths above, these page paths have no api/v2 prefix.
     */
    public static final String URL_SEARCH_LINES = "routes/app-search-line";
    public static final String URL_INFO_LINES = "info-linee";
    public static final String URL_INFO_PARKING = "info-sosta";
    public static final String URL_INFO_POLES = "info-paline";
    public static final String URL_INFO = "tickets/info";
    public static final String URL_CAR_SHARING = "carsharing";
    public static final String URL_FAQ = "faq";
    public static final String URL_PRIVACY_POLICY = "privacy-policy";

    //Login Service
    public static final String URL_TOS = "tos";
    public static final String URL_REGISTRATION = "api/v2/user/register";
    public static final String URL_LOGIN = "api/v2/user/login";
    public static final String URL_USER_ME = "api/v2/user/me";
    public static final String URL_MY_WALLET = "api/v2/my-wallet";
    public static final String URL_USER_EDIT = "api/v2/user/edit";
    public static final String URL_PASSWORD_RECOVERY = "api/v2/user/password-recovery";

    //Wallet Service
    public static final String URL_VALIDATE_TICKET = "api/v2/wallet/%s/validate";
    public static final String URL_REVALIDATE_TICKET = "api/v2/wallet/%s/revalidate";

    //Bus Service
    public static final String URL_POLES_SERVICE = "atam/poles";
    /**
     * The %s is a pole id, and in URL_ROUTE_SERVICE below it is a ride id.
     */
    public static final String URL_LINES_SERVICE = "atam/pole/%s/lines";
    public static final String URL_NEXT_TRANSPORT_SERVICE = "atam/pole/%s/next-transit";
    public static final String URL_TIMETABLES_SERVICE = "atam/route/timetables";
    public static final String URL_ROUTE_SERVICE = "atam/ride/%s/route";
    public static final String URL_POLES_BY_ROUTE_SERVICE = "atam/route/%s/poles";
    public static final String URL_NEXT_TRANSPORT_BY_ROUTE_SERVICE = "atam/route/next-transit";

    //Parking Service
    public static final String URL_PARKINGS_SERVICE = "api/v2/parking";
    public static final String URL_PARKING_SETTINGS_SERVICE = "api/v2/parking/settings";
    public static final String URL_START_PARKING_SERVICE = "api/v2/parking/start";
    public static final String URL_PARKING_INVOICE_SERVICE = "api/v2/parking/%s/invoice";
    public static final String URL_SUBSCRIPTIONS_SERVICE = "api/v2/parking/subscriptions";
    public static final String URL_ACTIVE_SUBSCRIPTION_VEHICLE_SERVICE = "api/v2/parking/subscriptions/active-vehicle";
    /**
     * Two slots: the vehicle id comes first and the parking zone id second; swapping the arguments
     * builds a different, valid-looking path.
     */
    public static final String URL_RESIDUE_PARKING_TIME_SUBSCRIPCTIONS = "api/v2/user/vehicle/%s/parking-zone/%s/residue-parking-time";
    /**
     * The %s in the extend, terminate, detail and invoice paths is the id of one parking session.
     */
    public static final String URL_EXTEND_PARKING = "api/v2/parking/%s/extend";
    public static final String URL_TERMINATE_PARKING = "api/v2/parking/%s/terminate";
    public static final String URL_ZONE_SERVICE = "api/v2/parking/zone";
    public static final String URL_ZONES_SERVICE = "api/v2/parking/zones";
    public static final String URL_PARKING_DETAIL = "api/v2/parking/%s/detail";
    public static final String URL_PARKING_STICKER_SERVICE = "api/v2/parking/sendSticker";
    /**
     * Shop and wallet page paths end with a slash, unlike the API paths.
     */
    public static final String URL_PARKING_SUBSCRIPCTIONS_SHOP = "categoria-prodotto/abbonamenti-sosta/";
    public static final String URL_PARKING_COUPON_SHOP = "shop-coupon";

    public static final String URL_WALLET_BALANCE = "mio-account/woo-wallet/";
    public static final String URL_WALLET_RECHARGE = "mio-account/woo-wallet/add/";
    public static final String URL_WALLET_ARCHIVE = "mio-account/woo-wallet-transactions/";

    public static final String URL_BALANCE_SERVICE = "api/v2/user/balance";

    public static final String URL_COUPON_SERVICE = "api/v2/parking/coupon";
    public static final String URL_VEHICLES_SERVICE = "api/v2/user/vehicles";
    /**
     * The %s in the delete and restore paths is a vehicle id.
     */
    public static final String URL_DELETE_VEHICLE_SERVICE = "api/v2/user/vehicle/%s/delete";
    public static final String URL_RESTORE_VEHICLE_SERVICE = "api/v2/user/vehicle/%s/restore";

    //WiFi Service
    public static final String URL_WIFI_SERVICE = "api/v2/wifi/user";

    //Duration new parking
    public static final int DEFAULT_MIN_DURATION_NEW_PARKING_MILLS = 1000 * 60*10;
    /**
     * 1000 * 60 * 5 = 300000 milliseconds, five minutes.
     */
    public static final int DEFAULT_MIN_DURATION_EXTEND_PARKING_MILLS =  1000 * 60*5;
}
