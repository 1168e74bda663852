/*
 * Tests the four tasks that bring server books onto the device: add by id, refresh a book's
 * details, fetch the chapter to open first, and cache the chapter list. BookServer starts before
 * each test. After each test it stops and the app folder is deleted, so files and shelf rows do
 * not carry over. Each task runs through TaskRunner.runTask, whose lambda receives the runner that
 * the task's callbacks write into. cacheChapterList writes a chapter list file for
 * DownloadOnLineFreeBookTask to read, and cacheChapters gathers ChapterCacheTask's Handler
 * messages into a list.
 */
package com.pelverix.task;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.core.sdk.utils.IOUtil;
import com.pelverix.TaskRunner;
import com.pelverix.db.BookDao;
import com.pelverix.exception.NotCanAutoDownloadException;
import com.pelverix.model.Book;
import com.pelverix.task.online.DownloadOnLineFreeBookTask;
import com.pelverix.util.PathUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import api.BookService;
import bookserver.BookServer;
import roboguice.RoboGuice;

import static com.pelverix.TaskRunner.runTask;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The jobs that bring server books onto the device: add to the shelf, refresh, first chapter, chapter cache. */
@RunWith(RobolectricTestRunner.class)
public class ServerBookTasksTest {

    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * The DAO through which the tests set up shelf rows and read back what the tasks stored.
     */
    private final BookDao bookDao = RoboGuice.getInjector(app).getInstance(BookDao.class);

    @Before
    public void startServer() throws Exception {
        BookServer.start();
    }

    /** The app's folder outlives a test (its path is fixed when PathUtil loads), so it is emptied after each. */
    @After
    public void stopServer() {
        BookServer.stop();
        IOUtil.deleteFile(new File(PathUtil.getRootPath()));
    }

    /**
     * Sets only the id, title and primary category. Every other field keeps the Book default,
     * which the load test relies on when it checks what was kept.
     */
    private static Book book(String id, String title, String primaryCategory) {
        Book book = new Book();
        book.setBookID(id);
        book.setBookTitle(title);
        book.setPrimaryCategory(primaryCategory);
        return book;
    }

    // ---------------------------------------------------------------- AddBookByIdTask

    private TaskRunner addById(final String bookId) throws Exception {
        // runTask builds the task with the lambda, giving it the runner r, and returns that runner
        // once the task has run.
        return runTask(r -> new AddBookByIdTask(app, bookId) {
            @Override
            protected void onSuccess(Object message) {
                r.succeeded(message);
            }

            @Override
            protected void onException(Exception e) {
                r.error = e;
            }

            @Override
            protected void onFinally() {
                r.finished = true;
            }
        });
    }

    @Test
    public void addByIdPutsTheServersBookOnTheShelf() throws Exception {
        TaskRunner runner = addById("1001");
        assertNull(runner.error);
        // The task reports success as a message built from the server's title, not as an error.
        // The stored row takes its title, author and category from the server and gets a download
        // time.
        assertEquals("城南旧事添加成功", runner.result);
        Book stored = bookDao.getBook("1001");
        assertEquals("城南旧事", stored.getBookTitle());
        assertEquals("林海音", stored.getBookAuthor());
        assertEquals("1", stored.getPrimaryCategory());
        assertTrue(stored.getDownloadTime() > 0);
    }

    @Test
    public void addByIdDoesNotAddAStoredBookAgain() throws Exception {
        // A row with the same id already exists. The task must return its failure message and
        // leave the local title and category as they were.
        bookDao.insertBook(book("1001", "本地的书", "0"));

        TaskRunner runner = addById("1001");
        assertEquals("城南旧事添加失败", runner.result);
        Book stored = bookDao.getBook("1001");
        assertEquals("本地的书", stored.getBookTitle());
        assertEquals("0", stored.getPrimaryCategory());
    }

    @Test
    public void addByIdOfABookTheServerDoesNotHaveAddsNothing() throws Exception {
        // An unknown id ends with a message result, not an error, and nothing is added to the
        // shelf.
        TaskRunner runner = addById("9999");
        assertEquals("书籍信息获取失败", runner.result);
        assertTrue(bookDao.getAllBooks().isEmpty());
    }

    // ---------------------------------------------------------------- BookLoadTask

    private TaskRunner load(final String bookId) throws Exception {
        return runTask(r -> new BookLoadTask(app, bookId) {
            @Override
            protected void onSuccess(Book book) {
                r.succeeded(book);
            }

            @Override
            protected void onException(Exception e) {
                r.error = e;
            }

            @Override
            protected void onFinally() {
                r.finished = true;
            }
        });
    }

