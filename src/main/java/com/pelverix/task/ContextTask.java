package com.pelverix.task;

import android.content.Context;

import com.pelverix.base.BaseTask;

/**
 * A task with no work of its own: its callbacks run in its context only for a logged-in user. Without a login
 * the login screen opens instead.
 */
public class ContextTask extends BaseTask<Void> {

    public ContextTask(Context context) {
        super(context);
    }

    @Override
    public Void call() throws Exception {
        return null;
    }

    @Override
    protected boolean needsLogin() {
        return true;
    }
}
