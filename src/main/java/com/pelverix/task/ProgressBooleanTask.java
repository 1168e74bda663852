package com.pelverix.task;

import android.content.Context;

import com.google.inject.Inject;
import com.pelverix.activity.MainActivity;
import com.pelverix.base.BaseTask;
import com.pelverix.model.User;
import com.pelverix.util.UserUtil;

import api.UserApi;

/**
 * Saves the chosen reading preference (a BookHobby id), showing the progress dialog meanwhile:
 * locally through UserUtil, then with the server (for the saved user, or for this device when
 * nobody is logged in). The result is
 * Boolean.TRUE. When the choice belongs to the start or login flow, or the main screen has not
 * been opened since the app was launched, the main screen opens once the task ends.
 */
public class ProgressBooleanTask extends BaseTask {

    @Inject
    UserApi userService;

    private final int perfId;

    private boolean fromLoginOrGuide = false;

    public ProgressBooleanTask(Context context, int perfId) {
        super(context);
        this.perfId = perfId;
    }

    public void setFromLoginOrGuide(boolean fromLoginOrGuide) {
        this.fromLoginOrGuide = fromLoginOrGuide;
    }

    @Override
    public Object call() throws Exception {
        UserUtil.setPerfId(perfId);
        UserUtil.setPerfIdSet(true, ProgressBooleanTask.class.getSimpleName());
        User user = UserUtil.getUser();
        userService.updatePerfId(user == null ? "" : user.getUserID(), perfId);
        return Boolean.TRUE;
    }

    @Override
    protected void onFinally() throws RuntimeException {
        super.onFinally();
        if (fromLoginOrGuide || MainActivity.isLaunchPending()) {
            getContext().startActivity(MainActivity.createIntent(getContext()));
        }
    }
}
