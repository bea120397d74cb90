package com.dalteria.atam.utils;

import com.dalteria.atam.dao.Category;
import com.onesignal.OneSignal;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * News categories as push tags. OneSignal hands its tags back only asynchronously, so the tags
 * sent from here are also kept in the preferences, which lets getTagCategories answer at once.
 */
public class NotificationUtils {

    private static final String TAG_CATEGORIES = "TAG_CATEGORIES";

    /**
     * The category tags sent so far, for example {"category_3":"true"}, or null when none were
     * sent yet.
     */
    public static JSONObject getTagCategories() {
        String json = SharedPreference.readFromSharedPreferencesByKey(TAG_CATEGORIES);
        if (json == null) {
            return null;
        }
        try {
            return new JSONObject(json);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Subscribes the user to every category, one "category_<id>" tag each.
     */
    public static void addCategoryTag(List<Category> categories) {
        JSONObject tags = new JSONObject();
        try {
            for (Category category : categories) {
                tags.put("category_" + category.getId(), "true");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        OneSignal.sendTags(tags);
        SharedPreference.addToSharedPreferencesByKey(TAG_CATEGORIES, tags.toString());
    }
}
