package com.pelverix.model;

/**
 * Local record that a user bought a whole book.
 */
public class BookExtraInfoBuyRecord {

    private String bookId;
    private String userId;

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public String getBookId() {
        return bookId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }
}
