/*
 * Loads tags for a book from the book service, either by book ID or by searching its title, with a
 * loading indicator shown.
 */
package com.pelverix.task;

import android.content.Context;

import com.google.inject.Inject;
import com.pelverix.base.BaseTask;
import com.pelverix.model.BookTag;

import java.util.List;

import api.BookService;

public class BookTagTask extends BaseTask {

    @Inject
    BookService bookService;

    private String bookId;
    private String bookTitle;

    public BookTagTask(Context context, String bookId, String bookTitle) {
        super(context);
        this.bookId = bookId;
        this.bookTitle = bookTitle;
    }

    @Override
    public Object call() throws Exception {
        return loadTags();
    }

    /**
     * A non-blank ID takes priority and is sent trimmed. Otherwise a non-blank title is searched,
     * sent untrimmed. For example, ID "  " with title "Foo" searches "Foo". With both blank or
     * null, no call is made and null is returned.
     */
    protected List<BookTag> loadTags() throws Exception {
        List<BookTag> tags = null;
        if (bookId != null && bookId.trim().length() > 0) {
            tags = bookService.getBookTags(bookId.trim());
        } else if (bookTitle != null && bookTitle.trim().length() > 0) {
            tags = bookService.searchBookTags(bookTitle);
        }
        return tags;
    }

    @Override
    protected boolean showLoading() {
        return true;
    }

}
