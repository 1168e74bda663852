package com.pelverix.task.bookclub;

import android.content.Context;

import com.google.inject.Inject;
import com.pelverix.base.BaseTask;
import com.pelverix.enums.OrderType;

import api.CommentApi;

/**
 * Loads one page of the book club's posts in the given order; the result is a BookPost.
 */
public class PostListTask extends BaseTask {

    @Inject
    CommentApi commentApi;

    private final int page;

    private final OrderType orderType;

    public PostListTask(Context context, int page, OrderType orderType) {
        super(context);
        this.page = page;
        this.orderType = orderType;
    }

    @Override
    public Object call() throws Exception {
        return commentApi.getPostList(page, orderType);
    }

    public int getPage() {
        return page;
    }
}
