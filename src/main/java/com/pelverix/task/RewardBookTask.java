package com.pelverix.task;

import android.content.Context;

import com.google.inject.Inject;
import com.pelverix.base.BaseTask;
import com.pelverix.exception.UserNeverLoginedException;

import api.BookService;

/**
 * The user gives a book gold as a reward; the result is Boolean.TRUE when given. Without a user it
 * fails with UserNeverLoginedException, and with GoldCoinTooLittleException when the balance does
 * not cover the gold.
 */
public class RewardBookTask extends BaseTask {

    @Inject
    BookService bookService;

    private final String bookId;

    private final String userId;

    private final int gold;

    public RewardBookTask(Context context, String bookId, String userId, int gold) {
        super(context);
        this.bookId = bookId;
        this.userId = userId;
        this.gold = gold;
    }

    @Override
    public Object call() throws Exception {
        if (userId == null || userId.length() == 0) {
            throw new UserNeverLoginedException();
        }
        return bookService.rewardBook(bookId, userId, gold);
    }
}
