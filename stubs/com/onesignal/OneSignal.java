// Stand-in for the OneSignal Android SDK 3.x (com.onesignal:OneSignal), which no registry serves.
// Push is a remote service and is not rebuilt here: init registers nothing, and the user's tags are
// kept in memory for the life of the process, so that the app's tag bookkeeping works.
package com.onesignal;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

public class OneSignal {

    public enum OSInFocusDisplayOption {
        None, InAppAlert, Notification
    }

    public interface GetTagsHandler {
        /**
         * tags is null when the user has no tags.
         */
        void tagsAvailable(JSONObject tags);
    }

    public static class Builder {
        private Builder() {
        }

        // No notification is ever received here, so the display option has nothing to act on.
        public Builder inFocusDisplaying(OSInFocusDisplayOption displayOption) {
            return this;
        }

        public Builder unsubscribeWhenNotificationsAreDisabled(boolean set) {
            return this;
        }

        public void init() {
        }
    }

    private static final JSONObject tags = new JSONObject();

    public static Builder startInit(Context context) {
        return new Builder();
    }

    /**
     * An empty value deletes the tag, as in the SDK.
     */
    public static synchronized void sendTag(String key, String value) {
        try {
            if (value == null || value.isEmpty()) tags.remove(key);
            else tags.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static synchronized void sendTags(JSONObject keyValues) {
        Iterator<String> keys = keyValues.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            sendTag(key, keyValues.optString(key));
        }
    }

    /**
     * Hands a copy of the kept tags to the handler, on the calling thread.
     */
    public static void getTags(GetTagsHandler getTagsHandler) {
        JSONObject copy;
        synchronized (OneSignal.class) {
            try {
                copy = tags.length() == 0 ? null : new JSONObject(tags.toString());
            } catch (JSONException e) {
                copy = null;
            }
        }
        getTagsHandler.tagsAvailable(copy);
    }
}
