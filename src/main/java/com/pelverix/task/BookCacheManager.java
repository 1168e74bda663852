package com.pelverix.task;

import java.util.HashSet;
import java.util.Set;

/**
 * The ids of the books on the logged-in user's cloud shelf, as last fetched from the server (at start and after
 * a login). A login change empties it first.
 */
public class BookCacheManager {

    private static final Set<String> bookIds = new HashSet<String>();

    public static void reset() {
        synchronized (bookIds) {
            bookIds.clear();
        }
    }

    public static void addBook(String bookId) {
        if (bookId == null) {
            return;
        }
        synchronized (bookIds) {
            bookIds.add(bookId);
        }
    }
}
