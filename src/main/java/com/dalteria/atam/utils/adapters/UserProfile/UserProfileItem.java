package com.dalteria.atam.utils.adapters.UserProfile;

/**
 * One row of the profile list: a label and its value.
 */
public class UserProfileItem {

    private String key;
    private String value;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
