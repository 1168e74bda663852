/*
 * Exercises the local-file and shelf tasks under Robolectric, using the app folders PathUtil gives
 * and DAOs from the RoboGuice injector. Each test writes the files it needs (plain text, an EPUB
 * zip built by hand, a JSON file describing a book) into those folders, runs one task through
 * TaskRunner with overrides that copy success, error and completion into the runner, and then
 * checks the runner together with the rows or files the task left. The sort tests also check which
 * Book objects and lists the task changes in place and which it leaves alone.
 */
package com.pelverix.task;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.core.sdk.utils.IOUtil;
import com.pelverix.TaskRunner;
import com.pelverix.core.ReadRecord;
import com.pelverix.db.BookDao;
import com.pelverix.db.ReadRecordDao;
import com.pelverix.model.Book;
import com.pelverix.model.BookGroup;
import com.pelverix.util.PathUtil;
import com.pelverix.util.UserUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import common.BookUrlUtil;
import roboguice.RoboGuice;

import static com.pelverix.TaskRunner.runTask;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The jobs on local book files and the shelf rows: scan, import, backup, migration, sorting. */
@RunWith(RobolectricTestRunner.class)
public class BookFilesTest {

    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Taken from the application's injector once per test instance; tests seed and read shelf rows
     * through it.
     */
    private final BookDao bookDao = RoboGuice.getInjector(app).getInstance(BookDao.class);

    /** The app's folder outlives a test (its path is fixed when PathUtil loads), so it is emptied after each. */
    @After
    public void clearAppFolder() {
        IOUtil.deleteFile(new File(PathUtil.getRootPath()));
    }

    /**
     * Creates missing parent folders first, since the previous test deleted the app folder; the
     * stream is closed in finally so the whole file is on disk before a task reads it.
     */
    private static File write(String path, byte[] data) throws Exception {
        File file = new File(path);
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        try {
            out.write(data);
        } finally {
            out.close();
        }
        return file;
    }

    /**
     * A fixed encoding, so the Chinese test text has the same bytes whatever the platform default
     * charset is.
     */
    private static byte[] utf8(String s) {
        return s.getBytes(Charset.forName("UTF-8"));
    }

