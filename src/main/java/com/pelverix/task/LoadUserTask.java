package com.pelverix.task;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

import com.core.sdk.core.LogUtil;
import com.google.inject.Inject;
import com.pelverix.account.AccountCache;
import com.pelverix.base.BaseTask;
import com.pelverix.base.SupperApplication;
import com.pelverix.db.UserDao;
import com.pelverix.exception.UserNeverLoginedException;
import com.pelverix.model.User;
import com.pelverix.model.UserFrom;
import com.pelverix.util.UserUtil;

import api.UserApi;

/**
 * Loads the logged-in user as stored on the device. With fromServer his current data is fetched too (a login
 * with the account's stored credential) and stored; when that fails the stored user is kept.
 * {@link #getUserFrom()} tells which one the result is. Without a logged-in account it fails with
 * {@link UserNeverLoginedException}.
 */
public class LoadUserTask extends BaseTask<User> {

    @Inject
    UserDao userDao;

    @Inject
    UserApi userApi;

    private final boolean fromServer;

    private volatile UserFrom userFrom = UserFrom.Local;

    public LoadUserTask(Context context, boolean fromServer) {
        super(context);
        this.fromServer = fromServer;
    }

    @Override
    public User call() throws Exception {
        Account account = AccountCache.getAccount(getContext());
        if (account == null) {
            throw new UserNeverLoginedException();
        }
        User user = userDao.getUser(account.name);
        userFrom = UserFrom.Local;
        if (fromServer) {
            try {
                String credential = AccountManager.get(getContext()).getPassword(account);
                User serverUser = userApi.login(account.name, credential, SupperApplication.getChannel(), null);
                if (serverUser != null) {
                    user = mergeServerUser(user, serverUser);
                    userDao.saveUser(user);
                    UserUtil.saveUser(user);
                    userFrom = UserFrom.Server;
                }
            } catch (Exception e) {
                if (user == null) {
                    throw e;
                }
                LogUtil.e(tag, "user not refreshed from the server: " + e);
            }
        }
        if (user == null) {
            throw new UserNeverLoginedException();
        }
        return user;
    }

    /** The stored user with the server's name, balance and login state (he keeps his third-party login data). */
    private static User mergeServerUser(User stored, User server) {
        if (stored == null) {
            return server;
        }
        stored.setNickName(server.getNickName());
        stored.setAndroidGoldNum(server.getAndroidGoldNum());
        stored.setCoupon(server.getCoupon());
        stored.setIsLogin(String.valueOf(!server.isTempUser()));
        return stored;
    }

    public UserFrom getUserFrom() {
        return userFrom;
    }
}
