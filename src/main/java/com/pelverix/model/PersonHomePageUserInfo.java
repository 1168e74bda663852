package com.pelverix.model;

/**
 * The user a home page is about (read with Gson): id, nick and icon as comment lists send them.
 */
public class PersonHomePageUserInfo extends UserItem {
}
