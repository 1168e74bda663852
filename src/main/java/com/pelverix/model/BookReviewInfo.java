package com.pelverix.model;

/**
 * A book review of the selected reviews (书评书荐): a reader's comment on a book (read with Gson).
 */
public class BookReviewInfo extends BookCommentItem {
}
