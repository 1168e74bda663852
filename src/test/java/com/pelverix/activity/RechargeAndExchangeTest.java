package com.pelverix.activity;

import android.app.Activity;
import android.content.Context;
import android.widget.EditText;
import android.widget.ListView;

import com.pelverix.AppDriver;
import com.pelverix.R;
import com.pelverix.util.LandUtil;
import com.pelverix.util.UserUtil;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import api.UserApi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Gold recharge (pay type, then a level) and the exchange centre's redeem codes, from the main screen. */
@RunWith(RobolectricTestRunner.class)
public class RechargeAndExchangeTest {

    private final Context app = RuntimeEnvironment.getApplication();

    private final AppDriver driver = new AppDriver();

    private Activity main;

    @Rule
    public final AppDriver.StandInServer standInServer = AppDriver.standInServerResettingAccounts();

    @Before
    public void logInAtTheMainScreen() throws Exception {
        AppDriver.markGuideSeenAndPreferenceChosen();
        // The login is stored before launch, so the main screen starts signed in.
        AppDriver.logInOnTheDevice("10002", "secret", 0);
        main = driver.launchUntilMainScreen();
    }

    @Test
    public void anAlipayRechargeEndsUnpaidWithTheTasksMessage() throws Exception {
        // The starting balance is read from the server, so the later checks compare against the
        // server's own value.
        float gold = new UserApi().getBalance().getAndroidGoldNum();
        // The recharge screen is started straight from the main screen, and the next line waits up
        // to 5 s for it.
        main.startActivity(R1Activity.createIntentFrom(main, "test"));
        assertEquals(R1Activity.class, driver.runUntil(R1Activity.class, Duration.ofSeconds(5)).getClass());
        driver.runUntilShownOrFail("支付宝");
        // Tapping the first pay-type row is expected to open the level screen.
        AppDriver.tapItem((ListView) driver.current().findViewById(R.id.act_goldcoin_recharge_pay_type_sgv), 0);
        assertEquals(R2Activity.class, driver.runUntil(R2Activity.class, Duration.ofSeconds(5)).getClass());
        // the levels Alipay may pay for; the WeChat-only one is left out
        driver.runUntilShownOrFail("600金币  6元");
        assertTrue(driver.visibleTexts().contains("3000金币  30元"));
        assertFalse(driver.visibleTexts().contains("9800金币  98元"));

        AppDriver.tapItem((ListView) driver.current().findViewById(R.id.act_r2_levels_lv), 0);
        // the order can't be signed (no merchant key), so nothing is paid
        driver.runUntilShownOrFail("订单签名失败");
        // Neither the server's balance nor the local user's gold changes; the local value stays at
        // 0.
        assertEquals(gold, new UserApi().getBalance().getAndroidGoldNum(), 0f);
        assertEquals(0f, UserUtil.getUser().getAndroidGoldNum(), 0f);
    }

    @Test
    public void aRedeemCodeGivesItsGoldOnce() throws Exception {
        float gold = new UserApi().getBalance().getAndroidGoldNum();
        // The landing dispatch is expected to open the exchange centre, which the next two lines
        // wait for and check.
        LandUtil.dispatch(main, AppDriver.landingModel(27, 0, null, null));
        Activity screen = driver.runUntil(UserExchangeCenterActivity.class, Duration.ofSeconds(5));
        assertEquals(UserExchangeCenterActivity.class, screen.getClass());

        ((EditText) screen.findViewById(R.id.act_exchange_code_et)).setText("GIFT-2024-A");
        screen.findViewById(R.id.act_exchange_btn).performClick();
        // The success toast reports 100 gold, and both balances rise by exactly 100.
        driver.runUntilShownOrFail("兑换成功：金币+100，书券+0");
        assertEquals(gold + 100, new UserApi().getBalance().getAndroidGoldNum(), 0f);
        assertEquals(100f, UserUtil.getUser().getAndroidGoldNum(), 0f);

        // The same code, still in the field, is submitted again; the refusal toast shows and
        // neither balance changes.
        screen.findViewById(R.id.act_exchange_btn).performClick();
        driver.runUntilShownOrFail("兑换码已使用");
        assertEquals(gold + 100, new UserApi().getBalance().getAndroidGoldNum(), 0f);
        assertEquals(100f, UserUtil.getUser().getAndroidGoldNum(), 0f);
    }
}
