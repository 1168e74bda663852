/*
 * Checks that a shelf EPUB with no local file is downloaded from the store and unpacked when the
 * app starts on wifi. The test starts the book server, marks the active network as connected wifi,
 * sets the guide flag, and inserts a book record for 1002 whose URL is a server path. It then
 * launches the app and polls until both the unpacked chapter file exists and the record's URL has
 * become the downloaded file's absolute path. The server is stopped after the test.
 */
package com.pelverix.service;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.pelverix.AppDriver;
import com.pelverix.db.BookDao;
import com.pelverix.model.Book;
import com.pelverix.util.PathUtil;
import com.pelverix.util.UserUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.time.Duration;

import bookserver.BookServer;
import roboguice.RoboGuice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** At start, on wifi, a shelf EPUB whose file is missing is fetched from the store and unpacked for the reader. */
@RunWith(RobolectricTestRunner.class)
public class EpubDownloadTest {

    @After
    public void stopServer() {
        // Runs after the test even when an assertion fails, so the server started inside it is
        // stopped.
        BookServer.stop();
    }

    @Test
    public void aMissingEpubIsDownloadedAndConvertedAtStart() throws Exception {
        BookServer.start();
        Context app = RuntimeEnvironment.getApplication();
        // A connected wifi network is the condition under which the start-up fetch happens.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true));
        UserUtil.setGuideFlag(1);
        Book stored = new Book();
        stored.setBookID("1002");
        stored.setBookTitle("山海图志");
        stored.setBookFormat("epub");
        // A server-relative path; after the download the record must instead hold the local file's
        // absolute path.
        stored.setBookURL("/book/1002.epub");
        BookDao bookDao = RoboGuice.getInjector(app).getInstance(BookDao.class);
        bookDao.insertBook(stored);

        AppDriver driver = new AppDriver();
        driver.launch();
        File file = new File(PathUtil.getBookDirectory(), "1002.epub");
        File chapter = new File(PathUtil.getTargetDir(stored), "OEBPS/c2.xhtml");
        // Polls every 100 ms, up to 100 times (about 10 s), until both the unpacked chapter and
        // the updated URL are in place.
        for (int i = 0; i < 100 && !(chapter.isFile() && file.getAbsolutePath().equals(bookDao.getBook("1002").getBookURL())); i++) {
            driver.runFor(Duration.ofMillis(100));
        }
        assertTrue(file.length() > 0);
        assertTrue(new String(java.nio.file.Files.readAllBytes(chapter.toPath()), "UTF-8").contains("西山经的正文"));
        assertEquals(file.getAbsolutePath(), bookDao.getBook("1002").getBookURL());
    }
}
