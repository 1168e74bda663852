/*
 * Asks CommentApi for one page of a book's comments in the requested order and returns its result
 * as is; the page number is kept so whoever handles the result can tell which page arrived.
 */
package com.pelverix.task.bookclub;

import android.content.Context;

import com.google.inject.Inject;
import com.pelverix.base.BaseTask;
import com.pelverix.enums.OrderType;

import api.CommentApi;

/**
 * Loads one page of a book's comments in the given order; the result is a BookCommentNew.
 */
public class CommentListTask extends BaseTask {

    @Inject
    CommentApi commentApi;

    private final String bookId;

    private final OrderType orderType;

    private final int page;

    public CommentListTask(Context context, String bookId, OrderType orderType, int page) {
        super(context);
        this.bookId = bookId;
        this.orderType = orderType;
        this.page = page;
    }

    /**
     * No argument is checked here; the book id, order and page all go to CommentApi as given.
     */
    @Override
    public Object call() throws Exception {
        return commentApi.getBookComments(bookId, orderType, page);
    }

    public int getPage() {
        return page;
    }
}
