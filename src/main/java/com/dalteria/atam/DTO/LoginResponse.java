package com.dalteria.atam.DTO;

import com.dalteria.atam.model.UserProfile;

/**
 * Sign-in reply: the access token that ServiceGenerator sends back as a Bearer token (stored
 * under "USER_ACCESSTOKEN") and the user's profile (stored under "USER_PROFILE").
 */
public class LoginResponse extends GenericResponse {
    private String accessToken;
    private UserProfile data;

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public UserProfile getData() {
        return data;
    }

    public void setData(UserProfile data) {
        this.data = data;
    }
}