    @Test
    public void loadRefreshesAStoredBookFromTheServerAndKeepsItsLocalState() throws Exception {
        // These fields are set on the device only. The refresh must keep every one of them while
        // taking the title and author from the server.
        Book local = book("1003", "旧标题", "1");
        local.setGroupId(5);
        local.setLastReadTime(777);
        local.setLastReadingChapter("100302");
        local.setLastUpdateChapterOrder(2);
        local.setBookKey2("key2");
        local.setVip(true);
        local.setBookTag("本地标签");
        bookDao.insertBook(local);

        TaskRunner runner = load("1003");
        assertNull(runner.error);
        Book stored = bookDao.getBook("1003");
        // from the server
        assertEquals("星河长歌", stored.getBookTitle());
        assertEquals("云中客", stored.getBookAuthor());
        // kept from the device
        assertEquals(5, stored.getGroupId());
        assertEquals(777, stored.getLastReadTime());
        assertEquals("100302", stored.getLastReadingChapter());
        assertEquals(2, stored.getLastUpdateChapterOrder());
        assertEquals("key2", stored.getBookKey2());
        assertEquals("1", stored.getPrimaryCategory());
        assertEquals("本地标签", stored.getBookTag());
        // Download status was never set on the local book, yet it reads 1 after the refresh.
        assertEquals(1, stored.getDownloadStatus());
        assertEquals("星河长歌", ((Book) runner.result).getBookTitle());
    }

    @Test
    public void loadOfABookTheServerDoesNotHaveGivesNullAndStoresNothing() throws Exception {
        // For an unknown id the task succeeds with a null book and stores no row.
        TaskRunner runner = load("9999");
        assertNull(runner.error);
        assertNull(runner.result);
        assertTrue(bookDao.getAllBooks().isEmpty());
    }

    // ---------------------------------------------------------------- DownloadOnLineFreeBookTask

    /**
     * The chapter list as the device keeps it (as the server lists it: the first chapter free, the others at
     * coinFromSecond), with the chapter to open first marked type 2.
     */
    private static void cacheChapterList(String bookId, String firstChapterId, int chapters, int coinFromSecond) {
        // Ids are bookId + "0" + index, so book 1004 with 3 chapters gives 100401, 100402 and
        // 100403. An index of 10 or more would give a longer id. Chapter 1 costs 0 and later
        // chapters cost coinFromSecond. Only the chapter equal to firstChapterId gets type 2.
        StringBuilder json = new StringBuilder("[");
        for (int i = 1; i <= chapters; i++) {
            String id = bookId + "0" + i;
            json.append(i > 1 ? "," : "").append("{\"id\":\"").append(id).append("\",\"name\":\"第").append(i)
                    .append("章\",\"coin\":").append(i == 1 ? 0 : coinFromSecond).append(",\"type\":")
                    .append(id.equals(firstChapterId) ? 2 : 0).append(",\"order\":").append(i)
                    .append(",\"bookId\":\"").append(bookId).append("\"}");
        }
        // The file goes where DownloadOnLineFreeBookTask.loadChapterList reads, so the task works
        // from this list.
        IOUtil.saveFileForText(PathUtil.getChapterListFilePath(bookId), json.append("]").toString());
    }

    private TaskRunner download(final Book book) throws Exception {
        return runTask(r -> new DownloadOnLineFreeBookTask(app, book, "", "") {
            @Override
            protected void onSuccess(Object ok) {
                r.succeeded(ok);
            }

            @Override
            protected void onException(Exception e) {
                r.error = e;
            }

            @Override
            protected void onFinally() {
                r.finished = true;
            }
        });
    }

    @Test
    public void freeChapterIsDownloadedToItsFileAndTheBookIsKeptOffTheShelf() throws Exception {
        Book book = new BookService().getBooksById("1004").get(0);
        // All chapters are free and 100402 is marked. Only 100402 is written. Book 1004 is stored
        // with category "0", status 1, and last update chapter order 3, matching the three
        // chapters.
        cacheChapterList("1004", "100402", 3, 0);

        TaskRunner runner = download(book);
        assertNull(runner.error);
        assertEquals(Boolean.TRUE, runner.result);
        String chapter = IOUtil.getFileForText(PathUtil.getChapterFilePath("1004", "100402"));
        assertTrue(chapter.length() >= 20);
        assertFalse(new File(PathUtil.getChapterFilePath("1004", "100401")).exists());
        Book stored = bookDao.getBook("1004");
        assertEquals("春日来信", stored.getBookTitle());
        assertEquals("0", stored.getPrimaryCategory());
        assertEquals(1, stored.getDownloadStatus());
        assertEquals(3, stored.getLastUpdateChapterOrder());
    }

