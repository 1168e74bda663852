package com.pelverix.base;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.OperationCanceledException;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.widget.Toast;

import com.core.sdk.core.LogUtil;
import com.pelverix.account.AccountCache;
import com.pelverix.activity.LoginActivityNew;
import com.pelverix.db.UserDao;
import com.pelverix.model.User;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import roboguice.util.RoboAsyncTask;

/**
 * The app's background task. {@code execute()} runs {@link #call()} on a worker thread and then calls back on the
 * main thread: {@link #onPreExecute()}, then {@link #onSuccess(Object)} with the result or {@link #onException}
 * with the failure, then {@link #onFinally()}. {@code @Inject} fields are filled when the task is built.
 * <p>
 * {@link #showLoading()} shows the screen's progress dialog while the task runs; {@link #getRetryCount()} runs
 * the work again after a failure; a task whose {@link #needsLogin()} is true only runs with a logged-in account.
 */
public abstract class BaseTask<T> extends RoboAsyncTask<T> {

    protected final String tag = getClass().getSimpleName();

    /**
     * Hides the executor's own {@code handler} field from the tasks: a task written inside a screen that names
     * {@code handler} means that screen's handler.
     */
    @SuppressWarnings("unused")
    private final Object handler = null;

    /**
     * The worker threads: as many as tasks are running, so a task never waits behind others that are blocked
     * (a task waits on the main thread for each of its callbacks).
     */
    private static final Executor EXECUTOR = Executors.newCachedThreadPool();

    protected BaseTask(Context context) {
        super(context, new Handler(Looper.getMainLooper()), EXECUTOR);
    }

    /** The work, run on a worker thread; its result goes to onSuccess. */
    @Override
    public abstract T call() throws Exception;

    /** Whether the progress dialog of the screen that started the task is shown while it runs. */
    protected boolean showLoading() {
        return true;
    }

    /** How many more times the work is run after a failure that is not fatal (see isFatalError). */
    protected int getRetryCount() {
        return 0;
    }

    /** The worker thread's priority while the work runs (android.os.Process). */
    protected int getPriority() {
        return Process.THREAD_PRIORITY_BACKGROUND;
    }

    /** Whether the work needs a logged-in account; without one it does not run and the login screen opens. */
    protected boolean needsLogin() {
        return false;
    }

    @Override
    protected void onException(Exception e) throws RuntimeException {
        LogUtil.e(tag, "task failed: " + e, e);
        Context context = getContext();
        if (!(e instanceof OperationCanceledException) && context instanceof Activity
                && !((Activity) context).isFinishing() && e.getMessage() != null && e.getMessage().length() > 0) {
            Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Stops the work when the login it needs is missing: opens the login screen (when started from a screen) and
     * throws {@link OperationCanceledException}, which reaches the caller's onException.
     */
    protected void refuseWithoutLogin(String reason) throws OperationCanceledException {
        final Context context = getContext();
        if (context instanceof Activity) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    context.startActivity(LoginActivityNew.createIntent(context));
                }
            });
        }
        throw new OperationCanceledException(reason);
    }

    /** The full stack trace of the exception, causes included. */
    public static String getStackTraceString(Exception e) {
        StringWriter writer = new StringWriter();
        e.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }

    /**
     * Whether running the work again cannot help: only I/O (network, file) failures are passing; any other
     * failure (the server's answer, bad data, a refused login) would come back the same.
     */
    public static boolean isFatalError(Exception e) {
        return !(e instanceof IOException);
    }

    /** Trims a parameter; null becomes "". */
    protected String normalizeParam(String param) {
        return param == null ? "" : param.trim();
    }

    /**
     * Makes the user the logged-in account: the account (named by the user id, password = access token) replaces
     * any other account of the app, and the user is stored.
     */
    protected void saveLoginUser(User user, String accessToken, AccountManager accountManager, UserDao userDao)
            throws Exception {
        String type = AccountCache.getAccountType(getContext());
        for (Account old : accountManager.getAccountsByType(type)) {
            if (!old.name.equals(user.getUserID())) {
                accountManager.removeAccountExplicitly(old);
            }
        }
        Account account = new Account(user.getUserID(), type);
        if (!accountManager.addAccountExplicitly(account, accessToken, null)) {
            accountManager.setPassword(account, accessToken);
        }
        userDao.saveUser(user);
        AccountCache.reset();
    }

    @Override
    protected Task<T> newTask() {
        return new Task<T>(this) {
            @Override
            protected void doPreExecute() throws Exception {
                if (showLoading() && getContext() instanceof SupperActivity) {
                    postToUiThreadAndWait(new Callable<Object>() {
                        @Override
                        public Object call() {
                            ((SupperActivity) getContext()).showProgressDialog(null);
                            return null;
                        }
                    });
                }
                super.doPreExecute();
            }

            @Override
            protected T doCall() throws Exception {
                Process.setThreadPriority(getPriority());
                if (needsLogin() && AccountCache.getAccount(getContext()) == null) {
                    refuseWithoutLogin("login needed");
                }
                int retries = Math.max(0, getRetryCount());
                while (true) {
                    try {
                        return super.doCall();
                    } catch (Exception e) {
                        if (retries-- <= 0 || isFatalError(e)) {
                            throw e;
                        }
                        LogUtil.e(tag, "retrying after: " + e);
                    }
                }
            }

            @Override
            protected void doFinally() throws Exception {
                try {
                    super.doFinally();
                } finally {
                    if (showLoading() && getContext() instanceof SupperActivity) {
                        postToUiThreadAndWait(new Callable<Object>() {
                            @Override
                            public Object call() {
                                ((SupperActivity) getContext()).closeProgressDialog();
                                return null;
                            }
                        });
                    }
                }
            }
        };
    }
}
