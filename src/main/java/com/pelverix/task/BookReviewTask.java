/*
 * Loads one page of book reviews from the book service; call() returns the list for the page given
 * at construction, and getPage exposes that page number.
 */
package com.pelverix.task;

import android.content.Context;

import com.google.inject.Inject;
import com.pelverix.base.BaseTask;
import com.pelverix.model.BookReviewInfo;

import java.util.List;

import api.BookService;

public class  BookReviewTask extends BaseTask {

    @Inject
    BookService bookService;

    public int page=0;

    public BookReviewTask(Context context, int page) {
        super(context);
        this.page=page;
    }

    @Override
    public Object call() throws Exception {
        return loadReviews();
    }

    /**
     * The public page field is read at call time, so a value assigned before the task runs decides
     * which page is fetched.
     */
    protected List<BookReviewInfo> loadReviews() throws Exception {
        return bookService.getReviews(page);
    }

    public int getPage() {
        return page;
    }
}
