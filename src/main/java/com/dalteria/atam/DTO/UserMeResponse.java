package com.dalteria.atam.DTO;

import com.dalteria.atam.model.UserProfile;

/**
 * Envelope whose payload is the signed-in user's profile, plus GenericResponse fields.
 */
public class UserMeResponse extends GenericResponse {
    private UserProfile data;

    public UserProfile getData() {
        return data;
    }

    public void setData(UserProfile data) {
        this.data = data;
    }
}
