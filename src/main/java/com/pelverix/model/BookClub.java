/*
 * Bundles a book's id, texts, cover address and post count into one Serializable value filled by
 * the constructor; only the cartoon flag changes afterwards.
 */
package com.pelverix.model;

import java.io.Serializable;

/**
 * The book club (comments and posts) of one book, handed to the club screen.
 */
public class BookClub implements Serializable {

    private static final long serialVersionUID = 1L;

    private String bookId;
    private String desc;
    private String title;
    private String coverUrl;
    private int postCount;
    /**
     * Left out of the constructor, so it stays false until setCartoon runs.
     */
    private boolean cartoon;

    public BookClub(String bookId, String desc, String title, String coverUrl, int postCount) {
        this.bookId = bookId;
        this.desc = desc;
        this.title = title;
        this.coverUrl = coverUrl;
        this.postCount = postCount;
    }

    public String getBookId() {
        return bookId;
    }

    public boolean isCartoon() {
        return cartoon;
    }

    public void setCartoon(boolean cartoon) {
        this.cartoon = cartoon;
    }
}
