package com.pelverix.model;

import com.pelverix.model.bookdetail.BookItem;

import java.util.List;

/**
 * A page of books from the server (read with Gson).
 */
public class BookItemResult {

    private List<BookItem> books;

    public List<BookItem> getBooks() {
        return books;
    }
}
