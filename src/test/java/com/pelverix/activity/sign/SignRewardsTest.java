package com.pelverix.activity.sign;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.view.Menu;

import com.pelverix.AppDriver;
import com.pelverix.R;
import com.pelverix.account.AccountCache;
import com.pelverix.activity.MainActivity;
import com.pelverix.db.BookDao;
import com.pelverix.db.UserDao;
import com.pelverix.model.User;
import com.pelverix.util.UserUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import api.UserApi;
import bookserver.BookServer;
import roboguice.RoboGuice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What the sign-in screen takes from the server: the recommended books of the reward and the price of a make-up. */
@RunWith(RobolectricTestRunner.class)
public class SignRewardsTest {

    private final Context app = RuntimeEnvironment.getApplication();

    private final AppDriver driver = new AppDriver();

    private BookServer server;

    @Before
    public void startServer() throws Exception {
        server = BookServer.start();
        UserUtil.setGuideFlag(1);
        UserUtil.setPerfIdSet(true, "test");
    }

    @After
    public void stopServer() {
        BookServer.stop();
        AccountCache.reset();
    }

    private void waitForText(String text) throws Exception {
        for (int i = 0; i < 100 && !driver.visibleTexts().contains(text); i++) {
            driver.runFor(Duration.ofMillis(100));
        }
        assertTrue(text + " not in " + driver.visibleTexts(), driver.visibleTexts().contains(text));
    }

    @Test
    public void theRewardsBooksGoToTheShelfAndMissedDaysArePaidAtTheServersPrice() throws Exception {
        User user = new User();
        user.setUserID("10002");
        user.setIsLogin("true");
        user.setAndroidGoldNum(200);
        UserUtil.saveUser(user);
        RoboGuice.getInjector(app).getInstance(UserDao.class).saveUser(user);
        AccountManager.get(app).addAccountExplicitly(new Account("10002", AccountCache.getAccountType(app)), "secret2", null);
        server.setBalance("10002", 200);
        driver.launch();
        shadowOf(driver.runUntil(MainActivity.class, Duration.ofSeconds(10))).clickMenuItem(Menu.FIRST);
        Activity screen = driver.runUntil(SignActivity.class, Duration.ofSeconds(5));
        waitForText("今日签到");
        screen.findViewById(R.id.sign_submit).performClick();

        waitForText("全部加入书架");
        assertTrue(driver.visibleTexts().containsAll(java.util.Arrays.asList("星河长歌", "城南旧事", "长安十二时")));
        screen.findViewById(R.id.sign_award_change_btn).performClick();
        waitForText("均已加入书架");
        BookDao books = RoboGuice.getInjector(app).getInstance(BookDao.class);
        assertTrue(books.isBookExists("1003") && books.isBookExists("1001") && books.isBookExists("1005"));

        screen.findViewById(R.id.sign_award_close).performClick();
        screen.findViewById(R.id.sign_submit).performClick();
        waitForText("180 金币补签");
        screen.findViewById(R.id.sign_repair_submit).performClick();
        waitForText("立即抽奖");
        assertTrue(driver.visibleTexts().contains("60"));
        assertEquals(20, new UserApi().getBalance().getAndroidGoldNum(), 0f);
    }
}
