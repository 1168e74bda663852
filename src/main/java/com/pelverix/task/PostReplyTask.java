/*
 * Fetches one page of post replies for a book from CommentApi and returns it from call(). The book
 * ID is final. The page's default of 1 is always replaced by the constructor argument, and getPage
 * returns it.
 */
package com.pelverix.task;

import android.content.Context;

import com.google.inject.Inject;
import com.pelverix.base.BaseTask;
import com.pelverix.model.BookPostReply;

import api.CommentApi;

public class PostReplyTask extends BaseTask {

    @Inject
    CommentApi commentApi;

    private final String bookId;

    private int page = 1;

    public int getPage() {
        return page;
    }

    public PostReplyTask(Context context, final String bookId, int page) {
        super(context);
        this.bookId = bookId;
        this.page = page;
    }

    @Override
    public Object call() throws Exception {
        return loadPostReply();
    }

    protected BookPostReply loadPostReply() throws Exception {
        return commentApi.getPostReply(bookId,page);
    }

}
