/*
 * Opens the reader on local text files, or on online books served by a local BookServer, and
 * checks the pages it renders, their text and how taps move through them. Pages come from a worker
 * thread, so waitForPage sleeps and idles the main looper until the shown PageInfo changes. tap
 * sends a down and an up at a chosen x: near the right edge to go forward, near the left to go
 * back. body joins a page's plain text lines with all whitespace removed, so page text can be
 * compared with the source text. A fixed screen qualifier and native graphics fix the surface the
 * text is laid out on.
 */
package com.pelverix.activity;

import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.pelverix.R;
import com.pelverix.core.PageInfo;
import com.pelverix.core.ReadRecord;
import com.pelverix.core.old.ContentItem;
import com.pelverix.core.old.TextItem;
import com.pelverix.core.signlebuy.BuyView;
import com.pelverix.core.wdiget.SimpleReaderView;
import com.pelverix.db.ReadRecordDao;
import com.pelverix.model.Book;
import com.pelverix.model.OnLineChapterInfo;
import com.pelverix.service.SettingService;
import com.pelverix.task.ReadProgressStore;
import com.pelverix.task.online.DownloadOnLineFreeBookTask;
import com.pelverix.util.PathUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import bookserver.BookServer;
import roboguice.RoboGuice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The reader: a local text book opens at its first page, taps page through it, the chapter reached is saved; a
 * paid chapter of an online book that cannot be fetched without the user offers its purchase instead of a page.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class BookReadingTest {

    /**
     * Chapter one is long enough to need more than one page, which the first test asserts.
     */
    static final String CHAPTER_1 = "第一章 春\n"
            + "城南的胡同里住着许多人家，每天清早卖豆汁的吆喝声从巷口传进来，孩子们就知道该起床上学了。院子里的枣树刚刚发芽，墙根下的青苔被雨水洗得发亮，檐下的燕子来回飞着衔泥筑巢。\n"
            + "英子最喜欢坐在门槛上看骆驼队走过，铃铛一声一声地响，拉骆驼的人穿着厚厚的棉袄，脸被风吹得通红。她学着骆驼的样子慢慢地嚼，妈妈在屋里笑她是个傻丫头。\n"
            + "到了傍晚，胡同口的路灯一盏一盏亮起来，卖糖葫芦的老人推着车子走过，红红的山楂裹着亮晶晶的糖衣，英子攥着两个铜板追了出去，回来时手里多了一串甜甜的糖葫芦。\n";

    static final String CHAPTER_2 = "第二章 夏\n夏天来了，胡同里的槐树开满了白花。\n";

    @Test
    public void aTextBookOpensAtItsFirstPageAndPagesForwardSavingTheChapter() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The setting service is created before any reader opens.
        Robolectric.buildService(SettingService.class).create();
        File file = new File(PathUtil.getBookDirectory(), "chengnan.txt");
        FileOutputStream out = new FileOutputStream(file);
        out.write((CHAPTER_1 + CHAPTER_2).getBytes("UTF-8"));
        out.close();
        Book book = new Book();
        book.setBookID("local-chengnan");
        book.setBookTitle("城南");
        // The URL holds only the name of the file just written to the book directory.
        book.setBookURL(file.getName());
        book.setBookFormat("txt");

        BookReadingActivityNew reader = Robolectric.buildActivity(BookReadingActivityNew.class,
                BookReadingActivityNew.createIntent(app, book)).setup().get();
        SimpleReaderView pageView = reader.findViewById(R.id.act_book_reading_page);
        PageInfo page = waitForPage(pageView, null);
        // body strips whitespace, so the heading 第一章 春 is compared as 第一章春.
        assertTrue(body(page), body(page).startsWith("第一章春城南的胡同里"));
        assertTrue(page.getBitmap().getWidth() > 0);

        // taps on the right third turn the pages of chapter one until chapter two; together they hold its text
        StringBuilder chapterOne = new StringBuilder();
        int pages = 0;
        // At most 10 taps. The loop stops at the first page of chapter two, whose text is not
        // appended.
        while (!body(page).startsWith("第二章") && pages++ < 10) {
            chapterOne.append(body(page));
            tap(pageView, pageView.getWidth() - 10);
            page = waitForPage(pageView, page);
        }
        // Chapter one must span at least two pages. Its pages joined must equal its text with
        // whitespace and ideographic spaces stripped, so each char appears once and none is lost.
        assertTrue("pages of chapter one: " + pages, pages >= 2);
        assertEquals(CHAPTER_1.replaceAll("[\\s　]", ""), chapterOne.toString());
        assertTrue(body(page), body(page).startsWith("第二章夏夏天来了"));

        // Runs any main-looper work still queued, so the saved record can be read.
        shadowOf(Looper.getMainLooper()).idle();
        ReadRecord saved = RoboGuice.getInjector(app).getInstance(ReadRecordDao.class).findByBookId("local-chengnan");
        // Index 1 is chapter two. With two chapters, being at the second is saved as 50 percent.
        assertEquals(1, saved.getChapterIndex());
        assertEquals(50.0f, saved.getReadPercent(), 0.001f);

        // a tap on the left third goes back to the end of chapter one
        tap(pageView, 10);
        page = waitForPage(pageView, page);
        assertTrue(body(page), body(page).endsWith("甜甜的糖葫芦。"));
    }

    @Test
    public void aChapterOfThreeLineParagraphsPagedBackwardsShowsEachCharOnce() throws Exception {
        // pages laid out backwards end inside paragraphs and split them
        Robolectric.buildService(SettingService.class).create();
        // the chars a line holds: the longest line of a long paragraph
        PageInfo page = waitForPage(openText("measure", "第一章 一\n" + chars(200) + "\n"), null);
        int perLine = 0;
        for (ContentItem item : page.getContents()) {
            perLine = Math.max(perLine, item.getText().length());
        }
        // each paragraph (with its two-char indent) fills two lines and one char of a third
        StringBuilder chapter = new StringBuilder("第一章 一\n");
        for (int i = 0; i < 12; i++) {
            // Example: at 20 chars a line, 39 chars plus the two-char indent make 41, which is two
            // full lines and one char of a third.
            chapter.append(chars(2 * perLine - 1)).append('\n');
        }
        SimpleReaderView pageView = openText("lines", chapter + "第二章 二\n完。\n");
        page = waitForPage(pageView, null);
        // Pages forward to chapter two in at most 20 taps, so chapter one's pages are then laid
        // out backwards.
        for (int i = 0; i < 20 && !body(page).startsWith("第二章"); i++) {
            tap(pageView, pageView.getWidth() - 10);
            page = waitForPage(pageView, page);
        }
        StringBuilder back = new StringBuilder();
        // Each page reached going back is put in front. Once chapter one's first page is added,
        // back holds the chapter in reading order.
        for (int i = 0; i < 20 && !body(page).startsWith("第一章"); i++) {
            tap(pageView, 10);
            page = waitForPage(pageView, page);
            back.insert(0, body(page));
        }
        // Equal strings mean the backward pages neither repeat nor drop a char where they cut
        // paragraphs.
        assertEquals(chapter.toString().replaceAll("[\\s　]", ""), back.toString());
    }

    /** A local text book of this text, opened in the reader; returns its page view. */
    private static SimpleReaderView openText(String id, String text) throws Exception {
        // Writes the text as UTF-8 into the book directory under the id, then opens a fully set up
        // reader on that book.
        File file = new File(PathUtil.getBookDirectory(), id + ".txt");
        FileOutputStream out = new FileOutputStream(file);
        out.write(text.getBytes("UTF-8"));
        out.close();
        Book book = new Book();
        book.setBookID(id);
        book.setBookTitle(id);
        book.setBookURL(file.getName());
        book.setBookFormat("txt");
        return Robolectric.buildActivity(BookReadingActivityNew.class, BookReadingActivityNew.createIntent(
                RuntimeEnvironment.getApplication(), book)).setup().get().findViewById(R.id.act_book_reading_page);
    }

    /** So many different chars, the ideographs from 一 on. */
    private static String chars(int count) {
        StringBuilder text = new StringBuilder();
        // Consecutive code points from U+4E00, so every char of the string differs and a repeated
        // or missing one shows in comparisons.
        for (int i = 0; i < count; i++) {
            text.append((char) ('一' + i));
        }
        return text.toString();
    }

    @Test
    public void anOnlineBookTurnsIntoAChapterWhoseLoadAheadIsStillWaitingForTheServer() throws Exception {
        BookServer server = BookServer.start();
        try {
            Context app = RuntimeEnvironment.getApplication();
            Book book = new Book();
            book.setBookID("1004");
            book.setBookTitle("春日来信");
            book.setBookFormat("online");
            // the first chapter is on the device; the second is fetched ahead when the first page is shown
            OnLineChapterInfo first = DownloadOnLineFreeBookTask.loadChapterList("1004").get(0);
            DownloadOnLineFreeBookTask.getChapterContent(first, book, 0);
            PageInfo page;
            SimpleReaderView pageView;
            synchronized (server) {
                // the server answers nothing until this block ends
                BookReadingActivityNew reader = Robolectric.buildActivity(BookReadingActivityNew.class,
                        BookReadingActivityNew.createIntent(app, book)).setup().get();
                pageView = reader.findViewById(R.id.act_book_reading_page);
                page = waitForPage(pageView, null);
                assertTrue(body(page), body(page).contains("第一封信的正文"));
                // The tap to the next chapter comes while its load ahead is still held. Ten steps
                // of 50 ms let the reader act on the tap before the server can answer.
                tap(pageView, pageView.getWidth() - 10);
                for (int i = 0; i < 10; i++) {
                    Thread.sleep(50);
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                }
            }
            // Once the block ends, the held answer comes through and the second chapter's page
            // must appear.
            page = waitForPage(pageView, page);
            assertTrue(body(page), body(page).contains("第二封信的正文"));
        } finally {
            // Stopped even when an assertion fails, so the next test can start its own server.
            BookServer.stop();
        }
    }

    @Test
    public void aPaidChapterOfAnOnlineBookOffersItsPurchase() throws Exception {
        BookServer.start();
        try {
            Context app = RuntimeEnvironment.getApplication();
            Book book = new Book();
            book.setBookID("1006");
            book.setBookTitle("雨巷旧梦");
            book.setBookFormat("online");
            ReadRecord saved = ReadRecord.create("1006");
            // Chapter index 1 is the second chapter, which is paid. No user is logged in.
            saved.setChapterIndex(1);
            ReadProgressStore.save("1006", saved);

            BookReadingActivityNew reader = Robolectric.buildActivity(BookReadingActivityNew.class,
                    BookReadingActivityNew.createIntent(app, book)).setup().get();
            BuyView buyView = reader.findViewById(R.id.act_book_reading_buy_view);
            // Polls up to 100 times 50 ms, about five seconds, for the buy view.
            for (int i = 0; i < 100 && buyView.getVisibility() != View.VISIBLE; i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            }
            assertEquals(View.VISIBLE, buyView.getVisibility());
            assertEquals("第二章 旧宅", ((TextView) buyView.findViewById(R.id.widget_buy_view_chapter_name_tv)).getText().toString());
            assertEquals("余额不足,充值并购买", ((TextView) buyView.findViewById(R.id.widget_buy_view_chapter_btn)).getText().toString());
            // No page was rendered for the paid chapter.
            assertNull(((SimpleReaderView) reader.findViewById(R.id.act_book_reading_page)).getPageInfo());
        } finally {
            BookServer.stop();
        }
    }

    /** The page the view shows once it is not the given one (the page task runs on a worker thread). */
    public static PageInfo waitForPage(SimpleReaderView view, PageInfo before) throws Exception {
        // Up to 100 polls of 50 ms: the sleep gives the worker thread time, and idleFor runs what
        // it posted to the main looper. A page only counts as new if it is a different object.
        // assertNotSame also fails when before is null and no page appears.
        for (int i = 0; i < 100 && (view.getPageInfo() == null || view.getPageInfo() == before); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertNotSame(before, view.getPageInfo());
        return view.getPageInfo();
    }

    public static void tap(SimpleReaderView view, float x) {
        long now = SystemClock.uptimeMillis();
        // The down and the up hit the same point at mid-height 50 ms apart, so the view sees a
        // tap, not a drag.
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** The page's body lines, joined, without blanks and indents. */
    public static String body(PageInfo page) {
        StringBuilder text = new StringBuilder();
        for (ContentItem item : page.getContents()) {
            // Only text items of style 0 count; other items and styles are left out of the body.
            if (item instanceof TextItem && ((TextItem) item).getTextStyle() == 0) {
                text.append(item.getText());
            }
        }
        // Removes whitespace and the ideographic space U+3000, so line breaks and indents are not
        // part of the comparison.
        return text.toString().replaceAll("[\\s　]", "");
    }
}
