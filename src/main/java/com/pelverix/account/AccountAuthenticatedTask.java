package com.pelverix.account;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

import com.google.inject.Inject;
import com.pelverix.base.BaseTask;
import com.pelverix.db.UserDao;
import com.pelverix.model.User;

/**
 * A task that works for the logged-in account. Before the work runs, the account is checked against the login
 * the task asks for ({@link #getLoginLevel()}): NORMAL needs any account (a guest account too), HIGH needs an
 * account of a registered user (not a guest). Without it {@link #call(Account)} does not run: the login screen
 * opens (when started from a screen) and onException receives an
 * {@link android.accounts.OperationCanceledException}.
 */
public abstract class AccountAuthenticatedTask extends BaseTask<Object> {

    public enum CHECK_LOGIN_LEVEL {
        NORMAL, HIGH
    }

    @Inject
    protected UserDao userDao;

    private volatile Account account;

    protected AccountAuthenticatedTask(Context context) {
        super(context);
    }

    /** The login the work needs. */
    public CHECK_LOGIN_LEVEL getLoginLevel() {
        return CHECK_LOGIN_LEVEL.NORMAL;
    }

    /** The work, for the checked account (its name is the user id). */
    protected abstract Object call(Account account) throws Exception;

    @Override
    public final Object call() throws Exception {
        Account current = AccountCache.getAccount(getContext());
        if (current == null) {
            refuseWithoutLogin("login needed");
        }
        if (getLoginLevel() == CHECK_LOGIN_LEVEL.HIGH) {
            User user = userDao.getUser(current.name);
            if (user == null || user.isTempUser()) {
                refuseWithoutLogin("registered login needed");
            }
        }
        account = current;
        return call(current);
    }

    /** The id of the account the task works for (known once the work has started). */
    public String getUserId() {
        Account a = account;
        return a == null ? null : a.name;
    }

    /** The password (credential) stored with the account the task works for. */
    protected String getAccountPassword() {
        Account a = account;
        return a == null ? null : AccountManager.get(getContext()).getPassword(a);
    }
}
