/*
 * Fetches the signed-in user's category book list from UserApi. The account name serves as the
 * user ID, and an empty name fails the task before any request is made.
 */
package com.pelverix.task;

import android.accounts.Account;
import android.content.Context;

import com.core.sdk.utils.StringUtil;
import com.google.inject.Inject;
import com.pelverix.account.AccountAuthenticatedTask;
import com.pelverix.model.Book;

import java.util.List;

import api.UserApi;

/**
 * 用户Book list抓取
 *
 */
public class UserBookListTask extends AccountAuthenticatedTask {

    @Inject
    UserApi userApi;

    @Override
    protected Object call(Account account) throws Exception {
        return fetchUserBooks(account);
    }
    public UserBookListTask(Context context) {
        super(context);
    }

    @Override
    public CHECK_LOGIN_LEVEL getLoginLevel() {
        return CHECK_LOGIN_LEVEL.NORMAL;
    }

    /**
     * The account name is the only input; no local user lookup happens here.
     */
    protected List<Book> fetchUserBooks(Account account) throws Exception {
        String userId= account.name;
        if(StringUtil.isEmpty(userId)){
            throw new Exception("userId is null");
        }
        return userApi.getUserCategoryBooks(userId);
    }

}
