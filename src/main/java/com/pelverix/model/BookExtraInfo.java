package com.pelverix.model;

/**
 * Local extra data about a book: how many of its chapters are free.
 */
public class BookExtraInfo {

    private String bookId;
    private int freeCount;

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public String getBookId() {
        return bookId;
    }

    public void setFreeCount(int freeCount) {
        this.freeCount = freeCount;
    }

    public int getFreeCount() {
        return freeCount;
    }
}
