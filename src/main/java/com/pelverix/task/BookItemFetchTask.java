/*
 * Fetches one chapter item of a book from BookService for the signed-in account, given the book ID
 * and chapter position. The account only gates the call: its name must not be empty, but it is not
 * sent with the request.
 */
package com.pelverix.task;

import android.accounts.Account;
import android.content.Context;

import com.core.sdk.utils.StringUtil;
import com.google.inject.Inject;
import com.pelverix.account.AccountAuthenticatedTask;
import com.pelverix.model.BookItemResult;

import api.BookService;

/**
 * 书章节抓取任务
 *
 */
public class BookItemFetchTask extends AccountAuthenticatedTask {

    @Inject
    BookService bookService;

    private String bookId;

    /**
     * Exposed through getPosition so the caller can match a result to the chapter it asked for.
     */
    private int position;

    @Override
    protected Object call(Account account) throws Exception {
        return fetchBookItem(account);
    }
    public BookItemFetchTask(Context context, String bookId, int position) {
        super(context);
        this.bookId=bookId;
        this.position=position;
    }

    @Override
    public CHECK_LOGIN_LEVEL getLoginLevel() {
        return CHECK_LOGIN_LEVEL.NORMAL;
    }

    protected BookItemResult fetchBookItem(Account account) throws Exception {
        String userId=account.name;
        // An account with a blank name fails the task before any request is made.
        if(StringUtil.isEmpty(userId)){
            throw new Exception("userID is null");
        }
        return bookService.getBookItem(bookId, position);
    }

    public int getPosition() {
        return position;
    }
}
