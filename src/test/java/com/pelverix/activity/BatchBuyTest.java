/*
 * Drives the batch-buy panel of the chapter-buying screen against a local book server. It sets the
 * user's gold and login, stores a reading position in book 1003, builds the screen on that book
 * and polls until the panel shows. The test then taps the first option and checks the screen's
 * result, its toast, which chapter files reached the device and how much gold is left. runFor
 * gives worker threads real time and then advances the main looper by the same span, so every wait
 * is a bounded poll.
 */
package com.pelverix.activity;

import com.pelverix.AppDriver;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.pelverix.R;
import com.pelverix.account.AccountCache;
import com.pelverix.base.SupperActivity;
import com.pelverix.core.ReadRecord;
import com.pelverix.db.ReadRecordDao;
import com.pelverix.util.PathUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import api.BookService;
import api.UserApi;
import bookserver.BookServer;
import roboguice.RoboGuice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The batch-buy screen of an online book: its choices, and buying the next chapters from the reading position. */
@RunWith(RobolectricTestRunner.class)
public class BatchBuyTest {

    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Stops the server and resets the account cache after each test, so the next test starts
     * without either.
     */
    @After
    public void stopServer() {
        BookServer.stop();
        AccountCache.reset();
    }

    @Test
    public void theChoiceOfTheNextChaptersGetsThemFromTheReadingPosition() throws Exception {
        BookServer server = BookServer.start();
        server.setBalance("10002", 100);
        AppDriver.logInOnTheDevice("10002", "secret", 100);
        // Both chapter files are removed first, so the file checks below only see what this
        // purchase downloads.
        new File(PathUtil.getChapterFilePath("1003", "100301")).delete();
        new File(PathUtil.getChapterFilePath("1003", "100302")).delete();
        // read up to the second chapter (of five, the last three paid: 10 + 10 + 12 gold)
        ReadRecord record = ReadRecord.create("1003");
        // Index 1 is the second chapter, counted from zero.
        record.setChapterIndex(1);
        RoboGuice.getInjector(app).getInstance(ReadRecordDao.class).save(record);

        Intent intent = new Intent(app, R2cActivity.class);
        SupperActivity.putExtraData(intent, new BookService().getBooksById("1003").get(0));
        Activity screen = Robolectric.buildActivity(R2cActivity.class, intent).setup().get();
        View panel = screen.findViewById(R.id.act_signle_buy_batch_buy_layout);
        // Polls up to 100 times 50 ms, about five seconds, for the panel. The extra step after the
        // loop lets the options list lay out its rows.
        for (int i = 0; i < 100 && panel.getVisibility() != View.VISIBLE; i++) {
            runFor(50);
        }
        runFor(50);
        ListView options = screen.findViewById(R.id.layout_batch_buy_options_list);
        List<String> texts = new ArrayList<String>();
        // Only row views the list has laid out are read, which here are all four options.
        for (int i = 0; i < options.getChildCount(); i++) {
            texts.add(((TextView) options.getChildAt(i).findViewById(R.id.item_batch_buy_tv)).getText().toString());
        }
        assertEquals(Arrays.asList("后10章", "后40章", "后100章", "全本购买"), texts);

        AppDriver.tapItem(options, 0);
        // The screen finishes once the purchase succeeds. The latest toast is the failure message,
        // so a failed purchase shows what the app reported.
        for (int i = 0; i < 100 && !screen.isFinishing(); i++) {
            runFor(50);
        }
        assertTrue(String.valueOf(ShadowToast.getTextOfLatestToast()), screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // from the second chapter on: the paid ones of them are charged, the first chapter is left
        assertEquals("购买成功", ShadowToast.getTextOfLatestToast());
        assertTrue(new File(PathUtil.getChapterFilePath("1003", "100305")).length() > 0);
        assertFalse(new File(PathUtil.getChapterFilePath("1003", "100301")).exists());
        // Worked: 100 gold less 10 + 10 + 12 for the three paid chapters leaves 68.
        assertEquals(68f, new UserApi().getBalance().getAndroidGoldNum(), 0f);
    }

    /**
     * The sleep gives background threads real time. idleFor then runs the main-looper tasks due
     * within the same span.
     */
    private static void runFor(long millis) throws InterruptedException {
        Thread.sleep(millis);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