    /** A minimal EPUB: the container pointing at a package file with the title and author. */
    private static File epub(String path, String title, String author) throws Exception {
        File file = new File(path);
        file.getParentFile().mkdirs();
        ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file));
        try {
            // This entry's full-path attribute has to match the name of the package entry written
            // next, or the title and author could not be found from it.
            zip.putNextEntry(new ZipEntry("META-INF/container.xml"));
            zip.write(utf8("<?xml version=\"1.0\"?><container version=\"1.0\""
                    + " xmlns=\"urn:oasis:names:tc:opendocument:xmlns:container\"><rootfiles>"
                    + "<rootfile full-path=\"OEBPS/content.opf\" media-type=\"application/oebps-package+xml\"/>"
                    + "</rootfiles></container>"));
            zip.putNextEntry(new ZipEntry("OEBPS/content.opf"));
            // Title and author are inserted without escaping, so callers must pass text with no
            // XML special characters.
            zip.write(utf8("<?xml version=\"1.0\"?><package xmlns=\"http://www.idpf.org/2007/opf\" version=\"2.0\">"
                    + "<metadata xmlns:dc=\"http://purl.org/dc/elements/1.1/\"><dc:title>" + title + "</dc:title>"
                    + "<dc:creator>" + author + "</dc:creator></metadata></package>"));
            // A content page; the EPUB import test looks for it after unpacking.
            zip.putNextEntry(new ZipEntry("OEBPS/ch1.html"));
            zip.write(utf8("<html><body>第一章</body></html>"));
        } finally {
            zip.close();
        }
        return file;
    }

    /**
     * Only id, title and the two times are set; the sort tests rely on downloadTime and
     * lastReadTime.
     */
    private static Book book(String id, String title, long downloadTime, long lastReadTime) {
        Book book = new Book();
        book.setBookID(id);
        book.setBookTitle(title);
        book.setDownloadTime(downloadTime);
        book.setLastReadTime(lastReadTime);
        return book;
    }

    /**
     * Takes List<?> because runner.result is untyped; each element is cast to Book.
     */
    private static List<String> ids(List<?> books) {
        List<String> ids = new ArrayList<String>();
        for (Object book : books) {
            ids.add(((Book) book).getBookID());
        }
        return ids;
    }

    // ---------------------------------------------------------------- LocalBookScanTask

    @Test
    public void scanAddsTheNewBookFilesOfTheBookFolderOnce() throws Exception {
        // The folder path is used with file names appended directly, so it already ends with a
        // separator.
        String dir = PathUtil.getBookDirectory();
        File txt = write(dir + "story.txt", utf8("从前有座山。"));
        File epub = epub(dir + "town.epub", "边城", "沈从文");
        write(dir + "described.txt", utf8("有描述的书"));
        // A .json file named after a book file describes that book; it names group 42, which the
        // test expects not to exist.
        write(dir + "described.txt.json", utf8("{\"bookID\":\"json-1\",\"bookTitle\":\"描述之书\",\"groupId\":42}"));
        // The leading dot makes this a hidden file, which the scan is expected to skip along with
        // the .doc file.
        write(dir + ".hidden.txt", utf8("hidden"));
        write(dir + "notes.doc", utf8("not a book"));
        write(dir + "known.txt", utf8("already on the shelf"));
        Book known = book("known-1", "Stored title", 5, 0);
        known.setBookURL(dir + "known.txt");
        // known.txt is already stored under its own id with its own title; the scan is expected to
        // leave that row as it is and not add a second one.
        bookDao.insertBook(known);

        final BookGroup shelf = new BookGroup();
        // An empty BookGroup with null and false for the other arguments; the result is compared
        // with all stored rows at the end.
        TaskRunner runner = runTask(r -> new LocalBookScanTask(app, shelf, null, false) {
            @Override
            protected void onSuccess(Object books) {
                r.succeeded(books);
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
        assertNull(runner.error);

        // the txt file: id from its lower-cased path, the file name as title
        Book story = bookDao.getBook(BookUrlUtil.generateBookId(txt.getAbsolutePath().toLowerCase()));
        // The title is the file name without its suffix, and the author falls back to a fixed
        // placeholder.
        assertEquals("story", story.getBookTitle());
        assertEquals("匿名", story.getBookAuthor());
        assertEquals("TXT", story.getBookFormat());
        // the epub: title and author from its metadata
        Book town = bookDao.getBook(BookUrlUtil.generateBookId(epub.getAbsolutePath().toLowerCase()));
        assertEquals("边城", town.getBookTitle());
        assertEquals("沈从文", town.getBookAuthor());
        assertEquals("EPUB", town.getBookFormat());
        // the described file: the book from its JSON, put back into the shelf as group 42 does not exist
        Book described = bookDao.getBook("json-1");
        assertEquals("描述之书", described.getBookTitle());
        assertEquals(0, described.getGroupId());
        // the known file is skipped; hidden files and other suffixes are not books
        assertEquals("Stored title", bookDao.getBook("known-1").getBookTitle());
        List<Book> all = bookDao.getAllBooks();
        // Four rows: story, town, described and known; the hidden file and the .doc file added
        // none.
        assertEquals(4, all.size());
        // the result is the shelf group's books
        assertEquals(new HashSet<String>(ids(all)), new HashSet<String>(ids((List<?>) runner.result)));
        // The scan time the task records equals the newest book time in the table.
        assertEquals(bookDao.getLatestBookTime(), LocalBookScanTask.getScanTime());
    }

    // ---------------------------------------------------------------- BookImportTask

    private TaskRunner importBook(final Book book) throws Exception {
        return runTask(r -> new BookImportTask(app, book) {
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
    public void importingATextBookRewritesAGbkFileAsUtf8() throws Exception {
        String text = "第一章 春天来了。";
        // Written in GB18030, a superset of GBK; the book URL is only the file name, so the task
        // has to find it in the book folder.
        File file = write(PathUtil.getBookDirectory() + "gbk.txt", text.getBytes("GB18030"));
        Book book = book("gbk-1", "gbk", 1, 0);
        book.setBookFormat("TXT");
        book.setBookURL("gbk.txt");

        TaskRunner runner = importBook(book);
        assertNull(runner.error);
        assertEquals(Boolean.TRUE, runner.result);
        // The same file now reads back as the original text, so it was rewritten in place and not
        // copied elsewhere.
        assertEquals(text, IOUtil.getFileForText(file.getAbsolutePath()));
    }

    @Test
    public void importingAnEpubUnpacksItIntoTheBooksFolder() throws Exception {
        File file = epub(PathUtil.getBookDirectory() + "unpack.epub", "书", "人");
        Book book = book("epub-1", "unpack", 1, 0);
        book.setBookFormat("EPUB");
        // Unlike the text case, the EPUB's URL is an absolute path.
        book.setBookURL(file.getAbsolutePath());

        TaskRunner runner = importBook(book);
        assertNull(runner.error);
        // Both a content page and the container file are expected under the book's target folder
        // from PathUtil.
        assertTrue(new File(PathUtil.getTargetDir(book), "OEBPS/ch1.html").isFile());
        assertTrue(new File(PathUtil.getTargetDir(book), "META-INF/container.xml").isFile());
    }

    @Test
    public void importingAMissingFileFails() throws Exception {
        Book book = book("gone-1", "gone", 1, 0);
        book.setBookFormat("TXT");
        book.setBookURL("gone.txt");

        TaskRunner runner = importBook(book);
        assertNull(runner.result);
        // Only part of the message is checked: it has to contain the phrase for a file that does
        // not exist.
        assertTrue(runner.error.getMessage().contains("不存在"));
    }

    // ---------------------------------------------------------------- BookImportTask2

    @Test
    public void batchImportPutsTheBooksOnTheShelfAndRestoresAMissingFileFromTheBackup() throws Exception {
        // here.txt exists in the book folder; lost.txt does not, but a copy sits at that book's
        // backup path.
        write(PathUtil.getBookDirectory() + "here.txt", utf8("present"));
        Book here = book("here-1", "here", 0, 0);
        here.setBookURL("here.txt");
        // here starts in primary category "0"; both books are expected to end in "1".
        here.setPrimaryCategory("0");
        Book lost = book("lost-1", "lost", 0, 0);
        lost.setBookURL("lost.txt");
        write(PathUtil.getBackupBookPath(lost), utf8("kept in the backup"));

        final List<Book> books = Arrays.asList(here, lost);
        // A one-element array so the lambda can hand the task back out; its result map is read
        // after the run.
        final BookImportTask2[] task = new BookImportTask2[1];
        TaskRunner runner = runTask(r -> task[0] = new BookImportTask2(app, books) {
            @Override
            protected void onSuccess(Object count) {
                r.succeeded(count);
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
        assertNull(runner.error);
        // The expected 2 is boxed to an Integer, so this passes only if the count is an Integer
        // equal to 2.
        assertEquals(2, runner.result);
        // The result map holds strings, "true" for each book imported.
        assertEquals("true", task[0].getResultMap().get("here-1"));
        assertEquals("true", task[0].getResultMap().get("lost-1"));
        // The missing file was copied from the backup into the book path.
        assertEquals("kept in the backup", IOUtil.getFileForText(PathUtil.getBookPath(lost)));
        for (String id : new String[]{"here-1", "lost-1"}) {
            Book stored = bookDao.getBook(id);
            assertEquals("1", stored.getPrimaryCategory());
            assertTrue(stored.getDownloadTime() > 0);
        }
    }

    @Test
    public void batchImportOfNoBooksFails() throws Exception {
        TaskRunner runner = runTask(r -> new BookImportTask2(app, new ArrayList<Book>()) {
            @Override
            protected void onSuccess(Object count) {
                r.succeeded(count);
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
        // An empty list is expected to end in an error with no result.
        assertNull(runner.result);
        assertNotNull(runner.error);
    }

    // ---------------------------------------------------------------- DatabaseBackupTask

    @Test
    public void backupZipsTheDataFolderWithACopyOfTheDatabase() throws Exception {
        // A row written before the backup; it is looked for in the database copy afterwards.
        bookDao.insertBook(book("backed-1", "备份之书", 1, 0));

        TaskRunner runner = runTask(r -> new DatabaseBackupTask(app) {
            @Override
            protected void onSuccess(Object path) {
                r.succeeded(path);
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
        assertNull(runner.error);
        // The result is the zip's path as a string, compared with the absolute form of the backup
        // zip path.
        assertEquals(new File(PathUtil.getBackupZipPath()).getAbsolutePath(), runner.result);
        ZipFile zip = new ZipFile((String) runner.result);
        try {
            assertNotNull(zip.getEntry("ireader.db.bak"));
        } finally {
            zip.close();
        }
        // the copy holds the rows written before the backup
        SQLiteDatabase copy = SQLiteDatabase.openDatabase(PathUtil.DB_BACKUP_PATH, null, SQLiteDatabase.OPEN_READONLY);
        try {
            // Raw SQL on the copy, because the DAO reads the live database and would not show what
            // the copy holds.
            Cursor c = copy.rawQuery("SELECT book_title FROM book WHERE book_id=?", new String[]{"backed-1"});
            assertTrue(c.moveToFirst());
            assertEquals("备份之书", c.getString(0));
            c.close();
        } finally {
            copy.close();
        }
    }

    // ---------------------------------------------------------------- LegacyBookMigrateTask

    private TaskRunner migrate(final int groupId) throws Exception {
        return runTask(r -> new LegacyBookMigrateTask(app, groupId) {
            @Override
            protected void onSuccess(Boolean done) {
                r.succeeded(done);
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
    public void migrationRelinksOldLocalBooksAndGroupsEveryBookOnce() throws Exception {
        Book local = book("old-local", "旧书", 1, 0);
        local.setBookFormat("TXT");
        // The stored URL points to an old location; the file named by oldBookFileName plus .txt in
        // the old book folder is expected to become the new URL.
        local.setBookURL("/sdcard/old/abc.txt");
        local.setOldBookFileName("oldfile-0001");
        File oldFile = write(PathUtil.getOldBookDir() + "oldfile-0001.txt", utf8("old text"));
        Book online = book("1003", "星河长歌", 1, 0);
        // Lower-case "online" is expected to come back as "ONLINE" after migration.
        online.setBookFormat("online");
        bookDao.insertBook(local);
        bookDao.insertBook(online);

        // Group 3 is expected to be given to every book the migration moves.
        TaskRunner runner = migrate(3);
        assertNull(runner.error);
        assertEquals(Boolean.TRUE, runner.result);
        Book movedLocal = bookDao.getBook("old-local");
        assertEquals(oldFile.getAbsolutePath(), movedLocal.getBookURL());
        assertEquals(3, movedLocal.getGroupId());
        Book movedOnline = bookDao.getBook("1003");
        assertEquals("ONLINE", movedOnline.getBookFormat());
        assertEquals(3, movedOnline.getGroupId());
        // The done flag is kept per app type.
        assertTrue(UserUtil.isBooksMigrated(PathUtil.getAppType()));

        // done once: a later run leaves the books alone
        runner = migrate(8);
        assertEquals(Boolean.TRUE, runner.result);
        assertEquals(3, bookDao.getBook("old-local").getGroupId());
    }

    @Test
    public void migrationWithNoBooksIsTriedAgainLater() throws Exception {
        TaskRunner runner = migrate(3);
        assertNull(runner.error);
        // FALSE with no books, and the flag stays unset, so the migration is tried again on a
        // later run.
        assertEquals(Boolean.FALSE, runner.result);
        assertFalse(UserUtil.isBooksMigrated(PathUtil.getAppType()));
    }

    // ---------------------------------------------------------------- BookSortTask

    private TaskRunner sort(final List<Book> books, final int sortType) throws Exception {
        // The last argument is null in every sort test.
        return runTask(r -> new BookSortTask(app, books, sortType, null) {
            @Override
            protected void onSuccess(Object sorted) {
                r.succeeded(sorted);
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
    public void sortByAddTimePutsTheNewestFirstWithoutReorderingTheCallersList() throws Exception {
        // Download times are 100, 300 and 200; Arrays.asList gives a list backed by the array, in
        // the caller's order.
        List<Book> shelf = Arrays.asList(book("a", "A", 100, 5), book("b", "B", 300, 5), book("c", "C", 200, 5));

        // Type 3 orders by downloadTime, newest first: 300 (b), 200 (c), 100 (a).
        TaskRunner runner = sort(shelf, 3);
        assertNull(runner.error);
        assertEquals(Arrays.asList("b", "c", "a"), ids((List<?>) runner.result));
        // The caller's list keeps its order, so the task sorts its own copy.
        assertEquals(Arrays.asList("a", "b", "c"), ids(shelf));
    }

    @Test
    public void sortByTitleFollowsPinyin() throws Exception {
        // pinyin: chang, cheng, chun, shan, xing, yu (code point order would differ)
        List<Book> shelf = Arrays.asList(book("1", "雨巷旧梦", 1, 5), book("2", "城南旧事", 1, 5),
                book("3", "星河长歌", 1, 5), book("4", "长安十二时", 1, 5), book("5", "山海图志", 1, 5),
                book("6", "春日来信", 1, 5));

        // Type 1 orders the titles by the pinyin of their first syllable, as the comment above
        // lists.
        TaskRunner runner = sort(shelf, 1);
        assertEquals(Arrays.asList("4", "2", "6", "5", "3", "1"), ids((List<?>) runner.result));
    }

    @Test
    public void sortByReadTimeUsesStoredReadRecordsAndPutsTheCurrentBookFirst() throws Exception {
        // A stored read record for "recorded"; its date string is expected to become that book's
        // read time.
        ReadRecord record = ReadRecord.create("recorded");
        record.setDateString("2020-01-02 03:04:05");
        RoboGuice.getInjector(app).getInstance(ReadRecordDao.class).save(record);
        // the book being read (what the shelf marks as current)
        app.getSharedPreferences("user_util", Context.MODE_PRIVATE).edit()
                .putString("last_read_book_id", "current").commit();
        Book unread = book("unread", "U", 1, 0);
        Book recorded = book("recorded", "R", 1, 0);
        Book current = book("current", "C", 1, 1000);
        Book recent = book("recent", "N", 1, System.currentTimeMillis());

        // Type 4 orders by read time, but the current book comes first despite its small time of
        // 1000, then recent (now), recorded (2020), and unread last.
        TaskRunner runner = sort(Arrays.asList(unread, recorded, current, recent), 4);
        assertNull(runner.error);
        assertEquals(Arrays.asList("current", "recent", "recorded", "unread"), ids((List<?>) runner.result));
        // Parsed with the same pattern, so the time is compared to the millisecond.
        long recordTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).parse("2020-01-02 03:04:05").getTime();
        // The sort wrote the record's time into the caller's Book object, so the caller's books
        // are changed in place even though the list is not reordered.
        assertEquals(recordTime, recorded.getLastReadTime());
        // unread's time of 0 is expected to be replaced by a positive value earlier than the
        // record time, so it still sorts last.
        assertTrue(unread.getLastReadTime() > 0 && unread.getLastReadTime() < recordTime);
    }
}
