package com.pelverix.model;

/**
 * One reader's reward to a book (read with Gson): the reader and the gold he gave in all.
 */
public class ExcetionalSeries {

    private UserItem user;
    private int gold;

    public UserItem getUser() {
        return user;
    }

    public int getGold() {
        return gold;
    }
}
