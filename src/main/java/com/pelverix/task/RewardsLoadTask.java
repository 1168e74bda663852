package com.pelverix.task;

import android.content.Context;

import com.google.inject.Inject;
import com.pelverix.base.BaseTask;

import api.BookService;

/**
 * Loads one page of the rewards readers gave a book; the result is a BookRewards.
 */
public class RewardsLoadTask extends BaseTask {

    @Inject
    BookService bookService;

    private final String bookId;

    private final int page;

    public RewardsLoadTask(Context context, String bookId, int page) {
        super(context);
        this.bookId = bookId;
        this.page = page;
    }

    @Override
    public Object call() throws Exception {
        return bookService.getBookRewards(bookId, page);
    }

    @Override
    protected boolean showLoading() {
        return false;
    }

    public int getPage() {
        return page;
    }
}
