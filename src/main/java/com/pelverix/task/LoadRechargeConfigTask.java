/*
 * Fetches the recharge configuration when the task runs: call() returns whatever loadConfig()
 * gives, and loadConfig() is protected, so a subclass can change the request without touching
 * call().
 */
package com.pelverix.task;

import android.content.Context;

import com.google.inject.Inject;
import com.pelverix.base.BaseTask;
import com.pelverix.model.User;
import com.pelverix.model.recharge.DataRecConfig;
import com.pelverix.util.UserUtil;

import api.UserApi;

/**
 * Loads the recharge page configuration (payment methods and recharge levels) for the saved user.
 */
public class LoadRechargeConfigTask extends BaseTask {

    @Inject
    UserApi userApi;

    public LoadRechargeConfigTask(Context context) {
        super(context);
    }

    @Override
    public Object call() throws Exception {
        return loadConfig();
    }

    protected DataRecConfig loadConfig() throws Exception {
        User user = UserUtil.getUser();
        // With no saved user the request still goes out, with a null user id, instead of failing.
        return userApi.getRechargeConfig(user == null ? null : user.getUserID());
    }
}
