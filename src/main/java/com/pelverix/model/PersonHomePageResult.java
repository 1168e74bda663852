package com.pelverix.model;

/**
 * A user's home page (read with Gson).
 */
public class PersonHomePageResult {

    private PersonHomePageUserInfo user;

    public PersonHomePageUserInfo getUser() {
        return user;
    }
}
