package com.pelverix.model;

/**
 * A reader's comment on the book detail page (read with Gson). bookRating is 0..10 (two per star);
 * bookComments is URL-encoded text.
 */
public class Comments {

    private String bookCommentsByUserID;
    private String bookComments;
    private String bookCommentsDate;
    private int bookRating;

    public String getBookCommentsByUserID() {
        return bookCommentsByUserID;
    }

    public String getBookComments() {
        return bookComments;
    }

    public String getBookCommentsDate() {
        return bookCommentsDate;
    }

    public int getBookRating() {
        return bookRating;
    }
}
