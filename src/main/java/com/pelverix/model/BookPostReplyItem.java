package com.pelverix.model;

/**
 * A reply to a book club post (read with Gson). floorUser is the user it answers;
 * addTimeMills is the time it was written, in milliseconds.
 */
public class BookPostReplyItem {

    private UserItem user;
    private UserItem floorUser;
    private long addTimeMills;
    private String intro;

    public UserItem getUser() {
        return user;
    }

    public UserItem getFloorUser() {
        return floorUser;
    }

    public long getAddTimeMills() {
        return addTimeMills;
    }

    public String getIntro() {
        return intro;
    }
}
