/*
 * A Robolectric test of the shelf at start-up. It stores book 1003 in group 3 through the
 * RoboGuice-injected BookDao before the launch, so any shelf migration run at start would meet it.
 * It then marks the start flags, launches to the main screen and runs two more seconds. Last it
 * checks that the book's group is unchanged and that the migration flag for the app type is still
 * false.
 */
package com.pelverix.activity;

import android.content.Context;

import com.pelverix.AppDriver;
import com.pelverix.db.BookDao;
import com.pelverix.model.Book;
import com.pelverix.util.PathUtil;
import com.pelverix.util.UserUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import roboguice.RoboGuice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** A start of the installed version (not an upgrade from one before 5.11) leaves the shelf as the user made it. */
@RunWith(RobolectricTestRunner.class)
public class VersionStartTest {

    private final Context app = RuntimeEnvironment.getApplication();

    @Rule
    public final ExternalResource standInServer = AppDriver.standInServer();

    @Test
    public void aStartDoesNotMigrateTheShelfAgain() throws Exception {
        BookDao bookDao = RoboGuice.getInjector(app).getInstance(BookDao.class);
        Book book = new Book();
        book.setBookID("1003");
        book.setBookTitle("星河长歌");
        book.setBookFormat("online");
        book.setGroupId(3);
        bookDao.insertBook(book);
        AppDriver.markGuideSeenAndPreferenceChosen();

        AppDriver driver = new AppDriver();
        assertEquals(MainActivity.class, driver.launchUntilMainScreen().getClass());
        // Two extra seconds of looper time for work that starts once the main screen is shown.
        driver.runFor(Duration.ofSeconds(2));

        // Group 3 is kept and isBooksMigrated stays false: this start ran no migration.
        assertEquals(3, bookDao.getBook("1003").getGroupId());
        assertFalse(UserUtil.isBooksMigrated(PathUtil.getAppType()));
    }
}
