package com.pelverix.task;

import android.accounts.Account;
import android.content.Context;

import com.google.inject.Inject;
import com.pelverix.account.AccountCache;
import com.pelverix.base.BaseTask;
import com.pelverix.db.UserDao;
import com.pelverix.exception.UserNeverLoginedException;
import com.pelverix.model.User;
import com.pelverix.model.UserBalance;
import com.pelverix.util.UserUtil;

import api.UserApi;

/**
 * Fetches the logged-in user's current balance (gold and coupons) from the server and stores it
 * with the user; the result is the updated User. It fails with UserNeverLoginedException when the
 * user is not the logged-in account.
 */
public class UserFetchTask extends BaseTask {

    @Inject
    UserDao userDao;

    @Inject
    UserApi userApi;

    private final String userId;

    public UserFetchTask(Context context, String userId) {
        super(context);
        this.userId = userId;
    }

    @Override
    public Object call() throws Exception {
        Account account = AccountCache.getAccount(getContext());
        if (account == null || !account.name.equals(userId)) {
            throw new UserNeverLoginedException();
        }
        User user = userDao.getUser(userId);
        if (user == null) {
            throw new UserNeverLoginedException();
        }
        UserBalance balance = userApi.getBalance();
        user.setAndroidGoldNum(balance.getAndroidGoldNum());
        user.setCoupon(balance.getCoupon());
        userDao.saveUser(user);
        UserUtil.saveUser(user);
        return user;
    }

    @Override
    protected boolean showLoading() {
        return false;
    }
}
