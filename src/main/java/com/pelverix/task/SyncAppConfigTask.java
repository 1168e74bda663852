package com.pelverix.task;

import android.content.Context;

import com.pelverix.base.BaseTask;

import api.BackgroundWarmer;

/**
 * Fetches the app's remote config switches (the server's app configs) at start, so screens find them saved
 * instead of waiting for the server. BackgroundWarmer keeps them: its first lookup in a process fetches every
 * switch and saves them all; a failed fetch with nothing saved fails the task.
 */
public class SyncAppConfigTask extends BaseTask<Boolean> {

    /** A switch that the server's app configs always carry; looking it up fetches and saves them all. */
    private static final String CONFIG_KEY = "everybody_is_watching";

    public SyncAppConfigTask(Context context) {
        super(context);
    }

    @Override
    public Boolean call() throws Exception {
        BackgroundWarmer.getConfigValue(getContext(), CONFIG_KEY);
        return true;
    }
}
