package com.pelverix.model;

/**
 * A page of books from the server (read with Gson).
 */
public class BookItemResult {
}
