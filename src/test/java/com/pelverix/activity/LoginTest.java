package com.pelverix.activity;

import android.app.Activity;
import android.content.Context;
import android.view.Menu;
import android.widget.EditText;

import com.pelverix.AppDriver;
import com.pelverix.R;
import com.pelverix.account.AccountCache;
import com.pelverix.activity.sign.SignActivity;
import com.pelverix.util.UserUtil;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import api.UserApi;
import bookserver.BookServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The login screen: login with phone and password, registering a phone with an SMS code. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    private final Context app = RuntimeEnvironment.getApplication();

    private final AppDriver driver = new AppDriver();

    private BookServer server;

    @Rule
    public final AppDriver.StandInServer standInServer = AppDriver.standInServerResettingAccounts();

    @Before
    public void startServer() throws Exception {
        // The server handle is kept so the registration test can read back the SMS code it issued
        // for a phone.
        server = standInServer.running();
        AppDriver.markGuideSeenAndPreferenceChosen();
    }

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /** Taps the button and lets the app work until the screen finishes or the given toast shows (at most 10 s). */
    private void tap(Activity screen, int id, String toast) throws Exception {
        // Clearing earlier toasts first keeps a toast from a previous tap from ending the wait at
        // once.
        ShadowToast.reset();
        screen.findViewById(id).performClick();
        // The loop stops at whichever comes first: the screen finishing, the latest toast matching
        // the expected text, or 100 steps of 100 ms, which is 10 s of app time.
        for (int i = 0; i < 100 && !screen.isFinishing() && !toast.equals(ShadowToast.getTextOfLatestToast()); i++) {
            driver.runFor(Duration.ofMillis(100));
        }
    }

    @Test
    public void aUserLogsInFromTheSignInScreen() throws Exception {
        Activity main = driver.launchUntilMainScreen();
        // The first menu item is expected to lead to SignActivity, which the next line waits up to
        // 5 s for.
        shadowOf(main).clickMenuItem(Menu.FIRST);
        Activity sign = driver.runUntil(SignActivity.class, Duration.ofSeconds(5));
        // Submitting the sign screen is expected to forward to the login screen, checked on the
        // next two lines.
        sign.findViewById(R.id.sign_submit).performClick();
        Activity login = driver.runUntil(LoginActivityNew.class, Duration.ofSeconds(5));
        assertEquals(LoginActivityNew.class, login.getClass());

        type(login, R.id.act_login_phone, "13800000002");
        type(login, R.id.act_login_pwd, "secret2");
        tap(login, R.id.act_login_submit, "");
        assertTrue(login.isFinishing());
        // A successful login finishes with RESULT_OK and stores the same user id in both the
        // account cache and the current user.
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertEquals("10002", AccountCache.getAccount(app).name);
        assertEquals("10002", UserUtil.getUser().getUserID());
    }

    @Test
    public void aWrongPasswordShowsTheServersRefusal() throws Exception {
        Activity login = Robolectric.buildActivity(LoginActivityNew.class).setup().get();
        type(login, R.id.act_login_phone, "13800000002");
        type(login, R.id.act_login_pwd, "wrong");
        // The wait ends on the server's refusal toast, so the screen is checked while it is still
        // open.
        tap(login, R.id.act_login_submit, "密码错误");
        assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
        // A refused login must leave no account cached.
        assertNull(AccountCache.getAccount(app));
    }

    @Test
    public void registeringANewPhoneWithTheCodeLogsItIn() throws Exception {
        Activity login = Robolectric.buildActivity(LoginActivityNew.class).setup().get();
        type(login, R.id.act_login_phone, "13900000009");
        type(login, R.id.act_login_pwd, "newpass");
        // Waiting for the sent toast means the server has issued the code before the next line
        // reads it back.
        tap(login, R.id.act_login_get_code, "验证码已发送");
        type(login, R.id.act_login_code, server.getVerifyCode("13900000009"));
        tap(login, R.id.act_login_register, "");
        assertTrue(login.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        // The new user's id comes from logging in again directly through UserApi with the same
        // phone and password, so the test needs no fixed id for a fresh registration.
        String userId = new UserApi().login("13900000009", "newpass", "", null).getUserID();
        assertEquals(userId, AccountCache.getAccount(app).name);
        assertEquals(userId, UserUtil.getUser().getUserID());
    }
}
