/*
 * Drives purchases end to end under Robolectric against a BookServer that the rule resets between
 * tests. It compares what the screens show with the gold the server reports afterwards. Each test
 * logs user 10002 in with a chosen balance (logInWith) and reaches a screen through a store
 * landing (land, details) or through the reader at a stored chapter (readAt). It then acts, polls
 * with waitFor and asserts serverGold. The @Before clears the reader's static set of bought
 * chapter ids and deletes the downloaded files of books 1003 and 1007, because both outlive a
 * single test. logInWith has to run before any landing, since it is what launches the main screen.
 */
package com.pelverix.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pelverix.AppDriver;
import com.pelverix.R;
import com.pelverix.core.PageInfo;
import com.pelverix.core.ReadRecord;
import com.pelverix.core.old.ContentItem;
import com.pelverix.core.wdiget.SimpleReaderView;
import com.pelverix.db.ReadRecordDao;
import com.pelverix.task.ReadProgressStore;
import com.pelverix.util.LandUtil;
import com.pelverix.util.PathUtil;
import com.pelverix.util.UserUtil;
import com.pelverix.widget.PreTextView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Set;
import java.util.function.BooleanSupplier;

import api.UserApi;
import bookserver.BookServer;
import roboguice.RoboGuice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Buying from the store's books: a paid chapter in the reader (bought only on the tap unless auto-buy
 * is on), the batch purchase a non-VIP reader reaches from it, a whole book from its details, VIP
 * opened from a VIP book's chapter, a reward from the book's ranking; and the SMS and web top-ups.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class BuyingTest {

    /**
     * Application context, used to reach the RoboGuice injector when the reading position is
     * stored.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    private final AppDriver driver = new AppDriver();

    private BookServer server;

    @Rule
    public final AppDriver.StandInServer standInServer = AppDriver.standInServerResettingAccounts();

    @Before
    public void startTheApp() throws Exception {
        // The rule has already started the server by the time @Before runs, and running() hands it
        // over.
        server = standInServer.running();
        AppDriver.markGuideSeenAndPreferenceChosen(1);
        // a fresh start: the ids of the chapters bought are kept in memory while the app runs
        Field bought = BookReadingActivityNew.class.getDeclaredField("boughtChapterIds");
        bought.setAccessible(true);
        ((Set<?>) bought.get(null)).clear();
        for (String id : new String[]{"1003", "1007"}) {
            // listFiles gives null when the book's directory does not exist yet, hence the null
            // guard in the loop.
            File[] files = new File(PathUtil.getBookDir(id)).listFiles();
            for (int i = 0; files != null && i < files.length; i++) {
                files[i].delete();
            }
        }
    }

    /** The server's balance is gold; the user logs in and sees it. */
    private void logInWith(float gold) throws Exception {
        // Server and device are given the same gold, so the balance the app shows matches the one
        // the server charges against.
        server.setBalance("10002", gold);
        AppDriver.logInOnTheDevice("10002", "secret", gold);
        driver.launchUntilMainScreen();
    }

    private void waitFor(BooleanSupplier condition) throws Exception {
        // Polls for at most 60 × 200 ms = 12 s of run time and returns quietly if the condition
        // never holds, so every caller asserts afterwards.
        for (int i = 0; i < 60 && !condition.getAsBoolean(); i++) {
            driver.runFor(Duration.ofMillis(200));
        }
    }

    private static float serverGold() throws Exception {
        // Queried anew through UserApi on each call rather than read from the device's cached
        // user, which the VIP test checks separately through UserUtil.
        return new UserApi().getBalance().getAndroidGoldNum();
    }

    /** A store landing of the type with the parameter: 7 a book's details, 2 the recharge screen. */
    private Activity land(int type, String param) {
        Activity before = driver.current();
        // A landing with one parameter. The screen from before the dispatch is returned so callers
        // can wait until the current screen changes.
        LandUtil.dispatch(before, AppDriver.landingModel(type, 1, param, null));
        return before;
    }

    /** A store landing opens the book's details, shown once its author is. */
    private Activity details(String bookId, String author) throws Exception {
        Activity before = land(7, bookId);
        // Waits for both a new screen and the author text, because the details screen can be
        // current before its data has loaded.
        waitFor(() -> driver.current() != before && driver.visibleTexts().contains(author));
        assertEquals(BookDetailsActivity.class, driver.current().getClass());
        return driver.current();
    }

    /** Reads the book from its details at the given chapter; returns the reader once its buy view shows. */
    private Activity readAt(String bookId, String author, int chapter) throws Exception {
        // The position is stored both in ReadProgressStore and through ReadRecordDao before the
        // details open. Index 1 opens the second chapter, as the chapter name asserted in the
        // first test shows.
        ReadRecord record = ReadRecord.create(bookId);
        record.setChapterIndex(chapter);
        ReadProgressStore.save(bookId, record);
        RoboGuice.getInjector(app).getInstance(ReadRecordDao.class).save(record);
        details(bookId, author).findViewById(R.id.act_book_details_read).performClick();
        Activity reader = driver.runUntil(BookReadingActivityNew.class, Duration.ofSeconds(5));
        // The buy view showing is the sign that the chapter at that index is paid for and not yet
        // bought.
        waitFor(() -> reader.findViewById(R.id.act_book_reading_buy_view).getVisibility() == View.VISIBLE);
        assertEquals(driver.visibleTexts().toString(), View.VISIBLE, reader.findViewById(R.id.act_book_reading_buy_view).getVisibility());
        return reader;
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void aPaidChapterIsBoughtOnlyOnTheTapAndThenShown() throws Exception {
        logInWith(100);
        Activity reader = readAt("1007", "西风", 1);
        assertEquals("第二章 客栈", text(reader, R.id.widget_buy_view_chapter_name_tv));
        // the preview is the chapter's opening, not all of it
        PreTextView previewView = reader.findViewById(R.id.widget_buy_view_buy_tips_tv);
        // The preview text arrives after the buy view, so the test waits on its opening before
        // reading it.
        waitFor(() -> String.valueOf(previewView.getText()).startsWith("《江湖夜雨》第二章"));
        String preview = previewView.getText();
        assertTrue(preview, preview.startsWith("《江湖夜雨》第二章") && !preview.endsWith("一直响到天明。"));
        // One second of run time lets any purchase sent in the background reach the server before
        // the balance is checked to still be 100.
        driver.runFor(Duration.ofSeconds(1));
        assertEquals(100f, serverGold(), 0f);

        reader.findViewById(R.id.widget_buy_view_chapter_btn).performClick();
        SimpleReaderView page = reader.findViewById(R.id.act_book_reading_page);
        waitFor(() -> page.getPageInfo() != null);
        StringBuilder shown = new StringBuilder();
        for (ContentItem item : page.getPageInfo().getContents()) {
            // Whitespace and full-width spaces are stripped from each item, so the check does not
            // depend on how the page broke or indented the text.
            shown.append(item.getText().replaceAll("[\\s　]", ""));
        }
        assertTrue(shown.toString(), shown.toString().contains("第二章客栈的正文"));
        driver.runFor(Duration.ofSeconds(1));
        // this chapter only: the next one, loaded ahead, is not bought without the user
        assertEquals(90f, serverGold(), 0f);
    }

    @Test
    public void withAutoBuyOnTheNextPaidChapterIsBoughtAsItLoads() throws Exception {
        logInWith(100);
        Activity reader = readAt("1007", "西风", 1);
        // The auto-buy box is ticked before the buy tap, so the setting is on when the purchase
        // starts.
        reader.findViewById(R.id.widget_buy_view_auto_check_box).performClick();
        reader.findViewById(R.id.widget_buy_view_chapter_btn).performClick();
        // the book is downloaded with its first purchase: the next chapter, loaded ahead, is bought too
        waitFor(() -> new File(PathUtil.getChapterFilePath("1007", "100703")).exists());
        assertTrue(new File(PathUtil.getChapterFilePath("1007", "100703")).exists());
        // The balance falls by 20, against the 10 of the tap-only test.
        assertEquals(80f, serverGold(), 0f);
    }

    @Test
    public void aPaidChapterAndTooLittleGoldOpenTheRecharge() throws Exception {
        logInWith(5);
        Activity reader = readAt("1007", "西风", 1);
        // With 5 gold the button text already reports the shortage before any tap.
        assertEquals("余额不足,充值并购买", text(reader, R.id.widget_buy_view_chapter_btn));
        reader.findViewById(R.id.widget_buy_view_chapter_btn).performClick();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("金币不足，去充值", String.valueOf(shadowOf(dialog).getMessage()));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(R1Activity.class, driver.runUntil(R1Activity.class, Duration.ofSeconds(5)).getClass());
        // Going to the recharge screen charges nothing, so the balance stays at 5.
        assertEquals(5f, serverGold(), 0f);
    }

    @Test
    public void batchBuyingIsReachedByANonVipReaderOfANonVipBookAndChargesThePriceShown() throws Exception {
        logInWith(1000);
        Activity reader = readAt("1007", "西风", 2);
        // At index 2 of book 1007 this non-VIP reader gets no VIP tip but does get the batch link.
        assertEquals(View.GONE, reader.findViewById(R.id.widget_buy_view_open_vip_tips).getVisibility());
        assertEquals(View.VISIBLE, reader.findViewById(R.id.widget_buy_view_for_batch_tv).getVisibility());

        reader.findViewById(R.id.widget_buy_view_for_batch_tv).performClick();
        Activity batch = driver.runUntil(R2cActivity.class, Duration.ofSeconds(5));
        waitFor(() -> driver.visibleTexts().contains("全本购买"));
        ListView options = batch.findViewById(R.id.layout_batch_buy_options_list);
        // Position 3 is the whole-book option. 1000 − 750 leaves the 250 asserted below.
        AppDriver.tapItem(options, 3);
        // the whole book, not sold whole, at its price (score 7.5) rather than its chapters' (10 + 15)
        assertEquals("750金币", text(batch, R.id.act_signle_buy_buy_price_new_2));
        batch.findViewById(R.id.act_signle_buy_buy_btn_2).performClick();
        waitFor(batch::isFinishing);
        assertEquals("购买成功", ShadowToast.getTextOfLatestToast());
        assertEquals(250f, serverGold(), 0f);
        // back in the reader the chapter bought shows
        shadowOf(reader).receiveResult(new Intent(reader, R2cActivity.class), shadowOf(batch).getResultCode(), null);
        waitFor(() -> reader.findViewById(R.id.act_book_reading_buy_view).getVisibility() == View.GONE);
        assertEquals(View.GONE, reader.findViewById(R.id.act_book_reading_buy_view).getVisibility());
    }

    @Test
    public void aWholeBookIsChargedThePriceItsDetailsShow() throws Exception {
        logInWith(2000);
        // a text book is bought whole, an EPUB chapter by chapter, both for the score times 100
        Activity details = details("1005", "秋水");
        // 2000 − 900 = 1100 after the first book, then 1100 − 840 = 260 after the second.
        assertEquals("购买全本（900金币）", text(details, R.id.act_book_details_buy));
        details.findViewById(R.id.act_book_details_buy).performClick();
        waitFor(() -> "购买成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("购买成功", ShadowToast.getTextOfLatestToast());
        assertEquals(1100f, serverGold(), 0f);

        details = details("1002", "白石");
        assertEquals("购买全本（840金币）", text(details, R.id.act_book_details_buy));
        // Cleared so the first purchase's toast cannot satisfy the wait for the second.
        ShadowToast.reset();
        details.findViewById(R.id.act_book_details_buy).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("购买成功", ShadowToast.getTextOfLatestToast());
        assertEquals(260f, serverGold(), 0f);
    }

    @Test
    public void anEpubSoldWholeIsDownloadedOnlyOnceBoughtAndPagesThroughItsChapters() throws Exception {
        logInWith(1000);
        Activity details = details("1002", "白石");
        // Cleared so only a toast raised by the read tap counts.
        ShadowToast.reset();
        details.findViewById(R.id.act_book_details_read).performClick();
        Activity refused = driver.runUntil(BookReadingActivityNew.class, Duration.ofSeconds(5));
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("本书需购买全本后阅读", ShadowToast.getTextOfLatestToast());
        // Nothing is downloaded before the purchase: no epub file for the book exists.
        assertTrue(!new File(PathUtil.getBookDirectory(), "1002.epub").exists());
        // Finishing the refused reader lets the later wait tell the new reader apart by identity.
        refused.finish();

        details.findViewById(R.id.act_book_details_buy).performClick();
        waitFor(() -> "购买成功".equals(ShadowToast.getTextOfLatestToast()));
        details.findViewById(R.id.act_book_details_read).performClick();
        waitFor(() -> driver.current() instanceof BookReadingActivityNew && driver.current() != refused);
        SimpleReaderView view = driver.current().findViewById(R.id.act_book_reading_page);
        PageInfo page = BookReadingTest.waitForPage(view, null);
        StringBuilder text = new StringBuilder(BookReadingTest.body(page));
        // Pages forward by tapping 10 px from the right edge, at most 6 times, collecting each
        // page's body until the second chapter's text appears.
        for (int pages = 0; !text.toString().contains("西山经的正文") && pages < 6; pages++) {
            BookReadingTest.tap(view, view.getWidth() - 10);
            page = BookReadingTest.waitForPage(view, page);
            text.append(BookReadingTest.body(page));
        }
        assertTrue(text.toString(), text.toString().startsWith("南山经《山海图志》南山经的正文。") && text.toString().contains("西山经《山海图志》西山经的正文。"));
    }

    @Test
    public void theRechargeMenuListsThePurchaseJustMade() throws Exception {
        logInWith(1000);
        details("1005", "秋水").findViewById(R.id.act_book_details_buy).performClick();
        waitFor(() -> "购买成功".equals(ShadowToast.getTextOfLatestToast()));
        // Type 2 opens the recharge screen. Its Menu.FIRST item leads to the purchase records.
        land(2, null);
        shadowOf(driver.runUntil(R1Activity.class, Duration.ofSeconds(5))).clickMenuItem(Menu.FIRST);
        driver.runUntil(BuyRecordListActivity.class, Duration.ofSeconds(5));
        // A record shows the title, two spaces, then the gold paid, here the 900 charged for book
        // 1005.
        waitFor(() -> driver.visibleTexts().contains("长安十二时  900金币"));
        assertTrue(driver.visibleTexts().toString(), driver.visibleTexts().contains("长安十二时  900金币"));
    }

    @Test
    public void openingVipListsTheCardsAndBuysOneWithEnoughGold() throws Exception {
        logInWith(150);
        Activity reader = readAt("1003", "云中客", 2);
        assertEquals("开通VIP，本书免费读", text(reader, R.id.widget_buy_view_open_vip_tips));
        reader.findViewById(R.id.widget_buy_view_open_vip_tips).performClick();
        Activity vip = driver.runUntil(OpenVipActivity.class, Duration.ofSeconds(5));
        waitFor(() -> driver.visibleTexts().contains("季卡  90天  300金币（30元）"));
        assertTrue(driver.visibleTexts().toString(), driver.visibleTexts().contains("月卡  30天  100金币（12元）"));
        ListView cards = vip.findViewById(R.id.act_open_vip_cards_lv);

        // The card at position 1 costs more than the 150 held, so the shortage message shows and
        // nothing is charged.
        AppDriver.tapItem(cards, 1);
        waitFor(() -> driver.visibleTexts().contains("余额不足，请先充值！"));
        assertTrue(driver.visibleTexts().toString(), driver.visibleTexts().contains("余额不足，请先充值！"));
        assertEquals(150f, serverGold(), 0f);

        // The card at position 0 costs 100: 150 − 100 leaves 50 on both the device and the server.
        AppDriver.tapItem(cards, 0);
        waitFor(vip::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(vip).getResultCode());
        assertTrue(UserUtil.getVipInfo().getVipFreeTime() > 0);
        assertEquals(50f, UserUtil.getUser().getAndroidGoldNum(), 0f);
        assertEquals(50f, serverGold(), 0f);
        // back in the reader the VIP book's chapter is read free
        shadowOf(reader).receiveResult(OpenVipActivity.createIntent(reader), Activity.RESULT_OK, null);
        SimpleReaderView page = reader.findViewById(R.id.act_book_reading_page);
        waitFor(() -> page.getPageInfo() != null);
        assertEquals(View.GONE, reader.findViewById(R.id.act_book_reading_buy_view).getVisibility());
        assertEquals(50f, serverGold(), 0f);
    }

    @Test
    public void rewardingABookFromItsRankingUpdatesTheListAndTheBalance() throws Exception {
        logInWith(100);
        // The reward button on the details opens the ranking screen with the book's current reward
        // total and count.
        details("1003", "云中客").findViewById(R.id.act_book_details_reward).performClick();
        Activity ranking = driver.runUntil(GrantedUploadBookPersonActivity.class, Duration.ofSeconds(5));
        waitFor(() -> driver.visibleTexts().contains("获得 70金币"));
        assertTrue(driver.visibleTexts().toString(), driver.visibleTexts().contains("共2人打赏"));
        assertEquals("100 金币", text(ranking, R.id.layout_special_for_dialog_balance));

        // With the amount empty, the button whose id ends in _cancel only raises a prompt. After
        // 30 is typed, the same button rewards: the balance goes 100 → 70 and the total 70 → 100.
        ranking.findViewById(R.id.layout_special_for_dialog_cancel).performClick();
        assertEquals("请输入打赏金额", ShadowToast.getTextOfLatestToast());
        ((TextView) ranking.findViewById(R.id.layout_special_for_dialog_editNum)).setText("30");
        ranking.findViewById(R.id.layout_special_for_dialog_cancel).performClick();
        waitFor(() -> driver.visibleTexts().contains("获得 100金币"));
        assertTrue(driver.visibleTexts().toString(), driver.visibleTexts().contains("获得 100金币"));
        assertEquals("打赏成功", ShadowToast.getTextOfLatestToast());
        assertEquals("70 金币", text(ranking, R.id.layout_special_for_dialog_balance));
        assertEquals(70f, serverGold(), 0f);
    }

    /** From the recharge screen a landing opens: the pay type at the position, then its first level. */
    private Activity payFirstLevel(int payType, String name) throws Exception {
        // Each call enters recharge through landing type 2 and waits for the pay type's name
        // before tapping the type at the given position. It then taps the first level once its
        // text shows.
        land(2, null);
        Activity r1 = driver.runUntil(R1Activity.class, Duration.ofSeconds(5));
        waitFor(() -> driver.visibleTexts().contains(name));
        ListView types = r1.findViewById(R.id.act_goldcoin_recharge_pay_type_sgv);
        AppDriver.tapItem(types, payType);
        Activity r2 = driver.runUntil(R2Activity.class, Duration.ofSeconds(5));
        waitFor(() -> driver.visibleTexts().contains("1000金币  10元"));
        ListView levels = r2.findViewById(R.id.act_r2_levels_lv);
        AppDriver.tapItem(levels, 0);
        return r2;
    }

    /** Waits for a new dialog asking for an input, types the text into it and confirms. */
    private void answer(AlertDialog before, String input) throws Exception {
        // Waits for a showing dialog other than before (null for the first prompt) that holds an
        // EditText. This is how a second prompt is told apart from the first.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && editIn(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView()) != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        editIn(dialog.getWindow().getDecorView()).setText(input);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    /**
     * Depth-first through the view tree. Returns the first EditText met, or null when the subtree
     * has none.
     */
    private static EditText editIn(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            EditText edit = editIn(((ViewGroup) view).getChildAt(i));
            if (edit != null) {
                return edit;
            }
        }
        return null;
    }

    @Test
    public void smsPayOrdersWithThePhoneNumberAndItsCodeCheckEndsUnpaid() throws Exception {
        logInWith(0);
        Activity r2 = payFirstLevel(2, "话费支付");
        // The phone number goes into the first prompt. The code answer passes that prompt as
        // before, so it waits for the next one.
        answer(null, "13800000002");
        answer(ShadowAlertDialog.getLatestAlertDialog(), "123456");
        waitFor(() -> text(r2, R.id.act_r2_msg_tv).contains("订单未支付"));
        assertEquals("验证码提交失败,msg=订单未支付", text(r2, R.id.act_r2_msg_tv));
        // The code check fails with the unpaid message, and no gold is added.
        assertEquals(0f, serverGold(), 0f);
    }

    @Test
    public void theWebTopUpEndsUnpaid() throws Exception {
        logInWith(0);
        Activity r2 = payFirstLevel(3, "在线充值");
        // The web top-up ends in an error message while R2Activity stays current and the balance
        // stays 0.
        waitFor(() -> text(r2, R.id.act_r2_msg_tv).contains("微信网页支付发生错误"));
        assertTrue(text(r2, R.id.act_r2_msg_tv), text(r2, R.id.act_r2_msg_tv).startsWith("微信网页支付发生错误"));
        assertEquals(R2Activity.class, driver.current().getClass());
        assertEquals(0f, serverGold(), 0f);
    }
}
