// Stand-in for the com.core.sdk framework (not served by any registry): a piece of work posted to the main thread.
package com.core.sdk.core;

import android.content.Context;

/** Work for the main thread, carrying the context and a value captured when it was posted. */
public abstract class UITask implements Runnable {

    private final Context context;

    private final Object data;

    public UITask() {
        this(null, null);
    }

    public UITask(Context context, Object data) {
        this.context = context;
        this.data = data;
    }

    public Context getContext() {
        return context;
    }

    public Object getData() {
        return data;
    }

    @Override
    public abstract void run();
}
