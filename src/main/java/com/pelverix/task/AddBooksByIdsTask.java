package com.pelverix.task;

import android.content.Context;

import com.google.inject.Inject;
import com.pelverix.base.BaseTask;

import api.BookService;

/**
 * Fetches the books for ids joined with ":::" (e.g. "a:::b") from the server. The result is the
 * List&lt;Book&gt; the server returns; the caller decides how they go on the shelf (group, download,
 * BookSaveTask), so nothing is stored here.
 */
public class AddBooksByIdsTask extends BaseTask {

    @Inject
    BookService bookService;

    private String bookIds;

    public AddBooksByIdsTask(Context context, String bookIds) {
        super(context);
        this.bookIds = bookIds;
    }

    @Override
    public Object call() throws Exception {
        return bookService.getBooksByIds(bookIds);
    }
}
