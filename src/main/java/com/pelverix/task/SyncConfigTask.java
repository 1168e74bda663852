package com.pelverix.task;

import android.content.Context;

import com.pelverix.base.BaseTask;

import api.BackgroundWarmer;

/**
 * Starts fetching the server's URL config (the addresses of its web pages, such as feedback) at start, so it is
 * at hand when a page asks for it. BackgroundWarmer fetches it in the background and keeps it; the result tells
 * whether it was already there.
 */
public class SyncConfigTask extends BaseTask<Boolean> {

    public SyncConfigTask(Context context) {
        super(context);
    }

    @Override
    public Boolean call() throws Exception {
        return BackgroundWarmer.getUrlInfo() != null;
    }
}
