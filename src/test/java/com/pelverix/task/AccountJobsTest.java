/*
 * Runs each account job of the login flow through TaskRunner, with a LoginActivityNew built under
 * Robolectric as context and the server from the JUnit rule started before each test. Each helper
 * subclasses one task and routes its callbacks into a runner: onSuccess hands the value to
 * succeeded, onException stores the error, and onFinally marks the runner finished, so a test
 * reads result or error right after the helper returns. Verification codes are requested through
 * UserApi and then read back from the server, so the helpers submit exactly the code the server
 * issued. Login state comes from logIn, which writes both a user row and a system account.
 */
package com.pelverix.task;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.OperationCanceledException;
import android.content.Intent;

import com.pelverix.AppDriver;
import com.pelverix.TaskRunner;
import com.pelverix.account.AccountCache;
import com.pelverix.activity.LoginActivityNew;
import com.pelverix.db.UserDao;
import com.pelverix.model.Book;
import com.pelverix.model.User;
import com.pelverix.util.UserUtil;
import com.umeng.socialize.bean.SHARE_MEDIA;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import api.BookService;
import api.UserApi;
import bookserver.BookServer;
import roboguice.RoboGuice;

import static com.pelverix.TaskRunner.runTask;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The account jobs (third-party login, SMS code, phone registration, favourites, the user's books) against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    /**
     * Built and set up per test instance; it is the context for every task, DAO lookup and account
     * query, and its shadow records which activity a refused favourite opens.
     */
    private final LoginActivityNew activity = Robolectric.buildActivity(LoginActivityNew.class).setup().get();

    private BookServer server;

    /**
     * Declared as a rule so JUnit applies it around each test; its running() call hands out the
     * server the tests query.
     */
    @Rule
    public final AppDriver.StandInServer standInServer = AppDriver.standInServerResettingAccounts();

    @Before
    public void startServer() throws Exception {
        // The handle is kept so tests can read the codes the server issued (getVerifyCode) and
        // submit them as if the user had typed them.
        server = standInServer.running();
    }

    /**
     * Looked up on each call through the activity's RoboGuice injector rather than stored in a
     * field.
     */
    private UserDao userDao() {
        return RoboGuice.getInjector(activity).getInstance(UserDao.class);
    }

    /** The device's account for the user, stored as the app stores a login. */
    private void logIn(String userId, String password, String isLogin) {
        User user = new User();
        user.setUserID(userId);
        // isLogin is a string flag; the favourite tests pass "true" for a registered user and
        // "false" for a guest.
        user.setIsLogin(isLogin);
        userDao().saveUser(user);
        // The account is named by the user id and holds the password, and its type comes from
        // AccountCache, the same type the tests pass to getAccountsByType.
        AccountManager.get(activity).addAccountExplicitly(
                new Account(userId, AccountCache.getAccountType(activity)), password, null);
    }

    private TaskRunner checkAccount(final String phone) throws Exception {
        // runTask passes the runner into the lambda so the anonymous task can report into it; the
        // same three overrides recur in every helper below.
        return runTask(runner -> new AccountCheckTask(activity, phone) {
            @Override
            protected void onSuccess(Boolean sent) {
                runner.succeeded(sent);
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
    }

    /**
     * Bundles the runner with extendInfo, because verifyCode has to return data read from the task
     * as well as its result.
     */
    private static class Verify {
        TaskRunner runner = new TaskRunner();
        Map<String, String> extendInfo;
    }

    private Verify verifyCode(String areaCode, String phone, String code, int verifyType) throws Exception {
        final Verify v = new Verify();
        // The task runs on the runner made inside Verify rather than through runTask, so the
        // anonymous task can reach v and fill extendInfo.
        v.runner.run(new VerifyCodeTask(activity, areaCode, phone, code, verifyType) {
            @Override
            protected void onSuccess(Boolean ok) {
                // extendInfo is copied before succeeded is called, so it is already in place
                // whenever the test inspects the runner.
                v.extendInfo = getExtendInfo();
                v.runner.succeeded(ok);
            }

            @Override
            protected void onException(Exception e) {
                v.runner.error = e;
            }

            @Override
            protected void onFinally() {
                v.runner.finished = true;
            }
        });
        return v;
    }

    private TaskRunner registerByPhone(final String phone, final String password, final String code) throws Exception {
        return runTask(runner -> new CredentialVerifyTask(activity, phone, password, code) {
            @Override
            protected void onSuccess(Object ok) {
                runner.succeeded(ok);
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
    }

    private TaskRunner thirdPartyLogin(final String openId, final String nick, final SHARE_MEDIA media) throws Exception {
        // The avatar link, union id and extra are fixed; the login test checks that "union-1" and
        // "extra" reach the stored user's lgaxy and extra2 fields.
        return runTask(runner -> new ThirdPartyLoginTask(activity, openId, nick, "http://img.example/a.png", "union-1", media, "extra") {
            @Override
            protected void onSuccess(Object user) throws Exception {
                // Unlike the other helpers, this override keeps the task's own success handling by
                // calling super before reporting the user to the runner.
                super.onSuccess(user);
                runner.succeeded(user);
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
    }

    private TaskRunner favorite(final String bookId, final boolean add) throws Exception {
        // add true asks the task to add the book to the favourites, false to remove it, as the
        // favourite test does in turn.
        return runTask(runner -> new FavoriteTask(activity, bookId, add) {
            @Override
            protected void onSuccess(Object ok) {
                runner.succeeded(ok);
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
    }

    /**
     * Keeps the list order, so tests can compare an exact id sequence as well as membership.
     */
    private static List<String> ids(List<Book> books) {
        List<String> ids = new ArrayList<String>();
        for (Book b : books) {
            ids.add(b.getBookID());
        }
        return ids;
    }

    // ---------------------------------------------------------------- third-party login

    @Test
    public void thirdPartyLoginMakesTheOpenIdsAccountTheLoggedInOne() throws Exception {
        // The open id is passed with spaces around it; the password stored on the account is later
        // expected without them.
        TaskRunner runner = thirdPartyLogin(" wx-openid-new ", "书友甲", SHARE_MEDIA.WEIXIN);
        assertNull(runner.error);
        User user = (User) runner.result;
        String userId = user.getUserID();
        assertNotNull(userId);

        // Exactly one account of the app's type is expected, the one this login created.
        Account[] accounts = AccountManager.get(activity).getAccountsByType(AccountCache.getAccountType(activity));
        assertEquals(1, accounts.length);
        assertEquals(userId, accounts[0].name);
        // The account's password is the open id with its spaces trimmed.
        assertEquals("wx-openid-new", AccountManager.get(activity).getPassword(accounts[0]));

        User stored = userDao().getUser(userId);
        assertEquals("书友甲", stored.getNickName());
        assertEquals("weixin", stored.getPlatform());
        assertEquals("union-1", stored.getLgaxy());
        assertEquals("extra", stored.getExtra2());
        // The logged-in user reported by UserUtil is the one just created.
        assertEquals(userId, UserUtil.getUser().getUserID());
        assertEquals("书友甲登录成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void thirdPartyLoginWithoutAnOpenIdFailsAndLogsNobodyIn() throws Exception {
        // A null open id is expected to end in the login-failed error, with no result and no
        // account added.
        TaskRunner runner = thirdPartyLogin(null, "书友乙", SHARE_MEDIA.QZONE);
        assertNull(runner.result);
        assertEquals("登录失败！", runner.error.getMessage());
        assertEquals(0, AccountManager.get(activity).getAccountsByType(AccountCache.getAccountType(activity)).length);
    }

    // ---------------------------------------------------------------- SMS code and phone registration

    @Test
    public void accountCheckSendsACodeToThePhone() throws Exception {
        // The first request for this phone succeeds and leaves a code on the server.
        TaskRunner runner = checkAccount("13900000009");
        assertNull(runner.error);
        assertEquals(Boolean.TRUE, runner.result);
        assertNotNull(server.getVerifyCode("13900000009"));

        // a second code within the minute is refused
        TaskRunner again = checkAccount("13900000009");
        assertEquals("未超过发送时间间隔", again.error.getMessage());
    }

    @Test
    public void theSentCodeIsVerifiedForAPhone() throws Exception {
        // A code is requested first so the server has one to compare with; it is then read back
        // and passed to the task.
        new UserApi().sendVerifyCode("13900000009");
        // Empty area code and verify type 0; on success extendInfo is expected to echo the phone
        // back.
        Verify v = verifyCode("", "13900000009", server.getVerifyCode("13900000009"), 0);
        assertNull(v.runner.error);
        assertEquals(Boolean.TRUE, v.runner.result);
        assertEquals("13900000009", v.extendInfo.get("phone"));
    }

    @Test
    public void theCodeOfARegisteredPhoneNamesItsAccount() throws Exception {
        new UserApi().sendVerifyCode("13800000002");
        // Area code 86 and verify type 1 for a phone the server already has; extendInfo then holds
        // that account's user id.
        Verify v = verifyCode("86", "13800000002", server.getVerifyCode("13800000002"), 1);
        assertEquals(Boolean.TRUE, v.runner.result);
        assertEquals("10002", v.extendInfo.get("userID"));
    }

    @Test
    public void aWrongCodeIsRefused() throws Exception {
        new UserApi().sendVerifyCode("13900000009");
        // Picks whichever of the two six-digit strings differs from the issued code, so the test
        // can never pass by matching it by chance.
        String wrong = "000000".equals(server.getVerifyCode("13900000009")) ? "111111" : "000000";
        Verify v = verifyCode("", "13900000009", wrong, 0);
        assertNull(v.runner.result);
        assertEquals("验证码错误", v.runner.error.getMessage());
    }

    @Test
    public void anOverseasPhoneIsVerifiedThroughShareSdk() throws Exception {
        new UserApi().sendVerifyCode("85261234567");
        // The code was requested for the joined number, 852 followed by 61234567, while the task
        // gets the area code and the local number apart.
        Verify v = verifyCode("852", "61234567", server.getVerifyCode("85261234567"), 0);
        assertNull(v.runner.error);
        assertEquals(Boolean.TRUE, v.runner.result);
    }

    @Test
    public void aPhoneIsRegisteredWithItsCodeAndCanLogIn() throws Exception {
        new UserApi().sendVerifyCode("13900000009");
        // Registers with the code the server issued for this phone.
        TaskRunner runner = registerByPhone("13900000009", "pw9", server.getVerifyCode("13900000009"));
        assertNull(runner.error);
        assertEquals(Boolean.TRUE, runner.result);
        // A later UserApi login with the new password returning a user id shows the account was
        // created on the server.
        assertNotNull(new UserApi().login("13900000009", "pw9", "officialstore", null).getUserID());
    }

    @Test
    public void aRegisteredPhoneIsNotRegisteredAgain() throws Exception {
        new UserApi().sendVerifyCode("13800000002");
        // A phone the server already has is refused even though its code is valid.
        TaskRunner runner = registerByPhone("13800000002", "pw", server.getVerifyCode("13800000002"));
        assertNull(runner.result);
        assertEquals("该手机已注册", runner.error.getMessage());
    }

    // ---------------------------------------------------------------- user info upload

    @Test
    public void userInfoIsUploaded() throws Exception {
        // Arguments are passed positionally in the task's order; only a TRUE result without error
        // is checked.
        TaskRunner runner = runTask(r -> new UserInfoUploadTask(activity, "officialstore", "3.1.0", "10002", "device-1", "officialstore") {
            @Override
            protected void onSuccess(Object ok) {
                r.succeeded(ok);
            }

            @Override
            protected void onException(Exception e) {
                r.error = e;
            }

            @Override
            protected void onFinally() {
                r.finished = true;
            }
        });
        assertNull(runner.error);
        assertEquals(Boolean.TRUE, runner.result);
    }

    // ---------------------------------------------------------------- favourites (registered login only)

    @Test
    public void aRegisteredUserAddsAndRemovesAFavourite() throws Exception {
        // A registered login for user 10002; the same id and password are then used to read the
        // favourites back through BookService, page 1.
        logIn("10002", "secret2", "true");
        TaskRunner added = favorite("1003", true);
        assertNull(added.error);
        assertEquals(Boolean.TRUE, added.result);
        BookService books = new BookService();
        assertEquals(Arrays.asList("1003"), ids(books.getUserBooks("10002", "secret2", 1)));
        // FavoriteUtil's view follows both the add and the later remove.
        assertTrue(FavoriteUtil.isFavorite("1003"));

        TaskRunner removed = favorite("1003", false);
        assertEquals(Boolean.TRUE, removed.result);
        assertTrue(books.getUserBooks("10002", "secret2", 1).isEmpty());
        assertFalse(FavoriteUtil.isFavorite("1003"));
    }

    @Test
    public void aGuestMayNotAddAFavourite() throws Exception {
        // A guest: isLogin "false" and an empty password.
        logIn("10001", "", "false");
        TaskRunner runner = favorite("1003", true);
        assertNull(runner.result);
        // The guest's add is expected to be cancelled with OperationCanceledException and to open
        // the login screen; the server's list for that user stays empty.
        assertTrue(runner.error instanceof OperationCanceledException);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivityNew.class.getName(), next.getComponent().getClassName());
        assertTrue(new BookService().getUserBooks("10001", "", 1).isEmpty());
    }

    // ---------------------------------------------------------------- the user's books

    @Test
    public void theUsersBooksAreThoseOfItsCategories() throws Exception {
        logIn("10002", "secret2", "true");
        // Built inline rather than through a helper, since this is the only caller of
        // UserBookListTask.
        TaskRunner runner = runTask(r -> new UserBookListTask(activity) {
            @Override
            protected void onSuccess(Object books) {
                r.succeeded(books);
            }

            @Override
            protected void onException(Exception e) {
                r.error = e;
            }

            @Override
            protected void onFinally() {
                r.finished = true;
            }
        });
        assertNull(runner.error);
        @SuppressWarnings("unchecked")
        List<Book> books = (List<Book>) runner.result;
        // Compared as a list, so the order in which the task returns the books is part of what is
        // checked.
        assertEquals(Arrays.asList("1001", "1003", "1004"), ids(books));
    }
}
