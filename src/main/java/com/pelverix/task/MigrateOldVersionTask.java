package com.pelverix.task;

import android.content.Context;

import com.pelverix.base.BaseTask;

/**
 * Carries the data of the app's versions before 5.11 over: their books go onto the shelf, in the default group
 * (LegacyBookMigrateTask, which runs once per app type).
 */
public class MigrateOldVersionTask extends BaseTask<Boolean> {

    /** The shelf's default group. */
    private static final int DEFAULT_GROUP_ID = 0;

    public MigrateOldVersionTask(Context context) {
        super(context);
    }

    @Override
    public Boolean call() throws Exception {
        return new LegacyBookMigrateTask(getContext(), DEFAULT_GROUP_ID).migrate();
    }
}
