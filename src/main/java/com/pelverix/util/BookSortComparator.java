package com.pelverix.util;

import com.pelverix.model.Book;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

/**
 * Shelf order: 1 by title, 2 by author (both in Chinese collation order), 3 by the time the book
 * was added (newest first); any other type, such as 4, by the time last read (newest first).
 */
public class BookSortComparator implements Comparator<Book> {

    private static final int SORT_BY_TITLE = 1;
    private static final int SORT_BY_AUTHOR = 2;
    private static final int SORT_BY_ADD_TIME = 3;

    private final int sortType;

    private final Collator collator = Collator.getInstance(Locale.CHINA);

    public BookSortComparator(int sortType) {
        this.sortType = sortType;
    }

    @Override
    public int compare(Book a, Book b) {
        switch (sortType) {
            case SORT_BY_TITLE:
                return collator.compare(String.valueOf(a.getBookTitle()), String.valueOf(b.getBookTitle()));
            case SORT_BY_AUTHOR:
                return collator.compare(String.valueOf(a.getBookAuthor()), String.valueOf(b.getBookAuthor()));
            case SORT_BY_ADD_TIME:
                return compareDesc(a.getDownloadTime(), b.getDownloadTime());
            default:
                return compareDesc(a.getLastReadTime(), b.getLastReadTime());
        }
    }

    private static int compareDesc(long x, long y) {
        return x < y ? 1 : (x == y ? 0 : -1);
    }
}
