package com.pelverix.activity;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.widget.EditText;
import android.widget.ListView;

import com.pelverix.AppDriver;
import com.pelverix.R;
import com.pelverix.account.AccountCache;
import com.pelverix.db.UserDao;
import com.pelverix.model.MsgLandModel;
import com.pelverix.model.User;
import com.pelverix.util.LandUtil;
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
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Gold recharge (pay type, then a level) and the exchange centre's redeem codes, from the main screen. */
@RunWith(RobolectricTestRunner.class)
public class RechargeAndExchangeTest {

    private final Context app = RuntimeEnvironment.getApplication();

    private final AppDriver driver = new AppDriver();

    private Activity main;

    @Before
    public void logInAtTheMainScreen() throws Exception {
        BookServer.start();
        UserUtil.setGuideFlag(1);
        UserUtil.setPerfIdSet(true, "test");
        User user = new User();
        user.setUserID("10002");
        user.setIsLogin("true");
        UserUtil.saveUser(user);
        RoboGuice.getInjector(app).getInstance(UserDao.class).saveUser(user);
        AccountManager.get(app).addAccountExplicitly(new Account("10002", AccountCache.getAccountType(app)), "secret", null);
        driver.launch();
        main = driver.runUntil(MainActivity.class, Duration.ofSeconds(10));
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

    private static void click(ListView list, int position) {
        list.performItemClick(list.getChildAt(position), position, position);
    }

    @Test
    public void anAlipayRechargeEndsUnpaidWithTheTasksMessage() throws Exception {
        float gold = new UserApi().getBalance().getAndroidGoldNum();
        main.startActivity(R1Activity.createIntentFrom(main, "test"));
        assertEquals(R1Activity.class, driver.runUntil(R1Activity.class, Duration.ofSeconds(5)).getClass());
        waitForText("支付宝");
        click((ListView) driver.current().findViewById(R.id.act_goldcoin_recharge_pay_type_sgv), 0);
        assertEquals(R2Activity.class, driver.runUntil(R2Activity.class, Duration.ofSeconds(5)).getClass());
        // the levels Alipay may pay for; the WeChat-only one is left out
        waitForText("600金币  6元");
        assertTrue(driver.visibleTexts().contains("3000金币  30元"));
        assertFalse(driver.visibleTexts().contains("9800金币  98元"));

        click((ListView) driver.current().findViewById(R.id.act_r2_levels_lv), 0);
        // the order can't be signed (no merchant key), so nothing is paid
        waitForText("订单签名失败");
        assertEquals(gold, new UserApi().getBalance().getAndroidGoldNum(), 0f);
        assertEquals(0f, UserUtil.getUser().getAndroidGoldNum(), 0f);
    }

    @Test
    public void aRedeemCodeGivesItsGoldOnce() throws Exception {
        float gold = new UserApi().getBalance().getAndroidGoldNum();
        MsgLandModel model = new MsgLandModel();
        model.setLandType(27);
        LandUtil.dispatch(main, model);
        Activity screen = driver.runUntil(UserExchangeCenterActivity.class, Duration.ofSeconds(5));
        assertEquals(UserExchangeCenterActivity.class, screen.getClass());

        ((EditText) screen.findViewById(R.id.act_exchange_code_et)).setText("GIFT-2024-A");
        screen.findViewById(R.id.act_exchange_btn).performClick();
        waitForText("兑换成功：金币+100，书券+0");
        assertEquals(gold + 100, new UserApi().getBalance().getAndroidGoldNum(), 0f);
        assertEquals(100f, UserUtil.getUser().getAndroidGoldNum(), 0f);

        screen.findViewById(R.id.act_exchange_btn).performClick();
        waitForText("兑换码已使用");
        assertEquals(gold + 100, new UserApi().getBalance().getAndroidGoldNum(), 0f);
        assertEquals(100f, UserUtil.getUser().getAndroidGoldNum(), 0f);
    }
}
