/*
 * Asks the injected UserApi to send a verification code to the account string given to the
 * constructor, as a BaseTask with a Boolean result; call() delegates to check(), which subclasses
 * may override to change the request.
 */
package com.pelverix.task;

import android.content.Context;

import com.google.inject.Inject;
import com.pelverix.base.BaseTask;

import api.UserApi;

public class AccountCheckTask extends BaseTask<Boolean> {

    public String account;

    @Inject
    UserApi accountApi;

    public AccountCheckTask(Context context, String account) {
        super(context);
        this.account=account;
    }

    @Override
    public Boolean call() throws Exception {
        return check();
    }

    /**
     * Returns whatever accountApi.sendVerifyCode gives for the account string. This task adds no
     * local checks.
     */
    protected Boolean check() throws Exception {
        return accountApi.sendVerifyCode(account);
    }

    public String getAccount() {
        return account;
    }

}
