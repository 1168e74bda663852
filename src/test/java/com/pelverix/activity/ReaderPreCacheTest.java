/*
 * Checks that opening an online book on Wi-Fi downloads chapters ahead, with the server's
 * chapterCacheByWifi config set to 3. The config is set and the network marked as connected Wi-Fi
 * before the app launches, because the app fetches its configs at its start. The book is then
 * saved to the shelf and tapped. The test finally waits for the third chapter's file to appear on
 * disk, which only the pre-cache writes.
 */
package com.pelverix.activity;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.GridView;

import com.core.sdk.core.BaseApplication;
import com.pelverix.AppDriver;
import com.pelverix.R;
import com.pelverix.model.Book;
import com.pelverix.service.SettingService;
import com.pelverix.util.PathUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.time.Duration;

import bookserver.BookServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The reader's chapter pre-cache, with its limit from the remote app configs the app fetches at its start (once a
 * process, so this test has a class of its own).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class ReaderPreCacheTest {

    @After
    public void stopServer() {
        BookServer.stop();
    }

    @Test
    public void anOnlineBookOpenedOnWifiFetchesTheChaptersPickedToCacheAhead() throws Exception {
        // The config must be on the server before launch, since the app fetches it only once per
        // process.
        BookServer.start().setAppConfig("chapterCacheByWifi", "3");
        AppDriver.markGuideSeenAndPreferenceChosen(1);
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Makes the active network a connected Wi-Fi one, the case the config's key names.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        AppDriver driver = new AppDriver();
        Activity main = driver.launchUntilMainScreen();
        Book book = new Book();
        book.setBookID("1004");
        book.setBookTitle("春日来信");
        // No file or URL is set; with the online format, chapters are fetched by the book id.
        book.setBookFormat("online");
        SettingService.sendBookSaveEvent(book, BaseApplication.getDefaultMessageSender());
        driver.runFor(Duration.ofSeconds(1));

        GridView grid = main.findViewById(R.id.fg_book_shelf_grid);
        // The newly saved book is expected in the shelf's first cell.
        assertEquals("春日来信", ((Book) grid.getAdapter().getItem(0)).getBookTitle());
        AppDriver.tapItem(grid, 0);
        // runFor returns the screen showing after 1 s of app time, which must be the reader.
        assertTrue(driver.runFor(Duration.ofSeconds(1)) instanceof BookReadingActivityNew);

        // the reader itself loads the chapter after the one shown; the third comes only from the pre-cache
        File third = new File(PathUtil.getChapterFilePath("1004", "100403"));
        // Polls up to 30 steps of 100 ms of app time for the chapter file.
        for (int i = 0; i < 30 && !third.exists(); i++) {
            driver.runFor(Duration.ofMillis(100));
        }
        assertTrue(third.exists());
    }
}
