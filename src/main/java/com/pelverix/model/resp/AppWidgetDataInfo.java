package com.pelverix.model.resp;

import com.pelverix.model.Book;

import java.util.List;

/** What the home-screen widget shows: its title and the books the server configures for it. */
public class AppWidgetDataInfo {

    private String title;

    private List<Book> books;

    public String getTitle() {
        return title;
    }

    public List<Book> getBooks() {
        return books;
    }
}
