package com.pelverix.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.core.sdk.core.BaseApplication;
import com.google.gson.JsonObject;
import com.core.sdk.ui.adapter.AdapterItem;
import com.pelverix.AppDriver;
import com.pelverix.R;
import com.pelverix.core.ChapterInfo;
import com.pelverix.core.PageInfo;
import com.pelverix.core.old.ContentItem;
import com.pelverix.core.old.TextItem;
import com.pelverix.core.wdiget.SimpleReaderView;
import com.pelverix.model.Book;
import com.pelverix.service.SettingService;
import com.pelverix.task.ChapterProgressQuery;
import com.pelverix.util.PathUtil;
import com.pelverix.util.UserUtil;
import com.pelverix.widget.ShelfTextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.Duration;
import java.util.zip.Deflater;

import api.BackgroundWarmer;
import bookserver.BookServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The reader's parts, each reached from the app's start (launcher, shelf, a tap on the book): the end page after the
 * last page, notes on a long-pressed paragraph, the reading style, the reading log and the chapter pre-cache.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class ReaderPartsTest {

    private static final String TEXT = "第一章 春\n"
            + "城南的胡同里住着许多人家，每天清早卖豆汁的吆喝声从巷口传进来，孩子们就知道该起床上学了。院子里的枣树刚刚发芽，墙根下的青苔被雨水洗得发亮，檐下的燕子来回飞着衔泥筑巢。\n"
            + "英子最喜欢坐在门槛上看骆驼队走过，铃铛一声一声地响，拉骆驼的人穿着厚厚的棉袄，脸被风吹得通红。她学着骆驼的样子慢慢地嚼，妈妈在屋里笑她是个傻丫头。\n"
            + "到了傍晚，胡同口的路灯一盏一盏亮起来，卖糖葫芦的老人推着车子走过，红红的山楂裹着亮晶晶的糖衣，英子攥着两个铜板追了出去，回来时手里多了一串甜甜的糖葫芦。\n"
            + "第二章 夏\n夏天来了，胡同里的槐树开满了白花。\n";

    private final AppDriver driver = new AppDriver();

    private final Application app = RuntimeEnvironment.getApplication();

    private BookServer server;

    private Activity main;

    private ActivityController<BookReadingActivityNew> reader;

    @Before
    public void launch() throws Exception {
        server = BookServer.start();
        UserUtil.setGuideFlag(1);
        UserUtil.setPerfId(1);
        UserUtil.setPerfIdSet(true, "test");
    }

    private void toShelf(Book book) throws Exception {
        driver.launch();
        main = driver.runUntil(MainActivity.class, Duration.ofSeconds(10));
        assertEquals(MainActivity.class, main.getClass());
        SettingService.sendBookSaveEvent(book, BaseApplication.getDefaultMessageSender());
        driver.runFor(Duration.ofSeconds(1));
    }

    @After
    public void stopServer() {
        BookServer.stop();
    }

    /** A TXT book made on the device, on the shelf (an id of its own: the app keeps read positions by id). */
    private void txtOnShelf(String id) throws Exception {
        File file = new File(PathUtil.getBookDirectory(), "chunxia.txt");
        FileOutputStream out = new FileOutputStream(file);
        out.write(TEXT.getBytes("UTF-8"));
        out.close();
        toShelf(book(id, "春夏", file.getName(), "txt"));
    }

    private static Book book(String id, String title, String url, String format) {
        Book book = new Book();
        book.setBookID(id);
        book.setBookTitle(title);
        book.setBookURL(url);
        book.setBookFormat(format);
        book.setDownloadTime(System.currentTimeMillis());
        return book;
    }

    /** Taps the book's cell on the shelf and opens the reader it starts; returns its first page. */
    private PageInfo openFromShelf(String title) throws Exception {
        GridView grid = main.findViewById(R.id.fg_book_shelf_grid);
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (title.equals(((ShelfTextView) grid.getChildAt(i).findViewById(R.id.item_book_shelf_title_and_author)).getText())) {
                grid.performItemClick(grid.getChildAt(i), i, i);
            }
        }
        reader = Robolectric.buildActivity(BookReadingActivityNew.class, started(BookReadingActivityNew.class)).setup();
        return waitForPage(null);
    }

    /** The intent of the latest start of the given screen. */
    private Intent started(Class<? extends Activity> screen) {
        Intent intent;
        do {
            intent = shadowOf(app).getNextStartedActivity();
        } while (intent != null && !screen.getName().equals(intent.getComponent().getClassName()));
        assertTrue(screen + " not started", intent != null);
        return intent;
    }

    private SimpleReaderView pageView() {
        return reader.get().findViewById(R.id.act_book_reading_page);
    }

    /** The page shown once it is not the given one (pages are laid out on a worker thread). */
    private PageInfo waitForPage(PageInfo before) throws Exception {
        SimpleReaderView view = pageView();
        for (int i = 0; i < 100 && (view.getPageInfo() == null || view.getPageInfo() == before); i++) {
            idle(50);
        }
        assertNotSame(before, view.getPageInfo());
        return view.getPageInfo();
    }

    private static void idle(long millis) throws Exception {
        Thread.sleep(millis);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private void touch(float x, long holdMillis) {
        SimpleReaderView view = pageView();
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, view.getHeight() / 2f, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(holdMillis));
        view.dispatchTouchEvent(MotionEvent.obtain(now, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, view.getHeight() / 2f, 0));
    }

    private static String body(PageInfo page) {
        StringBuilder text = new StringBuilder();
        for (ContentItem item : page.getContents()) {
            if (item instanceof TextItem && ((TextItem) item).getTextStyle() == 0) {
                text.append(item.getText());
            }
        }
        return text.toString().replaceAll("[\\s　]", "");
    }

    /** A one-chapter text UMD file: magic, type and title chunks, then the zlib-packed UTF-16LE text. */
    private static File umd(String name, String title, String text) throws Exception {
        byte[] titleBytes = title.getBytes("UTF-16LE");
        Deflater deflater = new Deflater();
        deflater.setInput(text.getBytes("UTF-16LE"));
        deflater.finish();
        byte[] packed = new byte[8192];
        int packedLength = deflater.deflate(packed);
        ByteBuffer b = ByteBuffer.allocate(64 + titleBytes.length + packedLength).order(ByteOrder.LITTLE_ENDIAN);
        b.putInt(0xDE9A9B89);
        b.put((byte) '#').putShort((short) 1).put((byte) 0).put((byte) 6).put((byte) 1);
        b.put((byte) '#').putShort((short) 2).put((byte) 0).put((byte) (5 + titleBytes.length)).put(titleBytes);
        b.put((byte) '$').putInt(0).putInt(9 + packedLength).put(packed, 0, packedLength);
        File file = new File(PathUtil.getBookDirectory(), name);
        FileOutputStream out = new FileOutputStream(file);
        out.write(b.array(), 0, b.position());
        out.close();
        return file;
    }

    @Test
    public void turningPastTheLastPageOpensTheEndPageWithTheBookAndItsRecommendations() throws Exception {
        File file = umd("1005.umd", "长安十二时", "子时，长安城的坊门都已关闭。");
        toShelf(book("1005", "长安十二时", file.getName(), "umd"));
        PageInfo page = openFromShelf("长安十二时");
        assertTrue(body(page), body(page).contains("子时，长安城的坊门都已关闭。"));

        touch(pageView().getWidth() - 10, 50);
        idle(500);
        Intent next = started(BookReCommendationActivity.class);
        assertEquals("1005", ((Book) next.getSerializableExtra("data")).getBookID());
        BookReCommendationActivity end = Robolectric.buildActivity(BookReCommendationActivity.class, next).setup().get();
        GridView grid = end.findViewById(R.id.act_bk_rd_grid);
        for (int i = 0; i < 40 && (grid.getAdapter() == null || grid.getAdapter().getCount() == 0); i++) {
            idle(50);
        }
        // the server recommends every other book it has
        assertEquals(6, grid.getAdapter().getCount());
        assertEquals(View.VISIBLE, end.findViewById(R.id.act_bk_rd_every_body_look_layout).getVisibility());
    }

    @Test
    public void aLongPressedParagraphGetsANoteThatIsHighlightedAgainAfterReopening() throws Exception {
        String text = "城南的胡同里住着许多人家，每天清早卖豆汁的吆喝声从巷口传进来，孩子们就知道该起床上学了。";
        toShelf(book("local-notes", "城南", umd("chengnan.umd", "城南", text).getName(), "umd"));
        PageInfo page = openFromShelf("城南");
        assertTrue(page.getHighXYPositions().isEmpty());

        touch(pageView().getWidth() / 2f, 1000);
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent forNote = started(BookNoteAddActivity.class);
        BookNoteAddActivity note = Robolectric.buildActivity(BookNoteAddActivity.class, forNote).setup().get();
        String original = ((TextView) note.findViewById(R.id.act_book_add_note_original_tv)).getText().toString();
        assertEquals(text, original);

        // an empty remark is refused
        note.findViewById(R.id.act_book_add_note_complete_tv).performClick();
        assertEquals("请输入备注!", ShadowToast.getTextOfLatestToast());
        assertFalse(note.isFinishing());

        ((EditText) note.findViewById(R.id.act_book_add_note_mark_tv)).setText("童年的味道");
        note.findViewById(R.id.act_book_add_note_complete_tv).performClick();
        assertTrue(note.isFinishing());
        shadowOf(reader.get()).receiveResult(forNote, shadowOf(note).getResultCode(), shadowOf(note).getResultIntent());
        page = waitForPage(page);
        assertFalse(page.getHighXYPositions().isEmpty());

        reader.pause().stop().destroy();
        page = openFromShelf("城南");
        assertFalse(page.getHighXYPositions().isEmpty());
    }

    @Test
    public void widerLineSpacingRepaginatesAndIsKeptAfterReopening() throws Exception {
        txtOnShelf("local-style");
        PageInfo page = openFromShelf("春夏");
        int before = body(page).length();

        shadowOf(reader.get()).clickMenuItem(1);
        assertEquals(View.VISIBLE, reader.get().findViewById(R.id.act_book_reading_style).getVisibility());
        for (int i = 0; i < 5; i++) {
            reader.get().findViewById(R.id.act_book_reading_line_space_larger).performClick();
            page = waitForPage(page);
        }
        int wider = body(page).length();
        assertTrue(before + " -> " + wider, wider < before);

        idle(500);
        reader.pause().stop().destroy();
        page = openFromShelf("春夏");
        assertEquals(wider, body(page).length());
    }

    @Test
    public void theTimeReadIsLoggedOnCloseAndSentToTheServer() throws Exception {
        txtOnShelf("local-log");
        openFromShelf("春夏");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(90));
        reader.pause().stop().destroy();
        idle(1000);
        assertEquals(0, server.getReadLogs().size());

        // the next time the reader opens, the pending item is sent
        openFromShelf("春夏");
        for (int i = 0; i < 40 && server.getReadLogs().size() == 0; i++) {
            idle(50);
        }
        assertEquals(1, server.getReadLogs().size());
        JsonObject item = server.getReadLogs().get(0).getAsJsonObject().getAsJsonArray("readLogs").get(0).getAsJsonObject();
        assertTrue(item.toString(), item.get("readTime").getAsInt() >= 90);
    }

    @Test
    public void anOnlineBookOpenedOnWifiFetchesTheChaptersPickedToCacheAhead() throws Exception {
        server.setAppConfig("chapterCacheByWifi", "3");
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        toShelf(book("1004", "春日来信", "", "online"));
        // the configs fetched at start, as they are kept when the fetch has already run in this process
        app.getSharedPreferences(BackgroundWarmer.PREFS_NAME, Context.MODE_PRIVATE).edit().putString("chapterCacheByWifi", "3").commit();
        PageInfo page = openFromShelf("春日来信");
        assertTrue(body(page), body(page).contains("第一封信的正文"));

        // the reader itself loads the chapter after the one shown; the third comes only from the pre-cache
        File third = new File(PathUtil.getChapterFilePath("1004", "100403"));
        for (int i = 0; i < 60 && !third.exists(); i++) {
            idle(50);
        }
        assertTrue(third.exists());
    }

    @Test
    public void theChapterListShowsHowFarEachChapterIsRead() throws Exception {
        txtOnShelf("local-progress");
        PageInfo page = openFromShelf("春夏");
        touch(pageView().getWidth() / 2f, 50);
        ListView chapters = reader.get().findViewById(R.id.act_book_reading_chapters);
        String first = ((AdapterItem<ChapterInfo, ?>) chapters.getAdapter().getItem(0)).getData().getChapterKey();
        int firstPage = ChapterProgressQuery.getProgress(first);
        assertTrue("" + firstPage, firstPage > 0 && firstPage < 100);

        reader.get().onBackPressed();
        while (!body(page).startsWith("第二章")) {
            touch(pageView().getWidth() - 10, 50);
            page = waitForPage(page);
        }
        assertEquals(100, ChapterProgressQuery.getProgress(first));
    }
}
