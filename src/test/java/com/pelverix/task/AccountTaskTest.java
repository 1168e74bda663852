/*
 * Checks how BuyRecordListTask behaves with and without a device account, overriding
 * loadBuyRecords to record whether the loading step was reached. With no account the task is
 * expected to stop before loading, fail with OperationCanceledException and open the login
 * activity; with an account the load runs and returns an empty list. AccountCache.reset is called
 * after each test, so each test starts from that reset state.
 */
package com.pelverix.task;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.OperationCanceledException;
import android.content.Intent;

import com.pelverix.TaskRunner;
import com.pelverix.account.AccountCache;
import com.pelverix.activity.LoginActivityNew;
import com.pelverix.model.BuyRecord;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Both tests use the same task; only whether an account exists differs between them.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTaskTest {

    private final LoginActivityNew activity = Robolectric.buildActivity(LoginActivityNew.class).setup().get();

    @After
    public void forgetAccount() {
        AccountCache.reset();
    }

    /**
     * workRan is a one-element array because the anonymous subclass can only capture effectively
     * final variables, yet it must report back to the test.
     */
    private TaskRunner runBuyRecords(final boolean[] workRan) throws Exception {
        final TaskRunner runner = new TaskRunner();
        runner.run(new BuyRecordListTask(activity) {
            @Override
            protected List<BuyRecord> loadBuyRecords(Account account) throws Exception {
                // Set before delegating, so it records that loading was reached even if super then
                // throws.
                workRan[0] = true;
                return super.loadBuyRecords(account);
            }

            @Override
            protected void onSuccess(Object records) {
                runner.succeeded(records);
            }

            @Override
            protected void onException(Exception e) {
                runner.error = e;
            }

            @Override
            protected void onFinally() {
                runner.finished = true;
            }
        });
        return runner;
    }

    @Test
    public void withoutLoginTheWorkDoesNotRunAndTheLoginScreenOpens() throws Exception {
        boolean[] workRan = {false};
        TaskRunner runner = runBuyRecords(workRan);
        // Still false: without an account the task stops before loadBuyRecords.
        assertFalse(workRan[0]);
        assertNull(runner.result);
        assertTrue(runner.error instanceof OperationCanceledException);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivityNew.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void withAnAccountTheWorkRunsForIt() throws Exception {
        // An account named by the user id, of the type AccountCache gives, with its password.
        AccountManager.get(activity).addAccountExplicitly(
                new Account("10002", AccountCache.getAccountType(activity)), "secret2", null);
        boolean[] workRan = {false};
        TaskRunner runner = runBuyRecords(workRan);
        assertTrue(workRan[0]);
        assertNull(runner.error);
        // The real loadBuyRecords runs for this account and is expected to return an empty list.
        assertTrue(((List<?>) runner.result).isEmpty());
    }
}
