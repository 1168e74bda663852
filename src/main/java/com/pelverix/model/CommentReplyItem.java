package com.pelverix.model;

/**
 * A reply to a book comment (read with Gson). floorUser is the user it answers; dateMills is
 * the time it was written, in milliseconds.
 */
public class CommentReplyItem {

    private UserItem user;
    private UserItem floorUser;
    private long dateMills;
    private String content;

    public UserItem getUser() {
        return user;
    }

    public UserItem getFloorUser() {
        return floorUser;
    }

    public long getDateMills() {
        return dateMills;
    }

    public String getContent() {
        return content;
    }
}
