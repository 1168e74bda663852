/*
 * Robolectric tests that run UserApi calls and a WidgetDataTask against a BookServer, which the
 * rule starts before each test and stops after it. Each test first stores a logged-in user with
 * the helper below, then checks replies and errors. One test turns a user off on the running
 * server between reads to see how a refused read affects the next one.
 */
package api;

import android.content.Context;

import com.pelverix.AppDriver;
import com.pelverix.TaskRunner;
import com.pelverix.exception.UserNotReallyValid;
import com.pelverix.model.User;
import com.pelverix.model.resp.AppWidgetDataInfo;
import com.pelverix.task.WidgetDataTask;
import com.pelverix.util.UserUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** The app's API classes against the stand-in book server. */
@RunWith(RobolectricTestRunner.class)
public class ServerApiTest {

    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * running() gives this test's server, so a test can change its users while the test runs.
     */
    @Rule
    public final AppDriver.StandInServer standInServer = AppDriver.standInServer();

    /**
     * Stores only the current user, with its id and login flag. Unlike AppDriver.logInOnTheDevice,
     * it adds no user table row and no device account.
     */
    private static void logIn(String userId) {
        User user = new User();
        user.setUserID(userId);
        user.setIsLogin("true");
        UserUtil.saveUser(user);
    }

    @Test
    public void widgetDataTaskReadsTheWidgetConfig() throws Exception {
        // run() executes the task and turns the main looper until onFinally sets finished, failing
        // with an AssertionError after 20 s.
        final TaskRunner runner = new TaskRunner();
        runner.run(new WidgetDataTask(app) {
            @Override
            protected void onSuccess(Object info) {
                runner.succeeded(info);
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
        assertEquals(null, runner.error);
        assertTrue(runner.result instanceof AppWidgetDataInfo);
    }

    @Test
    public void aSavedPreferenceIsReadBack() throws Exception {
        logIn("10002");
        UserApi api = new UserApi();
        api.updatePerfId("10002", 22);
        assertEquals(22, api.getMonthPrefer());
        // The second update must replace the first, so the read gives 1 and not 22.
        api.updatePerfId("10002", 1);
        assertEquals(1, api.getMonthPrefer());
    }

    @Test
    public void aRefusedRequestRaisesTheServersMessage() throws Exception {
        logIn("10002");
        try {
            new UserApi().exchange("NO-SUCH-CODE");
            fail("a bad code must be refused");
        } catch (Exception e) {
            // This compares the exact class, so a subclass of Exception would fail here. The
            // message must be the server's own text.
            assertEquals(Exception.class, e.getClass());
            assertEquals("兑换码无效", e.getMessage());
        }
    }

    /** A refusal between two reads of the same data: the second read is answered from the kept reply. */
    @Test
    public void aRefusedReadLeavesTheKeptReplyForTheNextRead() throws Exception {
        logIn("10002");
        UserApi api = new UserApi();
        assertEquals(1, api.getMonthPrefer());
        // Turns the user off on the server, so the next read must throw UserNotReallyValid.
        standInServer.running().setDisabled("10002", true);
        try {
            api.getMonthPrefer();
            fail("a disabled user must be refused");
        } catch (UserNotReallyValid expected) {
        }
        standInServer.running().setDisabled("10002", false);
        // After the user is turned back on, the read must still give 1, so the refusal did not
        // replace the kept reply.
        assertEquals(1, api.getMonthPrefer());
    }

    @Test(expected = UserNotReallyValid.class)
    public void anInvalidUserIsReported() throws Exception {
        logIn("10003");
        new UserApi().getMonthPrefer();
    }
}
