package com.pelverix.model;

/**
 * A book review (read with Gson).
 */
public class BookReviewInfo {
}
