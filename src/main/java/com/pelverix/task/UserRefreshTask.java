package com.pelverix.task;

import android.content.Context;

import com.core.sdk.core.LogUtil;
import com.google.inject.Inject;
import com.pelverix.base.BaseTask;
import com.pelverix.base.SupperApplication;
import com.pelverix.db.UserDao;
import com.pelverix.enums.UserType;
import com.pelverix.exception.UserNeverLoginedException;
import com.pelverix.model.User;
import com.pelverix.model.UserExtraInfo;
import com.pelverix.util.UserUtil;

import api.UserApi;

/**
 * Brings the saved current user up to date after his account changed (a login, a payment): the stored user
 * becomes the current one (UserUtil) and his VIP state is fetched from the server and saved. With fromServer his
 * data (name, balance) is fetched anew too, as LoadUserTask does.
 */
public class UserRefreshTask extends BaseTask<User> {

    @Inject
    UserDao userDao;

    @Inject
    UserApi userApi;

    private final String userId;

    private final boolean fromServer;

    private UserRefreshTask(Context context, String userId, boolean fromServer) {
        super(context);
        this.userId = userId;
        this.fromServer = fromServer;
    }

    public static void refresh(String userId) {
        refresh(userId, false);
    }

    /**
     * Runs on the calling thread (the callers are tasks' worker threads). A failure is only logged: the login or
     * payment before it stands.
     */
    public static void refresh(String userId, boolean fromServer) {
        UserRefreshTask task = new UserRefreshTask(SupperApplication.getInstance(), userId, fromServer);
        try {
            task.call();
        } catch (Exception e) {
            LogUtil.e(task.tag, "user " + userId + " not refreshed: " + e);
        }
    }

    @Override
    public User call() throws Exception {
        User user = fromServer ? new LoadUserTask(getContext(), true).call() : userDao.getUser(userId);
        // The logged-in account may have changed meanwhile: then another user is not made current.
        if (user == null || userId == null || !userId.equalsIgnoreCase(user.getUserID())) {
            throw new UserNeverLoginedException();
        }
        UserUtil.saveUser(user);
        UserExtraInfo extraInfo = userApi.getUserVip(userId, user.isTempUser() ? UserType.temp : UserType.bind);
        if (extraInfo != null && extraInfo.getVipInfo() != null) {
            UserUtil.saveVipInfo(extraInfo.getVipInfo());
        }
        return user;
    }
}
