package com.pelverix.model;

/**
 * A recommended book of the recommendation content: its id, title, cover and why it is recommended.
 */
public class RecommendBook {

    private String bookId;

    private String bookTitle;

    private String bookCoverURL;

    private String reason;

    public String getBookId() {
        return bookId;
    }

    public String getBookTitle() {
        return bookTitle;
    }

    public String getBookCoverURL() {
        return bookCoverURL;
    }

    public String getReason() {
        return reason;
    }
}
