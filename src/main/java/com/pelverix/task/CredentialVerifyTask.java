/*
 * Sends a phone account, password and token to UserApi.registerByTel and returns its Boolean reply
 * as the task result. The getters let the code that handles the result read back the values it
 * submitted.
 */
package com.pelverix.task;

import android.content.Context;

import com.google.inject.Inject;
import com.pelverix.base.BaseTask;

import api.UserApi;

/**
 * 凭证确认任务
 *
 */
public class CredentialVerifyTask extends BaseTask {

    @Inject
    UserApi userService;

    /**
     * Kept exactly as given to the constructor; no trimming or checks happen here.
     */
    String account,password,token;

    @Override
    public Object call() throws Exception {
        return verifyCredentials();
    }

    public CredentialVerifyTask(Context context, String account, String password,String token) {
        super(context);
        this.account=account;
        this.password=password;
        this.token=token;
    }

    protected Boolean verifyCredentials() throws Exception {
        return userService.registerByTel(account,password,token);
    }

    public String getAccount() {
        return account;
    }

    public String getPassword() {
        return password;
    }

    public String getToken() {
        return token;
    }
}
