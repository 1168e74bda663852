/*
 * Holds a post's id, title, writer, reply count and praise count as Gson fills them; only the two
 * counts have setters, so they are the only fields callers can change after parsing.
 */
package com.pelverix.model;

/**
 * A post in a book club (read with Gson).
 */
public class BookPostItem {

    private String postId;
    private String title;
    private UserItem user;
    private int replyCount;
    private int praiseCount;

    public String getPostId() {
        return postId;
    }

    public String getTitle() {
        return title;
    }

    public UserItem getUser() {
        return user;
    }

    public int getReplyCount() {
        return replyCount;
    }

    public void setReplyCount(int replyCount) {
        this.replyCount = replyCount;
    }

    public int getPraiseCount() {
        return praiseCount;
    }

    public void setPraiseCount(int praiseCount) {
        this.praiseCount = praiseCount;
    }
}