    @Test
    public void downloadLeavesAStoredBookAsItIs() throws Exception {
        Book book = new BookService().getBooksById("1004").get(0);
        // The book is already on the shelf with category "1". The chapter is still downloaded, but
        // the stored row must not be replaced.
        bookDao.insertBook(book("1004", "书架上的书", "1"));
        cacheChapterList("1004", "100401", 3, 0);

        TaskRunner runner = download(book);
        assertEquals(Boolean.TRUE, runner.result);
        assertTrue(IOUtil.getFileForText(PathUtil.getChapterFilePath("1004", "100401")).length() >= 20);
        Book stored = bookDao.getBook("1004");
        assertEquals("书架上的书", stored.getBookTitle());
        assertEquals("1", stored.getPrimaryCategory());
    }

    @Test
    public void aBookWithNoChapterOfTypeTwoGetsItsFirstChapter() throws Exception {
        Book book = new BookService().getBooksById("1004").get(0);
        // An empty firstChapterId matches no id, so every chapter has type 0 and the task falls
        // back to 100401.
        cacheChapterList("1004", "", 3, 0);

        TaskRunner runner = download(book);
        assertNull(runner.error);
        assertTrue(IOUtil.getFileForText(PathUtil.getChapterFilePath("1004", "100401")).length() >= 20);
    }

    @Test
    public void aPaidChapterOfABookNotDownloadedIsNotFetched() throws Exception {
        Book book = new BookService().getBooksById("1006").get(0);
        // The marked chapter 100602 costs 10 and was never bought. The task refuses with a state
        // code in its message, and writes no file and no row.
        cacheChapterList("1006", "100602", 4, 10);

        TaskRunner runner = download(book);
        assertNull(runner.result);
        assertTrue(runner.error instanceof NotCanAutoDownloadException);
        assertTrue(runner.error.getMessage().endsWith("state=" + DownloadOnLineFreeBookTask.STATE_NOT_DOWNLOADED));
        assertFalse(new File(PathUtil.getChapterFilePath("1006", "100602")).exists());
        assertNull(bookDao.getBook("1006"));
    }

    // ---------------------------------------------------------------- ChapterCacheTask

    private TaskRunner cacheChapters(final Book book, final List<int[]> messages) throws Exception {
        // Records the what and arg1 of each message. Messages reach the list only when the main
        // looper processes them.
        final Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                messages.add(new int[]{msg.what, msg.arg1});
            }
        };
        // The Boolean result tells whether the book counts as on the shelf.
        return runTask(r -> new ChapterCacheTask(app, book, handler) {
            @Override
            protected void onSuccess(Boolean onShelf) {
                r.succeeded(onShelf);
            }

            @Override
            protected void onException(Exception e) {
                r.error = e;
            }

            @Override
            protected void onFinally() {
                r.finished = true;
            }
        });
    }

    @Test
    public void chapterCacheReportsAShelfBookAndKeepsItsChapterList() throws Exception {
        Book book = new BookService().getBooksById("1004").get(0);
        // A shelf book with category "1" gives TRUE and exactly one message, with what 123456 and
        // arg1 1.
        bookDao.insertBook(book("1004", "春日来信", "1"));
        List<int[]> messages = new ArrayList<int[]>();

        TaskRunner runner = cacheChapters(book, messages);
        assertNull(runner.error);
        assertEquals(Boolean.TRUE, runner.result);
        assertEquals(1, messages.size());
        assertEquals(123456, messages.get(0)[0]);
        assertEquals(1, messages.get(0)[1]);
        // the server's chapter list is kept on the device for the reader
        assertTrue(new File(PathUtil.getChapterListFilePath("1004")).length() > 10);
        // Stopping the server first proves the three chapters are read back from the saved file,
        // not fetched again.
        BookServer.stop();
        assertEquals(3, DownloadOnLineFreeBookTask.loadChapterList("1004").size());
    }

    @Test
    public void chapterCacheReportsABookKeptOffTheShelf() throws Exception {
        Book book = new BookService().getBooksById("1004").get(0);
        // A category of "0" followed by CR LF still counts as off the shelf: the result is FALSE
        // and the message's arg1 is 0.
        bookDao.insertBook(book("1004", "春日来信", "0\r\n"));
        List<int[]> messages = new ArrayList<int[]>();

        TaskRunner runner = cacheChapters(book, messages);
        assertEquals(Boolean.FALSE, runner.result);
        assertEquals(0, messages.get(0)[1]);
    }
}
