package com.pelverix;

import android.os.Looper;

import com.pelverix.base.BaseTask;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs a task the way the app does (execute()) and turns the main looper until its callbacks are done.
 * Tasks given here record their outcome in the fields below from their own onSuccess/onException/onFinally.
 */
public class TaskRunner {

    public Object result;
    public Exception error;
    public boolean successOnMainThread;
    public volatile boolean finished;

    public void succeeded(Object result) {
        this.result = result;
        this.successOnMainThread = Looper.myLooper() == Looper.getMainLooper();
    }

    public void run(BaseTask<?> task) throws InterruptedException {
        task.execute();
        long end = System.currentTimeMillis() + 20000;
        while (!finished && System.currentTimeMillis() < end) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
        }
        if (!finished) {
            throw new AssertionError("task did not finish");
        }
    }
}
