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

    /** Builds a task whose own callbacks record its outcome in the given runner. */
    public interface TaskFactory {
        BaseTask<?> create(TaskRunner runner);
    }

    /** Runs the task the factory builds with a new runner; returns the runner, which holds the outcome. */
    public static TaskRunner runTask(TaskFactory factory) throws InterruptedException {
        TaskRunner runner = new TaskRunner();
        runner.run(factory.create(runner));
        return runner;
    }

    /** Runs the task the factory builds; returns its result, or throws the failure it reported. */
    public static Object runTaskForResult(TaskFactory factory) throws Exception {
        TaskRunner runner = runTask(factory);
        if (runner.error != null) {
            throw runner.error;
        }
        return runner.result;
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
