package com.pelverix.model;

/**
 * A post in a book club (read with Gson).
 */
public class BookPostItem {

    private String postId;
    private int replyCount;
    private int praiseCount;

    public String getPostId() {
        return postId;
    }

    public void setReplyCount(int replyCount) {
        this.replyCount = replyCount;
    }

    public void setPraiseCount(int praiseCount) {
        this.praiseCount = praiseCount;
    }
}
