/*
 * Tests the purchase tasks against the BookServer that the AppDriver rule runs, with accounts
 * reset for each test. Each test sets user 10002's balance on the server, often logs in with a
 * different balance on the device, and runs a task through a TaskRunner. It then checks both
 * sides. On the device it checks the buy records, the user row, the VIP info and the chapter
 * files. On the server it checks the balance through UserApi and whether BookService may fetch a
 * chapter. Where the server balance is short, the tests check that neither side changed, whatever
 * the local balance shows.
 */
package com.pelverix.task;

import com.pelverix.AppDriver;

import android.accounts.OperationCanceledException;
import android.app.Activity;
import android.content.Context;

import com.core.sdk.utils.GsonUtil;
import com.core.sdk.utils.IOUtil;
import com.pelverix.TaskRunner;
import com.pelverix.activity.HotActivity;
import com.pelverix.db.BookDao;
import com.pelverix.db.BuyRecordDao;
import com.pelverix.db.BuyRecordDao2;
import com.pelverix.db.UserDao;
import com.pelverix.enums.UserType;
import com.pelverix.exception.GoldCoinTooLittleException;
import com.pelverix.exception.ServerException;
import com.pelverix.model.Book;
import com.pelverix.model.BuyRecord;
import com.pelverix.model.OnLineBuyResult;
import com.pelverix.model.OnLineChapterInfo;
import com.pelverix.model.User;
import com.pelverix.model.VipRechargeItem;
import com.pelverix.task.online.BuyChapterTask;
import com.pelverix.task.online.DownloadOnLineFreeBookTask;
import com.pelverix.util.PathUtil;
import com.pelverix.util.UserUtil;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import api.BookService;
import api.UserApi;
import bookserver.BookServer;
import roboguice.RoboGuice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The purchase jobs against the stand-in book server: gold, VIP, chapters, and the pay channels. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseTasksTest {

    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Handle to the running book server, taken from the rule before each test and used to set
     * balances.
     */
    private BookServer server;

    /**
     * Client for the book server's catalogue and chapter content. It is used for setup and for the
     * readability check.
     */
    private final BookService books = new BookService();

    @Rule
    public final AppDriver.StandInServer standInServer = AppDriver.standInServerResettingAccounts();

    @Before
    public void startServer() throws Exception {
        server = standInServer.running();
        // The chapter tests write files under books 1003 and 1006, so those folders are removed
        // first. Without this, checks that a file or an id list is absent would see files left by
        // earlier tests.
        for (String id : new String[]{"1003", "1006"}) {
            deleteAll(new File(PathUtil.getBookDir(id)));
        }
    }

    /**
     * The delete is recursive because File.delete fails on a folder that still has entries.
     * listFiles returns null for a plain file or a missing path, so both end in one delete call
     * whose result is ignored.
     */
    private static void deleteAll(File f) {
        File[] children = f.listFiles();
        if (children != null) {
            for (File c : children) {
                deleteAll(c);
            }
        }
        f.delete();
    }

    private <T> T get(Class<T> type) {
        // Asks the app's RoboGuice injector for the DAOs, and the test reads the device's records
        // through them.
        return RoboGuice.getInjector(app).getInstance(type);
    }

    /** The user logged in on this device, his balance here as the server last told it. */
    private void logIn(String userId, int localGold) {
        // Several tests pass a localGold different from the server balance. This shows that the
        // tasks decide on the server's balance, not the balance kept on the device.
        AppDriver.logInOnTheDevice(userId, "secret", localGold);
    }

    private float serverGold() throws Exception {
        // The balance the server reports for the logged-in user, used to check what a task
        // actually charged.
        return new UserApi().getBalance().getAndroidGoldNum();
    }

    private boolean serverLetsRead(String bookId, String chapterId) throws Exception {
        // Fetches chapter content for user 10002. Any non-null content counts as readable. A
        // ServerException counts as refused, and other exceptions reach the test.
        try {
            return books.getChapterContent(bookId, "10002", chapterId, "sxyj", "txt") != null;
        } catch (ServerException e) {
            return false;
        }
    }

    private static VipRechargeItem vip30Days() {
        // A 30-day VIP item costing 100 gold, used by the gold, Alipay and WeChat tests.
        return GsonUtil.getGson().fromJson("{\"dayNum\":30,\"goldNum\":100,\"newPrice\":12}", VipRechargeItem.class);
    }

    @Test
    public void buyBookTaskBuysAWholeBookWithGold() throws Exception {
        // The balance is 1000 on both sides and the price is 900. After the purchase, 1000 - 900 =
        // 100 is expected both on the device and on the server.
        server.setBalance("10002", 1000);
        logIn("10002", 1000);
        Book book = books.getBooksById("1005").get(0);
        final TaskRunner runner = new TaskRunner();
        runner.run(new BuyBookTask(app, book, 900) {
            protected void onSuccess(Object o) { runner.succeeded(o); }
            protected void onException(Exception e) { runner.error = e; }
            protected void onFinally() { runner.finished = true; }
        });
        assertNull(runner.error);
        assertEquals(Boolean.TRUE, runner.result);
        // BuyRecordDao2 takes the user id first and the book id second. BuyRecordDao.hasBookBought
        // below takes them the other way round.
        BuyRecord record = get(BuyRecordDao2.class).findBuyRecord("10002", "1005");
        assertEquals(900, record.getGoldNum());
        assertEquals("长安十二时", record.getTitle());
        assertTrue(get(BuyRecordDao.class).hasBookBought("1005", "10002"));
        assertEquals(100f, get(UserDao.class).getUser("10002").getAndroidGoldNum(), 0f);
        assertEquals(100f, serverGold(), 0f);
        assertTrue(serverLetsRead("1005", "100502"));
    }

    @Test
    public void buyBookTaskWithTooLittleGoldOnTheServerBuysNothing() throws Exception {
        // The server holds 150 and the price is 200, but the device shows 500. The task must
        // refuse on the server's figure and leave the local 500 untouched.
        server.setBalance("10002", 150);
        logIn("10002", 500);
        Book book = books.getBooksById("1005").get(0);
        final TaskRunner runner = new TaskRunner();
        runner.run(new BuyBookTask(app, book, 200) {
            protected void onSuccess(Object o) { runner.succeeded(o); }
            protected void onException(Exception e) { runner.error = e; }
            protected void onFinally() { runner.finished = true; }
        });
        assertTrue(runner.error instanceof GoldCoinTooLittleException);
        assertNull(get(BuyRecordDao2.class).findBuyRecord("10002", "1005"));
        assertFalse(get(BuyRecordDao.class).hasBookBought("1005", "10002"));
        assertEquals(500f, get(UserDao.class).getUser("10002").getAndroidGoldNum(), 0f);
        assertEquals(150f, serverGold(), 0f);
        assertFalse(serverLetsRead("1005", "100501"));
    }

    @Test
    public void buyBookTaskBuysAnEpubBookChapterByChapter() throws Exception {
        // Book 1002 is bought with its full 840, leaving 0 on the server. Each of its two chapters
        // checked below must then be readable.
        server.setBalance("10002", 840);
        logIn("10002", 840);
        Book book = books.getBooksById("1002").get(0);
        final TaskRunner runner = new TaskRunner();
        runner.run(new BuyBookTask(app, book, 840) {
            protected void onSuccess(Object o) { runner.succeeded(o); }
            protected void onException(Exception e) { runner.error = e; }
            protected void onFinally() { runner.finished = true; }
        });
        assertNull(runner.error);
        assertEquals(Boolean.TRUE, runner.result);
        assertEquals(840, get(BuyRecordDao2.class).findBuyRecord("10002", "1002").getGoldNum());
        assertTrue(get(BuyRecordDao.class).hasBookBought("1002", "10002"));
        assertEquals(0f, serverGold(), 0f);
        assertTrue(serverLetsRead("1002", "100201"));
        assertTrue(serverLetsRead("1002", "100202"));
    }

    @Test
    public void buyBookTaskWithoutAnAccountIsRefused() throws Exception {
        // No logIn call, so no account exists on the device. The server balance is set so that the
        // refusal can only come from the missing account.
        server.setBalance("10002", 500);
        Book book = books.getBooksById("1005").get(0);
        final TaskRunner runner = new TaskRunner();
        runner.run(new BuyBookTask(app, book, 200) {
            protected void onSuccess(Object o) { runner.succeeded(o); }
            protected void onException(Exception e) { runner.error = e; }
            protected void onFinally() { runner.finished = true; }
        });
        assertTrue(runner.error instanceof OperationCanceledException);
        assertNull(get(BuyRecordDao2.class).findBuyRecord("10002", "1005"));
        assertFalse(serverLetsRead("1005", "100501"));
    }

    private TaskRunner buyBook2(String bookId) throws Exception {
        final TaskRunner runner = new TaskRunner();
        // BuyBookTask2 is given only the book id. The next test shows the price it charges: 899 is
        // refused, while 900 succeeds and leaves 0.
        runner.run(new BuyBookTask2(app, bookId) {
            protected void onSuccess(Object o) { runner.succeeded(o); }
            protected void onException(Exception e) { runner.error = e; }
            protected void onFinally() { runner.finished = true; }
        });
        return runner;
    }

    @Test
    public void buyBookTask2BuysOnceTheServerBalanceCoversIt() throws Exception {
        server.setBalance("10002", 899);
        logIn("10002", 899);
        TaskRunner refused = buyBook2("1005");
        assertTrue(refused.error instanceof GoldCoinTooLittleException);
        assertFalse(get(BuyRecordDao.class).hasBookBought("1005", "10002"));

        // Raising the server balance by one gold, to exactly the price, turns the refusal into a
        // purchase.
        server.setBalance("10002", 900);
        TaskRunner bought = buyBook2("1005");
        assertNull(bought.error);
        assertEquals(Boolean.TRUE, bought.result);
        assertTrue(get(BuyRecordDao.class).hasBookBought("1005", "10002"));
        assertEquals(0f, serverGold(), 0f);
        assertTrue(serverLetsRead("1005", "100501"));
    }

    @Test
    public void goldVipPurchaseTaskSpendsGoldOnVip() throws Exception {
        // The balance is 150 and the VIP item costs 100, so 150 - 100 = 50 is expected in the
        // returned User and in the local user row.
        server.setBalance("10002", 150);
        logIn("10002", 150);
        final TaskRunner runner = new TaskRunner();
        runner.run(new GoldVipPurchaseTask(app, vip30Days()) {
            protected void onSuccess(Object o) { runner.succeeded(o); }
            protected void onException(Exception e) { runner.error = e; }
            protected void onFinally() { runner.finished = true; }
        });
        assertNull(runner.error);
        assertEquals(50f, ((User) runner.result).getAndroidGoldNum(), 0f);
        assertEquals(50f, get(UserDao.class).getUser("10002").getAndroidGoldNum(), 0f);
        assertTrue(UserUtil.getVipInfo().getVipFreeTime() > 0);
        // The buy record for this purchase is stored under the id "100_30".
        BuyRecord record = get(BuyRecordDao2.class).findBuyRecord("10002", "100_30");
        assertEquals(100, record.getGoldNum());
        assertEquals("购买VIP服务(30天)", record.getTitle());
        // The server's own view of the VIP, asked for user 10002 as a bind user, must also show
        // free time.
        assertTrue(new UserApi().getUserVip("10002", UserType.bind).getVipInfo().getVipFreeTime() > 0);
        // a VIP reads the VIP book's paid chapters
        assertTrue(serverLetsRead("1003", "100303"));
    }

    @Test
    public void goldVipPurchaseTaskIsRefusedWhenTheServerBalanceIsShort() throws Exception {
        // the device still shows 150 gold, the server holds 50
        server.setBalance("10002", 50);
        logIn("10002", 150);
        final TaskRunner runner = new TaskRunner();
        runner.run(new GoldVipPurchaseTask(app, vip30Days()) {
            protected void onSuccess(Object o) { runner.succeeded(o); }
            protected void onException(Exception e) { runner.error = e; }
            protected void onFinally() { runner.finished = true; }
        });
        // The task fails with the server's message. No VIP info is stored locally, no record is
        // written, and the server's 50 is untouched.
        assertEquals("余额不足", runner.error.getMessage());
        assertNull(UserUtil.getVipInfo());
        assertNull(get(BuyRecordDao2.class).findBuyRecord("10002", "100_30"));
        assertEquals(50f, serverGold(), 0f);
        assertFalse(serverLetsRead("1003", "100303"));
    }

    /**
     * Batch purchase of the given chapters of book 1003 for coinPrice in total.
     */
    private TaskRunner batchBuy(List<OnLineChapterInfo> chapters, int coinPrice) throws Exception {
        Book book = books.getBooksById("1003").get(0);
        final TaskRunner runner = new TaskRunner();
        runner.run(new BatchBuyChapterTask(app, book, chapters, coinPrice) {
            protected void onSuccess(Object o) { runner.succeeded(o); }
            protected void onException(Exception e) { runner.error = e; }
            protected void onFinally() { runner.finished = true; }
        });
        return runner;
    }

    @Test
    public void batchBuyChapterTaskBuysAndSavesTheChapters() throws Exception {
        // Chapters at indexes 2 and 3 (ids 100303 and 100304) cost 20 from a balance of 25, so 5
        // should remain. The next chapter, 100305, stays refused.
        server.setBalance("10002", 25);
        logIn("10002", 25);
        List<OnLineChapterInfo> all = books.getChapterList("1003");
        TaskRunner runner = batchBuy(all.subList(2, 4), 20);
        assertNull(runner.error);
        assertEquals(Boolean.TRUE, runner.result);
        assertEquals(Arrays.asList("100303", "100304"), DownloadOnLineFreeBookTask.loadChapterIds("1003"));
        assertTrue(new File(PathUtil.getChapterFilePath("1003", "100303")).length() > 0);
        assertTrue(new File(PathUtil.getChapterFilePath("1003", "100304")).length() > 0);
        assertEquals(5f, serverGold(), 0f);
        assertTrue(serverLetsRead("1003", "100304"));
        assertFalse(serverLetsRead("1003", "100305"));
    }

    @Test
    public void batchBuyChapterTaskWithTooLittleGoldOnTheServerBuysNothing() throws Exception {
        // The server holds 19, one short of the 20 price, while the device shows 25. The task must
        // refuse, with no id list and no chapter file written.
        server.setBalance("10002", 19);
        logIn("10002", 25);
        List<OnLineChapterInfo> all = books.getChapterList("1003");
        TaskRunner runner = batchBuy(all.subList(2, 4), 20);
        assertTrue(runner.error instanceof GoldCoinTooLittleException);
        assertTrue(DownloadOnLineFreeBookTask.loadChapterIds("1003").isEmpty());
        assertFalse(new File(PathUtil.getChapterFilePath("1003", "100303")).exists());
        assertEquals(19f, serverGold(), 0f);
        assertFalse(serverLetsRead("1003", "100303"));
    }

    /**
     * Buys a single chapter of book 1006.
     */
    private TaskRunner buyChapter(String chapterId) throws Exception {
        Book book = books.getBooksById("1006").get(0);
        final TaskRunner runner = new TaskRunner();
        runner.run(new BuyChapterTask(app, book, chapterId) {
            protected void onSuccess(Object o) { runner.succeeded(o); }
            protected void onException(Exception e) { runner.error = e; }
            protected void onFinally() { runner.finished = true; }
        });
        return runner;
    }

    @Test
    public void buyChapterTaskBuysOneChapterAtTheDiscountPrice() throws Exception {
        // The task returns a charge of 5, so the server's 12 drops to 7. The book is also saved to
        // the shelf table, with download status 1 and last update chapter order 4.
        server.setBalance("10002", 12);
        logIn("10002", 12);
        TaskRunner runner = buyChapter("100602");
        assertNull(runner.error);
        assertEquals(5, ((OnLineBuyResult) runner.result).getBuyCoin());
        // read from the file: loadChapterIds takes a file of 10 bytes or less (one 6-digit id) for empty
        assertEquals("[\"100602\"]", IOUtil.getFileForText(PathUtil.getBoughtChapterIdsFilePath("1006")));
        assertTrue(new File(PathUtil.getChapterFilePath("1006", "100602")).length() > 0);
        Book saved = get(BookDao.class).getBook("1006");
        assertEquals(1, saved.getDownloadStatus());
        assertEquals(4, saved.getLastUpdateChapterOrder());
        assertEquals(7f, serverGold(), 0f);
        assertTrue(serverLetsRead("1006", "100602"));
        assertFalse(serverLetsRead("1006", "100603"));
    }

    @Test
    public void buyChapterTaskWithTooLittleGoldOnTheServerBuysNothing() throws Exception {
        // The server holds 4, below the 5 charged above. Neither the bought-ids file nor the book
        // row may be created.
        server.setBalance("10002", 4);
        logIn("10002", 12);
        TaskRunner runner = buyChapter("100602");
        assertTrue(runner.error instanceof GoldCoinTooLittleException);
        assertFalse(new File(PathUtil.getBoughtChapterIdsFilePath("1006")).exists());
        assertFalse(get(BookDao.class).isBookExists("1006"));
        assertEquals(4f, serverGold(), 0f);
        assertFalse(serverLetsRead("1006", "100602"));
    }

    @Test
    public void alipayTaskEndsUnpaid() throws Exception {
        logIn("10002", 0);
        // AlipayTask is given a live Activity built from HotActivity rather than the app context.
        Activity screen = Robolectric.buildActivity(HotActivity.class).setup().get();
        final TaskRunner runner = new TaskRunner();
        runner.run(new AlipayTask(screen, vip30Days()) {
            protected void onSuccess(Object o) { runner.succeeded(o); }
            protected void onException(Exception e) { runner.error = e; }
            protected void onFinally() { runner.finished = true; }
        });
        // the stand-in's merchant key is a placeholder, so no order can be signed and sent
        assertEquals("订单签名失败", runner.error.getMessage());
        assertNull(runner.result);
        assertNull(UserUtil.getVipInfo());
        // The server must still report zero VIP free time for the user.
        assertEquals(0, new UserApi().getUserVip("10002", UserType.bind).getVipInfo().getVipFreeTime());
    }

    @Test
    public void scorePurchaseTaskEndsUnpaid() throws Exception {
        logIn("10002", 0);
        final TaskRunner runner = new TaskRunner();
        // The task fails with a ServerException and charges nothing, so the server balance stays
        // 0.
        runner.run(new ScorePurchaseTask(app, 6f) {
            protected void onSuccess(Object o) { runner.succeeded(o); }
            protected void onException(Exception e) { runner.error = e; }
            protected void onFinally() { runner.finished = true; }
        });
        assertTrue(runner.error instanceof ServerException);
        assertNull(runner.result);
        assertEquals(0f, serverGold(), 0f);
    }

    @Test
    public void weChatPayTaskMakesAnOrderThatStaysUnpaid() throws Exception {
        logIn("10002", 0);
        final TaskRunner runner = new TaskRunner();
        runner.run(new WeChatPayTask(app, vip30Days()) {
            // super.onSuccess runs the task's own success handling before the result is recorded,
            // so the test also covers that step with the app context.
            protected void onSuccess(Object o) throws Exception {
                super.onSuccess(o);
                runner.succeeded(o);
            }
            protected void onException(Exception e) { runner.error = e; }
            protected void onFinally() { runner.finished = true; }
        });
        assertNull(runner.error);
        @SuppressWarnings("unchecked")
        Map<String, String> order = (Map<String, String>) runner.result;
        // The result is the order map, with a trade number starting "WX" and a non-empty prepay
        // id. No VIP is granted because nothing is paid.
        assertTrue(order.get("OutTradeNo").startsWith("WX"));
        assertTrue(order.get("PrepayId").length() > 0);
        assertNull(UserUtil.getVipInfo());
        assertEquals(0, new UserApi().getUserVip("10002", UserType.bind).getVipInfo().getVipFreeTime());
    }

    @Test
    public void weChatPayTaskFromAScreenNeedsWeChatInstalled() throws Exception {
        logIn("10002", 0);
        Activity screen = Robolectric.buildActivity(HotActivity.class).setup().get();
        final TaskRunner runner = new TaskRunner();
        // The only difference from the previous test is the Activity passed instead of the app
        // context. Here the task fails with a message and gives no order.
        runner.run(new WeChatPayTask(screen, vip30Days()) {
            protected void onSuccess(Object o) { runner.succeeded(o); }
            protected void onException(Exception e) { runner.error = e; }
            protected void onFinally() { runner.finished = true; }
        });
        assertEquals("请先安装微信客户端", runner.error.getMessage());
        assertNull(runner.result);
    }
}
