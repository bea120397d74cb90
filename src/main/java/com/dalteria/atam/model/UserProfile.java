package com.dalteria.atam.model;

/**
 * The signed-in user's profile, kept by SharedPreference as JSON under "USER_PROFILE". birthdate
 * is epoch seconds as text; birthdate and gender are null while the profile is incomplete.
 */
public class UserProfile {
    private Long id;
    private String firstname;
    private String lastname;
    private String birthdate;
    private String gender;

    public Long getId() {
        return id;
    }

    public String getFirstname() {
        return firstname;
    }

    public String getLastname() {
        return lastname;
    }

    public String getBirthdate() {
        return birthdate;
    }

    public String getGender() {
        return gender;
    }
}
