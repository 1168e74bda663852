/*
 * Starts SettingService under Robolectric before each test and reads the rows its static save
 * calls produce through DAOs taken from the RoboGuice injector. The saves are not done inside the
 * calls: their rows appear only after the main looper is idled, so every check of saved data comes
 * after that idle. The last test destroys the service, builds a second one from the intent the
 * destroy left behind, and checks the static scheduler both instances share.
 */
package com.pelverix.service;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.core.sdk.core.BaseApplication;
import com.pelverix.core.ReadRecord;
import com.pelverix.db.BookDao;
import com.pelverix.db.ReadRecordDao;
import com.pelverix.model.Book;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import roboguice.RoboGuice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** SettingService's save events, sent over the app's event bus to the running service. */
@RunWith(RobolectricTestRunner.class)
public class SettingServiceTest {

    private final Context app = RuntimeEnvironment.getApplication();

    private BookDao bookDao;

    private ServiceController<SettingService> service;

    @Before
    public void startService() {
        // create() runs onCreate, so the service exists before any event is sent; the controller
        // is kept so a test can destroy this instance later.
        service = Robolectric.buildService(SettingService.class).create();
        bookDao = RoboGuice.getInjector(app).getInstance(BookDao.class);
    }

    /**
     * Builds an unsaved Book with only id, title and group set; the title comes from the id, e.g.
     * "s1" gives "Title s1".
     */
    private static Book book(String id, int groupId) {
        Book book = new Book();
        book.setBookID(id);
        book.setBookTitle("Title " + id);
        book.setGroupId(groupId);
        return book;
    }

    @Test
    public void aSavedBookKeepsTheGroupItIsStoredIn() {
        // s1 is stored in group 3 before its event arrives carrying group 0; the test expects the
        // stored 3 to win, while the new s2 keeps the 5 it was sent with.
        bookDao.saveBook(book("s1", 3));
        SettingService.sendBookSaveEvent(book("s1", 0), BaseApplication.getDefaultMessageSender());
        SettingService.sendBookSaveEvent(book("s2", 5), BaseApplication.getDefaultMessageSender());
        // s2 is still absent here, which shows the event is handled later on the main thread and
        // not inside sendBookSaveEvent.
        assertNull(bookDao.getBook("s2"));
        // Runs the queued main-thread work; both saves happen during this call.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, bookDao.getBook("s1").getGroupId());
        assertEquals(5, bookDao.getBook("s2").getGroupId());
    }

    @Test
    public void readingProgressIsStoredAsAPercentOfTheChapters() {
        // Chapter 5 of 20 is expected to become 25 percent (5 / 20 × 100); chapter 30 of 20 would
        // be 150, but the test expects 100, so the percent is capped.
        SettingService.saveReadProgress("s1", 5, 20);
        SettingService.saveReadProgress("s3", 30, 20);
        shadowOf(Looper.getMainLooper()).idle();
        // Read only after idling, because the records are written by the queued work.
        ReadRecordDao records = RoboGuice.getInjector(app).getInstance(ReadRecordDao.class);
        ReadRecord record = records.findByBookId("s1");
        assertEquals(5, record.getChapterIndex());
        assertEquals(25.0f, record.getReadPercent(), 0.001f);
        assertEquals(100.0f, records.findByBookId("s3").getReadPercent(), 0.001f);
    }

    @Test
    public void theServiceStartedAgainAfterItsDestroyKeepsItsDeviceUploadScheduled() {
        service.destroy();
        // The destroy is expected to request a new start; the intent it used is read back from the
        // shadow application and used to build a second instance.
        Intent again = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        Robolectric.buildService(SettingService.class, again).create();
        // scheduler is static, so both instances share it; the test expects it to be running after
        // the restart, not left shut down by the first instance's destroy.
        assertFalse(SettingService.scheduler.isShutdown());
    }
}
