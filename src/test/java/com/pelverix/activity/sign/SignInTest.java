package com.pelverix.activity.sign;

import android.app.Activity;
import android.content.Context;
import android.view.Menu;
import android.view.View;

import androidx.test.platform.app.InstrumentationRegistry;

import com.core.sdk.utils.GsonUtil;
import com.pelverix.AppDriver;
import com.pelverix.R;
import com.pelverix.TaskRunner;
import com.pelverix.activity.LoginActivityNew;
import com.pelverix.db.BookDao;
import com.pelverix.model.PunchWeek;
import com.pelverix.model.VipRechargeItem;
import com.pelverix.task.GoldVipPurchaseTask;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

import api.UserApi;
import bookserver.BookServer;
import roboguice.RoboGuice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** The daily sign-in, opened from the main screen's menu, with what it takes from the server (make-up price, recommended books). */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    private final Context app = RuntimeEnvironment.getApplication();

    private final AppDriver driver = new AppDriver();

    /**
     * The rule's running server, kept to set balances.
     */
    private BookServer server;

    @Rule
    public final AppDriver.StandInServer standInServer = AppDriver.standInServerResettingAccounts();

    @Before
    public void startServer() throws Exception {
        server = standInServer.running();
        AppDriver.markGuideSeenAndPreferenceChosen();
    }

    private void logIn(String userId, int gold) {
        AppDriver.logInOnTheDevice(userId, "secret", gold);
    }

    /**
     * Launches to the main screen and clicks its first menu item; fails unless the sign-in screen
     * is in front within five seconds.
     */
    private Activity openSignIn() throws Exception {
        Activity main = driver.launchUntilMainScreen();
        shadowOf(main).clickMenuItem(Menu.FIRST);
        Activity screen = driver.runUntil(SignActivity.class, Duration.ofSeconds(5));
        assertEquals(SignActivity.class, screen.getClass());
        return screen;
    }

    @Test
    public void aUserSignsInOnceADay() throws Exception {
        logIn("10002", 0);
        Activity screen = openSignIn();
        driver.runUntilShownOrFail("今日签到");
        screen.findViewById(R.id.sign_submit).performClick();
        // today signed: 10 coupons won, the 6 days before can be made up
        driver.runUntilShownOrFail("补签6天");
        assertTrue(driver.visibleTexts().contains("已签到 1 天,签满 7 天抽大奖"));
        assertTrue(driver.visibleTexts().contains("10"));
        // The server records today as signed and rejects a second sign-in with msg:已经签到过了.
        PunchWeek week = (PunchWeek) new UserApi().getSignDetails("10002").getReturnJSON();
        assertTrue(week.isTodaySigned());
        try {
            new UserApi().sign("10002");
            fail("signed in twice");
        } catch (Exception e) {
            assertEquals("msg:已经签到过了", e.getMessage());
        }
    }

    @Test
    public void withoutAUserTheLoginScreenIsOffered() throws Exception {
        // With no user the screen prompts 请登录, and its submit button opens the login.
        Activity screen = openSignIn();
        driver.runUntilShownOrFail("请登录");
        screen.findViewById(R.id.sign_submit).performClick();
        assertEquals(LoginActivityNew.class, driver.runUntil(LoginActivityNew.class, Duration.ofSeconds(5)).getClass());
    }

    @Test
    public void makingUpMissedDaysCostsGoldOrVipAndSevenDaysDrawThePrize() throws Exception {
        logIn("10002", 150);
        Activity screen = openSignIn();
        driver.runUntilShownOrFail("今日签到");
        screen.findViewById(R.id.sign_submit).performClick();
        driver.runUntilShownOrFail("补签6天");
        screen.findViewById(R.id.sign_submit).performClick();
        // 6 days at the server's 30 gold each are more than the user's 150 gold
        driver.runUntilShownOrFail("180 金币补签");
        // The open-VIP offer shows while the user is not VIP; paying with 150 gold ends in the
        // top-up dialog.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.sign_repair_open_vip_layout).getVisibility());
        screen.findViewById(R.id.sign_repair_submit).performClick();
        assertEquals("余额不足，去充值", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        ShadowAlertDialog.getLatestAlertDialog().dismiss();

        // a VIP for gold
        server.setBalance("10002", 150);
        // TaskRunner runs the purchase. The subclass records any exception and the finish, so the
        // test can assert no error. The item is 30 days for 100 gold, paid from the 150 set on the
        // server.
        final TaskRunner runner = new TaskRunner();
        runner.run(new GoldVipPurchaseTask(app, GsonUtil.getGson().fromJson("{\"dayNum\":30,\"goldNum\":100}", VipRechargeItem.class)) {
            protected void onException(Exception e) { runner.error = e; }
            protected void onFinally() { runner.finished = true; }
        });
        assertEquals(null, runner.error);
        // back from buying VIP: a VIP makes up for free
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(screen);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(screen);
        driver.runUntilShownOrFail("补签6天");
        screen.findViewById(R.id.sign_submit).performClick();
        driver.runUntilShownOrFail("免费补签");
        View openVip = screen.findViewById(R.id.sign_repair_open_vip_layout);
        // The open-VIP offer hides once the VIP state has arrived; polled up to 50 × 100 ms.
        for (int i = 0; i < 50 && openVip.getVisibility() != View.GONE; i++) {
            driver.runFor(Duration.ofMillis(100));
        }
        assertEquals(View.GONE, openVip.getVisibility());
        screen.findViewById(R.id.sign_repair_submit).performClick();
        driver.runUntilShownOrFail("立即抽奖");
        assertTrue(driver.visibleTexts().contains("60"));
        // Today plus the six made-up days give seven sign days, which offers the draw.
        assertEquals(7, ((PunchWeek) new UserApi().getSignDetails("10002").getReturnJSON()).getSignDays().size());

        screen.findViewById(R.id.sign_submit).performClick();
        driver.runUntilShownOrFail("分享好运");
        boolean shown = false;
        // Any visible text naming a prize of 20, 50 or 100 passes.
        for (String text : driver.visibleTexts()) {
            shown |= text.matches("恭喜您本周抽得(20|50|100)代金券");
        }
        assertTrue(driver.visibleTexts().toString(), shown);
    }

    @Test
    public void theRewardsBooksGoToTheShelfAndMissedDaysArePaidAtTheServersPrice() throws Exception {
        // The device and the server both start at 200 gold.
        logIn("10002", 200);
        server.setBalance("10002", 200);
        Activity screen = openSignIn();
        driver.runUntilShownOrFail("今日签到");
        screen.findViewById(R.id.sign_submit).performClick();

        // The award lists three books; the change button adds all three to the shelf, checked
        // through BookDao by id.
        driver.runUntilShownOrFail("全部加入书架");
        assertTrue(driver.visibleTexts().containsAll(java.util.Arrays.asList("星河长歌", "城南旧事", "长安十二时")));
        screen.findViewById(R.id.sign_award_change_btn).performClick();
        driver.runUntilShownOrFail("均已加入书架");
        BookDao books = RoboGuice.getInjector(app).getInstance(BookDao.class);
        assertTrue(books.isBookExists("1003") && books.isBookExists("1001") && books.isBookExists("1005"));

        screen.findViewById(R.id.sign_award_close).performClick();
        screen.findViewById(R.id.sign_submit).performClick();
        // 180 gold is within the 200, so the make-up goes through, and the server is left with 200
        // − 180 = 20.
        driver.runUntilShownOrFail("180 金币补签");
        screen.findViewById(R.id.sign_repair_submit).performClick();
        driver.runUntilShownOrFail("立即抽奖");
        assertTrue(driver.visibleTexts().contains("60"));
        assertEquals(20, new UserApi().getBalance().getAndroidGoldNum(), 0f);
    }
}
