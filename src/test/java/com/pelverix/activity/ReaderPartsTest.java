/*
 * Runs every reader test twice, once on a TXT book and once on a UMD book that the test writes to
 * the book directory, so each reader part is checked on both formats. onShelf writes the file,
 * launches the app to its main screen and announces the book with a save event. openFromShelf taps
 * the book's shelf cell, builds the reader from the intent that tap started, and waits for its
 * first page. Pages are laid out on a worker thread, so waitForPage and idle pair real sleeps with
 * advances of the main looper. touch sends down and up events whose hold time separates a tap from
 * a long press, and a fresh server runs for each test.
 */
package com.pelverix.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.core.sdk.core.BaseApplication;
import com.core.sdk.ui.adapter.AdapterItem;
import com.core.sdk.utils.IOUtil;
import com.google.gson.JsonObject;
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

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.zip.Deflater;

import bookserver.BookServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The reader's parts, each on a TXT and on a UMD book made in the test and reached from the app's start (launcher,
 * shelf, a tap on the book): the end page after the last page, notes on a long-pressed paragraph, the line spacing,
 * the reading log and each chapter's progress.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class ReaderPartsTest {

    /**
     * Both formats carry this same text: the txt file holds it as UTF-8, and the UMD file holds it
     * packed as UTF-16LE.
     */
    private static final String TEXT = BookReadingTest.CHAPTER_1 + BookReadingTest.CHAPTER_2;

    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static Collection<Object[]> formats() {
        // Each array becomes the constructor's single argument, and the name pattern puts the
        // format into each test's name.
        return Arrays.asList(new Object[]{"txt"}, new Object[]{"umd"});
    }

    /** The book's format: txt (chapters found by their titles) or umd (the whole text one chapter). */
    private final String format;

    private final AppDriver driver = new AppDriver();

    private final Application app = RuntimeEnvironment.getApplication();

    private BookServer server;

    private Activity main;

    /**
     * Set by each openFromShelf; tests pause, stop and destroy it before opening the book again.
     */
    private ActivityController<BookReadingActivityNew> reader;

    public ReaderPartsTest(String format) {
        this.format = format;
    }

    @Before
    public void launch() throws Exception {
        server = BookServer.start();
        AppDriver.markGuideSeenAndPreferenceChosen(1);
    }

    @After
    public void stopServer() {
        BookServer.stop();
    }

    /** Starts the app and puts the book, made on the device in the test's format, on the shelf. */
    private void onShelf(String id, String title) throws Exception {
        // The file name is the book id plus the format, so each test's book gets its own file.
        File file = new File(PathUtil.getBookDirectory(), id + "." + format);
        FileOutputStream out = new FileOutputStream(file);
        out.write("umd".equals(format) ? umd(title) : TEXT.getBytes("UTF-8"));
        out.close();
        Book book = new Book();
        book.setBookID(id);
        book.setBookTitle(title);
        // Only the file name is stored, relative to the book directory the file was written to.
        book.setBookURL(file.getName());
        book.setBookFormat(format);
        book.setDownloadTime(System.currentTimeMillis());
        // The save event is sent only after the main screen is up; the 1 s of app time that
        // follows lets the shelf show the book before openFromShelf looks for it.
        main = driver.launchUntilMainScreen();
        assertEquals(MainActivity.class, main.getClass());
        SettingService.sendBookSaveEvent(book, BaseApplication.getDefaultMessageSender());
        driver.runFor(Duration.ofSeconds(1));
    }

    /** A one-chapter text UMD file of TEXT: magic, type and title chunks, then the zlib-packed UTF-16LE text. */
    private static byte[] umd(String title) throws Exception {
        byte[] titleBytes = title.getBytes("UTF-16LE");
        Deflater deflater = new Deflater();
        // A Deflater with default settings writes a zlib stream, which is the packing the method's
        // comment names.
        deflater.setInput(TEXT.getBytes("UTF-16LE"));
        deflater.finish();
        byte[] packed = new byte[8192];
        int packedLength = deflater.deflate(packed);
        // The 64 spare bytes leave room for the fixed-size fields around the title and the packed
        // text; the last line trims the unused rest.
        ByteBuffer b = ByteBuffer.allocate(64 + titleBytes.length + packedLength).order(ByteOrder.LITTLE_ENDIAN);
        b.putInt(0xDE9A9B89);
        b.put((byte) '#').putShort((short) 1).put((byte) 0).put((byte) 6).put((byte) 1);
        // The length byte equals this chunk's own size: 5 header bytes ('#', the short and two
        // single bytes) plus the title. A 5-character title is 10 UTF-16LE bytes, so 15; the value
        // fits one byte only for titles up to 125 characters.
        b.put((byte) '#').putShort((short) 2).put((byte) 0).put((byte) (5 + titleBytes.length)).put(titleBytes);
        // Here 9 counts the '$' and the two ints written before the packed text.
        b.put((byte) '$').putInt(0).putInt(9 + packedLength).put(packed, 0, packedLength);
        // Only the bytes written up to the buffer's position are returned; the unused zero-filled
        // slack is dropped.
        return Arrays.copyOf(b.array(), b.position());
    }

    /** Taps the book's cell on the shelf and opens the screen that tap starts, the reader; returns its first page. */
    private PageInfo openFromShelf(String title) throws Exception {
        // Drains the starts recorded earlier, such as the main screen's launch, so the next
        // recorded start is the one the shelf tap makes.
        while (shadowOf(app).getNextStartedActivity() != null) {
            // only the tap's start counts
        }
        GridView grid = main.findViewById(R.id.fg_book_shelf_grid);
        int cell = -1;
        // Only the grid's laid-out children are searched, and items that are not Book are skipped;
        // the first cell with a matching title wins.
        for (int i = 0; i < grid.getChildCount() && cell < 0; i++) {
            if (grid.getAdapter().getItem(i) instanceof Book && title.equals(((Book) grid.getAdapter().getItem(i)).getBookTitle())) {
                cell = i;
            }
        }
        assertTrue(title + " not on the shelf", cell >= 0);
        AppDriver.tapItem(grid, cell);
        // Robolectric does not start an activity from startActivity, so the reader is built by
        // hand from the recorded intent, and setup takes it through create, start and resume.
        reader = Robolectric.buildActivity(BookReadingActivityNew.class, started(BookReadingActivityNew.class)).setup();
        return waitForPage(null);
    }

    /** The intent of the screen started next, which must be the given one. */
    private Intent started(Class<? extends Activity> screen) {
        Intent intent = shadowOf(app).getNextStartedActivity();
        // A missing start is compared as a null class name, so it fails the assertion instead of
        // throwing.
        assertEquals(screen.getName(), intent == null ? null : intent.getComponent().getClassName());
        return intent;
    }

    private SimpleReaderView pageView() {
        return reader.get().findViewById(R.id.act_book_reading_page);
    }

    /** The page shown once it is not the given one (pages are laid out on a worker thread). */
    private PageInfo waitForPage(PageInfo before) throws Exception {
        SimpleReaderView view = pageView();
        // Waits up to 100 rounds of 50 ms for a page object other than before, compared by
        // identity; passing null simply waits for the first page.
        for (int i = 0; i < 100 && (view.getPageInfo() == null || view.getPageInfo() == before); i++) {
            idle(50);
        }
        assertNotSame(before, view.getPageInfo());
        return view.getPageInfo();
    }

    private static void idle(long millis) throws Exception {
        // The real sleep lets the layout thread progress, while idleFor advances the main looper
        // by the same time and runs the results posted to it.
        Thread.sleep(millis);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private void touch(float x, long holdMillis) {
        // Presses at half the view's height.
        touch(x, pageView().getHeight() / 2f, holdMillis);
    }

    private void touch(float x, float y, long holdMillis) {
        SimpleReaderView view = pageView();
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // The hold is spent on the looper between down and up; in these tests 50 ms acts as a tap
        // and 1000 ms as a long press.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(holdMillis));
        view.dispatchTouchEvent(MotionEvent.obtain(now, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Turns forward until the reader starts another screen (past the last page); returns that screen's intent. */
    private Intent turnPastTheEnd() throws Exception {
        // Each round taps 10 px from the right edge, which turns forward, then waits 300 ms. peek
        // leaves the start recorded for started to check, and after 30 turns started fails.
        for (int i = 0; i < 30 && shadowOf(app).peekNextStartedActivity() == null; i++) {
            touch(pageView().getWidth() - 10, 50);
            idle(300);
        }
        return started(BookReCommendationActivity.class);
    }

    @Test
    public void turningPastTheLastPageOpensTheEndPageWithTheBookAndItsRecommendations() throws Exception {
        // the user's own book, which the server does not know
        String id = "own-" + format;
        onShelf(id, "长安十二时");
        openFromShelf("长安十二时");

        Intent next = turnPastTheEnd();
        // The end page receives the book itself under "data", even though the server does not know
        // it.
        assertEquals(id, ((Book) next.getSerializableExtra("data")).getBookID());
        BookReCommendationActivity end = Robolectric.buildActivity(BookReCommendationActivity.class, next).setup().get();
        GridView grid = end.findViewById(R.id.act_bk_rd_grid);
        // The recommendations arrive asynchronously, so the test waits up to 40 rounds of 50 ms
        // for the grid to fill.
        for (int i = 0; i < 40 && (grid.getAdapter() == null || grid.getAdapter().getCount() == 0); i++) {
            idle(50);
        }
        // what everybody reads: every book the server has
        assertEquals(7, grid.getAdapter().getCount());
        assertEquals(View.VISIBLE, end.findViewById(R.id.act_bk_rd_every_body_look_layout).getVisibility());
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void aLongPressedParagraphGetsANoteThatIsHighlightedAgainAfterReopening() throws Exception {
        onShelf("notes-" + format, "城南");
        PageInfo page = openFromShelf("城南");
        // The first page of a freshly added book has no highlights.
        assertTrue(page.getHighXYPositions().isEmpty());

        // A 1000 ms press in the middle of the page is a long press, which opens a dialog;
        // confirming it starts the note screen.
        touch(pageView().getWidth() / 2f, 1000);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling runs the work the click posted, so the start is recorded before started checks
        // it.
        shadowOf(Looper.getMainLooper()).idle();
        Intent forNote = started(BookNoteAddActivity.class);
        BookNoteAddActivity note = Robolectric.buildActivity(BookNoteAddActivity.class, forNote).setup().get();
        String original = ((TextView) note.findViewById(R.id.act_book_add_note_original_tv)).getText().toString();
        // The note's original text must be one whole line of TEXT and longer than 20 characters,
        // so a full paragraph was picked rather than a fragment.
        assertTrue(original, original.length() > 20 && Arrays.asList(TEXT.split("\n")).contains(original));

        // an empty remark is refused
        note.findViewById(R.id.act_book_add_note_complete_tv).performClick();
        assertEquals("请输入备注!", ShadowToast.getTextOfLatestToast());
        assertFalse(note.isFinishing());

        ((EditText) note.findViewById(R.id.act_book_add_note_mark_tv)).setText("童年的味道");
        note.findViewById(R.id.act_book_add_note_complete_tv).performClick();
        assertTrue(note.isFinishing());
        // Results are not passed between hand-built activities, so the note screen's result is
        // handed to the reader by hand; the reader then lays out a new page with the highlight.
        shadowOf(reader.get()).receiveResult(forNote, shadowOf(note).getResultCode(), shadowOf(note).getResultIntent());
        page = waitForPage(page);
        assertFalse(page.getHighXYPositions().isEmpty());

        // Closing fully and reopening shows the note was stored, not only kept in memory.
        reader.pause().stop().destroy();
        page = openFromShelf("城南");
        assertFalse(page.getHighXYPositions().isEmpty());

        // a press between two lines of one paragraph offers the paragraph
        List<ContentItem> lines = new ArrayList<ContentItem>();
        // Only text items with text style 0 are kept; items of other styles are skipped.
        for (ContentItem item : page.getContents()) {
            if (item instanceof TextItem && ((TextItem) item).getTextStyle() == 0) {
                lines.add(item);
            }
        }
        int upper = 0;
        // Finds the first two neighbouring lines that share a showable index, meaning one
        // paragraph; a page without such a pair runs past the list and throws.
        while (lines.get(upper).getShowableIndex() != lines.get(upper + 1).getShowableIndex()) {
            upper++;
        }
        ShadowAlertDialog.reset();
        // The y lies halfway between the upper line's top plus page.getLineDesc() and the lower
        // line's top, which is the gap between the two lines.
        touch(pageView().getWidth() / 2f, (lines.get(upper).getTop() + page.getLineDesc() + lines.get(upper + 1).getTop()) / 2f, 1000);
        String paragraph = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
        assertTrue(paragraph, paragraph.contains(lines.get(upper + 1).getText().trim()));

        // a press under the last line of a short page (the book's last) offers nothing
        for (int i = 0; i < 10 && !BookReadingTest.body(page).endsWith("白花。"); i++) {
            touch(pageView().getWidth() - 10, 50);
            page = waitForPage(page);
        }
        ShadowAlertDialog.reset();
        // A long press 20 px above the view's bottom falls below the last page's text, so no
        // dialog may appear.
        touch(pageView().getWidth() / 2f, pageView().getHeight() - 20f, 1000);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void widerLineSpacingRepaginatesAndIsKeptAfterReopening() throws Exception {
        onShelf("style-" + format, "春夏");
        PageInfo page = openFromShelf("春夏");
        int before = BookReadingTest.body(page).length();

        // Menu item 1 is expected to show the style panel, as the next line checks.
        shadowOf(reader.get()).clickMenuItem(1);
        assertEquals(View.VISIBLE, reader.get().findViewById(R.id.act_book_reading_style).getVisibility());
        // Each of the five presses lays the page out again, and waitForPage needs a new page
        // object after each one.
        for (int i = 0; i < 5; i++) {
            reader.get().findViewById(R.id.act_book_reading_line_space_larger).performClick();
            page = waitForPage(page);
        }
        int wider = BookReadingTest.body(page).length();
        // Wider spacing fits fewer characters onto the first page.
        assertTrue(before + " -> " + wider, wider < before);

        // Half a second of idling lets pending work finish before the reader is destroyed.
        idle(500);
        reader.pause().stop().destroy();
        page = openFromShelf("春夏");
        // After reopening, the first page holds exactly as many characters as with the wider
        // spacing, so the setting was kept.
        assertEquals(wider, BookReadingTest.body(page).length());
    }

    @Test
    public void theTimeReadIsLoggedOnCloseAndSentToTheServer() throws Exception {
        onShelf("log-" + format, "春夏");
        PageInfo page = openFromShelf("春夏");
        // the page engine counts the (wall-clock) time between forward turns
        touch(pageView().getWidth() - 10, 50);
        // The page goes forward and back, then a real 61 s sleep comes before the next forward
        // turn, so that span is counted as at least 60 s.
        page = waitForPage(page);
        touch(10, 50);
        page = waitForPage(page);
        Thread.sleep(61000);
        touch(pageView().getWidth() - 10, 50);
        waitForPage(page);
        reader.pause().stop().destroy();
        idle(1000);
        // Closing the reader does not yet deliver any log to the server.
        assertEquals(0, server.getReadLogs().size());

        // the next opening's send finds no server (nothing listens on the port the requests go to)
        BookServer.stop();
        for (String scheme : new String[]{"http", "https"}) {
            // Both schemes' proxies point at port 9 on the loopback address, so the reader's send
            // fails.
            System.setProperty(scheme + ".proxyHost", "127.0.0.1");
            System.setProperty(scheme + ".proxyPort", "9");
        }
        // A failed send is expected to leave the item, with its readTime, in this file.
        File failed = new File(PathUtil.getDataDir() + "rl.rlg_s_fail");
        openFromShelf("春夏");
        // Waits up to 100 rounds of 50 ms for the file to hold the item.
        for (int i = 0; i < 100 && !(failed.isFile() && IOUtil.getFileForText(failed.getPath()).contains("readTime")); i++) {
            idle(50);
        }
        reader.pause().stop().destroy();

        // the time the reader opens with the server back, the item is sent, once
        server = BookServer.start();
        openFromShelf("春夏");
        // Waits up to 2 s for a first log, then one more second so that a second send would show
        // up in the count.
        for (int i = 0; i < 40 && server.getReadLogs().size() == 0; i++) {
            idle(50);
        }
        idle(1000);
        assertEquals(1, server.getReadLogs().size());
        JsonObject item = server.getReadLogs().get(0).getAsJsonObject().getAsJsonArray("readLogs").get(0).getAsJsonObject();
        // The logged time has to cover the 61 s sleep, so at least 60.
        assertTrue(item.toString(), item.get("readTime").getAsInt() >= 60);
    }

    @Test
    public void theChapterListShowsHowFarEachChapterIsRead() throws Exception {
        onShelf("progress-" + format, "春夏");
        openFromShelf("春夏");
        // A short tap in the middle of the page is expected to bring up the chapter list read
        // below.
        touch(pageView().getWidth() / 2f, 50);
        ListView chapters = reader.get().findViewById(R.id.act_book_reading_chapters);
        String first = ((AdapterItem<ChapterInfo, ?>) chapters.getAdapter().getItem(0)).getData().getChapterKey();
        // With the book only opened, the first chapter's progress must lie strictly between 0 and
        // 100.
        int firstPage = ChapterProgressQuery.getProgress(first);
        assertTrue("" + firstPage, firstPage > 0 && firstPage < 100);

        // Back closes the chapter list; turning through to the end must then mark the first
        // chapter as fully read, at 100.
        reader.get().onBackPressed();
        turnPastTheEnd();
        assertEquals(100, ChapterProgressQuery.getProgress(first));
    }
}
