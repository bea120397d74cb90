/*
 * Stores the app's local state in one private SharedPreferences file, reached through the
 * application context on each call. That state covers read and new news ids, badge and news
 * counters, first-news and version flags, the login token and profile, the favourite vehicle, the
 * balance, category and notification lists, recent places and favourite routes. Lists are kept as
 * Gson JSON strings. Each add or remove call reads the whole list, changes the copy in memory and
 * writes it all back with a synchronous commit(). The add helpers skip ids already present, so
 * lists written only through them hold no duplicates.
 */
package com.dalteria.atam.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dalteria.atam.app.AtamApplication;
import com.dalteria.atam.configuration.Constant;
import com.dalteria.atam.dao.News;
import com.dalteria.atam.model.AtamPlace;
import com.dalteria.atam.model.FavoriteRoute;
import com.dalteria.atam.model.UserProfile;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Holds only static helpers and keeps no fields. Every method reaches the preferences through
 * AtamApplication.getAppContext(), directly or through another helper, so that context must exist
 * before any call.
 */
public class SharedPreference {


    /**
     * Replaces the whole stored read list with the JSON of the given list: passing [3, 7] stores
     * "[3,7]". Callers must therefore pass the full list, not just the ids to add.
     */
    public static void markAsRead(List<Long> notificationsId) {
        SharedPreferences sharedPf = AtamApplication.getAppContext().getSharedPreferences(Constant.SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPf.edit();
        Gson gson = new Gson();
        String json = gson.toJson(notificationsId);
        editor.putString(Constant.NEWS_READ, json);
        editor.commit();
    }

    /**
     * A null result means the key was never written, so the list starts empty and the first id is
     * stored as a one-element list.
     */
    public static void addNews(Long id) {
        List<Long> notificationsIdread = getNewsRead();
        if (notificationsIdread == null)
            notificationsIdread = new ArrayList<>();
        // A repeated id returns before any write, which keeps the stored list free of duplicates.
        if (notificationsIdread.contains(id)) {
            return;
        }
        notificationsIdread.add(id);
        markAsRead(notificationsIdread);
    }

    /**
     * Does nothing when no read list has been stored yet. Otherwise it writes the list back even
     * if the id was not in it.
     */
    public static void removeNews(News notification) {
        ArrayList<Long> notificationsRead = getNewsRead();
        if (notificationsRead != null) {
            notificationsRead.remove(notification.getId());
            markAsRead(notificationsRead);
        }
    }

    /**
     * Returns null when the key is absent, which keeps "never stored" apart from "stored but
     * empty". Arrays.asList gives a fixed-size view, so it is wrapped in an ArrayList that callers
     * such as addNews can grow.
     */
    public static ArrayList<Long> getNewsRead() {
        SharedPreferences sharedPf = AtamApplication.getAppContext().getSharedPreferences(Constant.SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
        if (sharedPf.contains(Constant.NEWS_READ)) {
            Gson gson = new Gson();
            String json = sharedPf.getString(Constant.NEWS_READ, null);
            Long[] idArray = gson.fromJson(json, Long[].class);
            return new ArrayList<>(Arrays.asList(idArray));
        } else
            return null;
    }

    /**
     * Increments the stored counter and returns the new value. A missing or empty value counts as
     * 0, so the first call returns 1, and a stored "4" becomes "5". The counter is kept as a
     * string, and a non-numeric value makes parseInt throw NumberFormatException.
     */
    public static int updateBadgeCounter() {
        int newCount = 1;
        SharedPreferences sharedPf = AtamApplication.getAppContext().getSharedPreferences(Constant.SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
        String counter = sharedPf.getString(Constant.NOTIFICATION_COUNTER, null);
        if (counter != null && counter.length() > 0) {
            newCount += Integer.parseInt(counter);
        }
        SharedPreferences.Editor editor = sharedPf.edit();
        editor.putString(Constant.NOTIFICATION_COUNTER, String.valueOf(newCount));
        editor.commit();
        return newCount;
    }

    /**
     * Stores "0" rather than removing the key, so the next updateBadgeCounter returns 1.
     */
    public static void resetBadgeCounter() {
        SharedPreferences sharedPf = AtamApplication.getAppContext().getSharedPreferences(Constant.SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPf.edit();
        editor.putString(Constant.NOTIFICATION_COUNTER, String.valueOf(0));
        editor.commit();
    }

    /**
     * Works the same way as updateBadgeCounter but on the news counter key, so the two counters
     * are independent.
     */
    public static int updateNewsCounter() {
        int newCount = 1;

        SharedPreferences sharedPf = AtamApplication.getAppContext().getSharedPreferences(Constant.SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
        String counter = sharedPf.getString(Constant.NEWS_COUNTER, null);

        if (counter != null && counter.length() > 0) {
            newCount += Integer.parseInt(counter);
        }

        SharedPreferences.Editor editor = sharedPf.edit();
        editor.putString(Constant.NEWS_COUNTER, String.valueOf(newCount));
        editor.commit();

        return newCount;
    }

    /**
     * Reads without changing anything. A missing or empty value yields 0.
     */
    public static int getNewsCounter() {
        SharedPreferences sharedPf = AtamApplication.getAppContext().getSharedPreferences(Constant.SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
        String counter = sharedPf.getString(Constant.NEWS_COUNTER, null);

        if (counter != null && counter.length() > 0) {
            return Integer.parseInt(counter);
        }else{
            return 0;
        }
    }


    public static void resetNewsCounter() {
        SharedPreferences sharedPf = AtamApplication.getAppContext().getSharedPreferences(Constant.SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPf.edit();
        editor.putString(Constant.NEWS_COUNTER, String.valueOf(0));
        editor.commit();
    }

    /**
     * Works like markAsRead but on the separate "new" list, so an id can sit in both the read and
     * the new lists.
     */
    public static void markAsNew(List<Long> notificationsId) {
        SharedPreferences sharedPf = AtamApplication.getAppContext().getSharedPreferences(Constant.SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPf.edit();
        Gson gson = new Gson();
        String json = gson.toJson(notificationsId);
        editor.putString(Constant.NEWS_NEW, json);
        editor.commit();
    }

    public static void addNewsNew(Long id) {
        List<Long> notificationsIdNew = getNewsNew();
        if (notificationsIdNew == null)
            notificationsIdNew = new ArrayList<>();
        if (notificationsIdNew.contains(id)) {
            return;
        }
        notificationsIdNew.add(id);
        markAsNew(notificationsIdNew);
    }

    /**
     * Because id is a boxed Long, remove(Object) is chosen and the matching value is removed, not
     * the element at that index.
     */
    public static void removeNewsNew(Long id) {
        ArrayList<Long> notificationsNew = getNewsNew();
        if (notificationsNew != null) {
            notificationsNew.remove(id);
            markAsNew(notificationsNew);
        }
    }

    /**
     * Like getNewsRead, this returns null rather than an empty list when nothing is stored.
     */
    public static ArrayList<Long> getNewsNew() {
        SharedPreferences sharedPf = AtamApplication.getAppContext().getSharedPreferences(Constant.SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
        if (sharedPf.contains(Constant.NEWS_NEW)) {
            Gson gson = new Gson();
            String json = sharedPf.getString(Constant.NEWS_NEW, null);
            Long[] idArray = gson.fromJson(json, Long[].class);
            return new ArrayList<>(Arrays.asList(idArray));
        } else
            return null;
    }

    /**
     * Removes the key entirely, so getNewsNew returns null afterwards instead of an empty list.
     */
    public static void cleanNewsNew() {
        SharedPreferences sharedPf = AtamApplication.getAppContext().getSharedPreferences(Constant.SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPf.edit();
        editor.remove(Constant.NEWS_NEW);
        editor.commit();
    }

    /**
     * Defaults to true until setFirstNews stores false, so it stays true on every call until then.
     */
    public static boolean isFirstNews() {
        SharedPreferences sharedPf = AtamApplication.getAppContext().getSharedPreferences(Constant.SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
        return sharedPf.getBoolean(Constant.FIRST_NEWS, true) ? true : false;
    }

    public static void setFirstNews() {
        AtamApplication.getAppContext().getSharedPreferences(Constant.SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE)
                .edit()
                .putBoolean(Constant.FIRST_NEWS, false)
                .commit();
    }

    /**
     * Writes into the same file as the fixed Constant keys, so passing one of those keys
     * overwrites that setting.
     */
    public static void addToSharedPreferencesByKey(String key, String value) {
        SharedPreferences sharedPf = AtamApplication.getAppContext().getSharedPreferences(Constant.SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPf.edit();
        editor.putString(key, value);
        editor.commit();
    }

    public static void removeFromSharedPreferencesByKey(String key) {
        SharedPreferences sharedPf = AtamApplication.getAppContext().getSharedPreferences(Constant.SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPf.edit();
        editor.remove(key);
        editor.commit();
    }

    /**
     * Returns null when the key is absent; getUserAccessToken turns that into an empty string.
     */
    public static String readFromSharedPreferencesByKey(String key) {
        SharedPreferences sharedPf = AtamApplication.getAppContext().getSharedPreferences(Constant.SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
        String value = sharedPf.getString(key, null);
        return value;
    }

    /**
     * Has the same effect as removeFromSharedPreferencesByKey.
     */
    public static void removeSharedPreferencesByKey(String key) {
        SharedPreferences sharedPf = AtamApplication.getAppContext().getSharedPreferences(Constant.SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPf.edit();
        editor.remove(key);
        editor.commit();
    }

    /**
     * Returns true only when both a non-empty token and a profile are stored. A token without a
     * profile counts as an incomplete session and is cleared here, so this query can change stored
     * state. A profile with an empty token returns false and leaves everything in place.
     */
    public static boolean isUserLogged() {
        String accessToken = SharedPreference.getUserAccessToken();
        UserProfile userProfile = SharedPreference.getUserProfile();
        if (userProfile != null && accessToken != null && !accessToken.isEmpty()){
            return true;
        }else if(userProfile == null && accessToken != null && !accessToken.isEmpty()){
            SharedPreference.cleanAccessTokenAndUserMe();
        }
        return false;
    }

    /**
     * Maps a missing token to an empty string, so callers test isEmpty() rather than null.
     */
    public static String getUserAccessToken() {
        String accessToken = readFromSharedPreferencesByKey(Constant.USER_ACCESSTOKEN);
        if (accessToken != null)
            return accessToken;
        else
            return "";
    }

    /**
     * When no profile is stored the JSON is null and Gson returns null, so callers must handle a
     * null result.
     */
    public static UserProfile getUserProfile() {
        SharedPreferences sharedPf = AtamApplication.getAppContext().getSharedPreferences(Constant.SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
        Gson gson = new Gson();
        String json = sharedPf.getString(Constant.USER_PROFILE, null);
        return gson.fromJson(json, UserProfile.class);
    }

    /**
     * Clears the token, profile, favourite vehicle, balance and active notification list in one
     * commit. News lists, counters, categories and routes are kept.
     */
    public static void cleanAccessTokenAndUserMe() {
        SharedPreferences sharedPf = AtamApplication.getAppContext().getSharedPreferences(Constant.SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPf.edit();
        editor.remove(Constant.USER_ACCESSTOKEN);
        editor.remove(Constant.USER_PROFILE);
        editor.remove(Constant.FAVORITE_VEHICLE);
        editor.remove(Constant.CURRENT_BALANCE);
        editor.remove(Constant.NOTIFICATION_ACTIVE);
        editor.commit();
    }

    /**
     * Expects a stored profile: with none, getUserProfile returns null and the getBirthdate call
     * throws. A profile counts as complete when both birthdate and gender are non-null.
     */
    public static boolean isProfileComplete() {
        UserProfile user = getUserProfile();
        if( user.getBirthdate() == null || user.getGender() == null){
            return false;
        }
        return true;
    }

    /**
     * Matches only an exact string equal to the last value passed to setVersionShowed. When
     * nothing is stored, any version returns false.
     */
    public static boolean newsOfVersionShowed(String version){
        SharedPreferences sharedPf = AtamApplication.getAppContext().getSharedPreferences(Constant.SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
        String v = sharedPf.getString(Constant.NEWS_OF_VERSION, null);
        if(v!=null && v.equals(version)){
            return true;
        }
        return false;
    }

    public static void setVersionShowed(String version){
        SharedPreferences sharedPf = AtamApplication.getAppContext().getSharedPreferences(Constant.SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPf.edit();
        editor.putString(Constant.NEWS_OF_VERSION, version);
        editor.commit();
    }

    /**
     * Returns 0 when no vehicle is set, including after cleanAccessTokenAndUserMe removes it.
     */
    public static long getFavoriteVehicle() {
        SharedPreferences sharedPf = AtamApplication.getAppContext().getSharedPreferences(Constant.SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
        return sharedPf.getLong(Constant.FAVORITE_VEHICLE, 0);
    }

    public static void setFavoriteVehicle(long id) {
        SharedPreferences sharedPf = AtamApplication.getAppContext().getSharedPreferences(Constant.SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPf.edit();
        editor.putLong(Constant.FAVORITE_VEHICLE, id);
        editor.commit();
    }

    /**
     * The balance is kept as a string, with "0" as the default when absent.
     */
    public static String getCurrentBalance() {
        SharedPreferences sharedPf = AtamApplication.getAppContext().getSharedPreferences(Constant.SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
        return sharedPf.getString(Constant.CURRENT_BALANCE, String.valueOf(0));
    }

    public static void setCurrentBalance(String balance) {
        SharedPreferences sharedPf = AtamApplication.getAppContext().getSharedPreferences(Constant.SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPf.edit();
        editor.putString(Constant.CURRENT_BALANCE, balance);
        editor.commit();
    }

    /**
     * Returns null when absent, like getNewsRead, so addCategoryNotification starts a new list in
     * that case.
     */
    public static ArrayList<Long> getCategoryNotificationActive() {
        SharedPreferences sharedPf = AtamApplication.getAppContext().getSharedPreferences(Constant.SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
        if (sharedPf.contains(Constant.CATEGORIES_ACTIVE)) {
            Gson gson = new Gson();
            String json = sharedPf.getString(Constant.CATEGORIES_ACTIVE, null);
            Long[] idArray = gson.fromJson(json, Long[].class);
            return new ArrayList<>(Arrays.asList(idArray));
        } else
            return null;
    }

    public static void addCategoryNotification(Long id) {
        List<Long> categoryActive = getCategoryNotificationActive();
        if (categoryActive == null)
            categoryActive = new ArrayList<>();
        if (categoryActive.contains(id)) {
            return;
        }
        categoryActive.add(id);
        markCategoryAsActive(categoryActive);
    }

    /**
     * The boxed Long argument selects remove(Object), so the matching id value is removed, not an
     * index.
     */
    public static void removeCategoryNotification(Long id) {
        ArrayList<Long> categoryActive = getCategoryNotificationActive();
        if (categoryActive != null) {
            categoryActive.remove(id);
            markCategoryAsActive(categoryActive);
        }
    }

    public static void markCategoryAsActive(List<Long> categoryActive) {
        SharedPreferences sharedPf = AtamApplication.getAppContext().getSharedPreferences(Constant.SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPf.edit();
        Gson gson = new Gson();
        String json = gson.toJson(categoryActive);
        editor.putString(Constant.CATEGORIES_ACTIVE, json);
        editor.commit();
    }

    /**
     * Overwrites the active notification list with the JSON of the given string ids.
     */
    public static void markNotification(List<String> notifications) {
        SharedPreferences sharedPf = AtamApplication.getAppContext().getSharedPreferences(Constant.SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPf.edit();
        Gson gson = new Gson();
        String json = gson.toJson(notifications);
        editor.putString(Constant.NOTIFICATION_ACTIVE, json);
        editor.commit();
    }

    /**
     * Appends a string id once; a repeated id returns without writing.
     */
    public static void addNotification(String id) {
        List<String> notificationActive = getNotifications();
        if (notificationActive == null)
            notificationActive = new ArrayList<>();
        if (notificationActive.contains(id)) {
            return;
        }
        notificationActive.add(id);
        markNotification(notificationActive);
    }


    /**
     * Unlike the Long list getters, this one returns an empty list rather than null when the key
     * is absent.
     */
    public static ArrayList<String> getNotifications() {
        SharedPreferences sharedPf = AtamApplication.getAppContext().getSharedPreferences(Constant.SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
        if (sharedPf.contains(Constant.NOTIFICATION_ACTIVE)) {
            Gson gson = new Gson();
            String json = sharedPf.getString(Constant.NOTIFICATION_ACTIVE, null);
            String[] idArray = gson.fromJson(json, String[].class);
            return new ArrayList<>(Arrays.asList(idArray));
        } else
            return new ArrayList<>();
    }

    public static List<AtamPlace> getRecentSearchPlaces() {
        SharedPreferences sharedPf = AtamApplication.getAppContext().getSharedPreferences(Constant.SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
        // The TypeToken keeps the generic element type, so Gson builds AtamPlace objects instead
        // of generic maps.
        Type type = new TypeToken<List<AtamPlace>>() {
        }.getType();
        List<AtamPlace> placemarkList = new Gson().fromJson(sharedPf.getString(Constant.RECENT_PLACES, null), type);
        // Gson returns null for a missing (null) JSON string, which is turned into an empty list
        // here.
        if(placemarkList == null){
            placemarkList = new ArrayList<>();
        }
        return placemarkList;
    }

    /**
     * Keeps the newest place first and at most five entries. Adding F to [A,B,C,D,E] gives six
     * items, and the last is dropped to leave [F,A,B,C,D]. No duplicate check is made, so the same
     * place can take several slots.
     */
    public static void saveRecentSearchPlace(AtamPlace place) {
        List<AtamPlace> placeList = getRecentSearchPlaces();
        placeList.add(0, place);
        if(placeList.size() > 5){
            placeList.remove(placeList.size()-1);
        }
        SharedPreferences sharedPf = AtamApplication.getAppContext().getSharedPreferences(Constant.SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPf.edit();
        Gson gson = new Gson();
        String json = gson.toJson(placeList);
        editor.putString(Constant.RECENT_PLACES, json);
        editor.commit();
    }

    public static List<FavoriteRoute> getFavouriteRoutes()
    {
        SharedPreferences sharedPf = AtamApplication.getAppContext().getSharedPreferences(Constant.SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
        Type type = new TypeToken<List<FavoriteRoute>>() {
        }.getType();
        // As with recent places, a missing key yields an empty list, never null.
        List<FavoriteRoute> routeList = new Gson().fromJson(sharedPf.getString(Constant.FAVORITE_ROUTES, null), type);
        if(routeList == null){
            routeList = new ArrayList<>();
        }
        return routeList;
    }

    // Routes match when both endpoints have the same name and address
    public static Integer isRouteInFavourite(AtamPlace from, AtamPlace to) {
        // Returns the position of the first matching route in a freshly loaded list, or null when
        // there is none. The index is valid only while the stored list stays unchanged.
        List<FavoriteRoute> routeList = getFavouriteRoutes();
        for (int i = 0; i < routeList.size(); i++) {
            FavoriteRoute f = routeList.get(i);
            // Calls equals on the stored route's fields against the given places, so all four
            // fields must match.
            if(f.getFrom().getName().equals(from.getName())
                    && f.getFrom().getAddress().equals(from.getAddress())
                    && f.getTo().getName().equals(to.getName())
                    && f.getTo().getAddress().equals(to.getAddress())){
                return i;
            }
        }
        return null;
    }



    /**
     * Appends without calling isRouteInFavourite, so calling it twice with the same places stores
     * the route twice.
     */
    public static void addRouteToFavourite(AtamPlace from, AtamPlace to) {
        List<FavoriteRoute> routeList = getFavouriteRoutes();
        routeList.add(new FavoriteRoute(from, to));
        SharedPreferences sharedPf = AtamApplication.getAppContext().getSharedPreferences(Constant.SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPf.edit();
        Gson gson = new Gson();
        String json = gson.toJson(routeList);
        editor.putString(Constant.FAVORITE_ROUTES, json);
        editor.commit();
    }

    /**
     * Returns true only when a route was found and removed. The list is loaded a second time after
     * the lookup, and the size check stops the removal if that list has become shorter than the
     * found index.
     */
    public static boolean removeRouteFromFavourite(AtamPlace from, AtamPlace to) {
        Integer index = isRouteInFavourite(from, to);
        if(index != null){
            List<FavoriteRoute> routeList = getFavouriteRoutes();
            if(index < routeList.size()){
                // The (int) cast selects remove(int index); without it the Integer would pick
                // remove(Object) and match no route.
                routeList.remove((int)index);
                SharedPreferences sharedPf = AtamApplication.getAppContext().getSharedPreferences(Constant.SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPf.edit();
                Gson gson = new Gson();
                String json = gson.toJson(routeList);
                editor.putString(Constant.FAVORITE_ROUTES, json);
                editor.commit();
                return true;
            }
        }
        return false;
    }
}
