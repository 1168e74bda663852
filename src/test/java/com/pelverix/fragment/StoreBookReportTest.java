package com.pelverix.fragment;

import android.app.Activity;
import android.widget.ListView;

import com.pelverix.AppDriver;
import com.pelverix.R;
import com.pelverix.activity.BookDetailsActivity;
import com.pelverix.activity.MainActivity;
import com.pelverix.model.Book;
import com.pelverix.model.User;
import com.pelverix.util.UserUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import bookserver.BookServer;

import static org.junit.Assert.assertEquals;

/** A book opened from the store tab reports the store's page view of it. */
@RunWith(RobolectricTestRunner.class)
public class StoreBookReportTest {

    private final AppDriver driver = new AppDriver();

    private BookServer server;

    @Before
    public void startServer() throws Exception {
        server = BookServer.start();
    }

    @After
    public void stopServer() {
        BookServer.stop();
    }

    @Test
    public void aBookOpenedFromTheStoreReportsItsPageView() throws Exception {
        UserUtil.setGuideFlag(1);
        UserUtil.setPerfId(1);
        UserUtil.setPerfIdSet(true, "test");
        User user = new User();
        user.setUserID("10002");
        user.setIsLogin("true");
        UserUtil.saveUser(user);
        driver.launch();
        Activity main = driver.runUntil(MainActivity.class, Duration.ofSeconds(10));
        main.findViewById(R.id.act_main_tab_hot).performClick();
        ListView list = null;
        for (int i = 0; i < 50 && (list == null || list.getAdapter() == null || list.getAdapter().isEmpty()); i++) {
            driver.runFor(Duration.ofMillis(100));
            list = main.findViewById(R.id.fg_hot_lv);
        }
        int row = 0;
        while (!(list.getAdapter().getItem(row) instanceof Book)) {
            row++;
        }
        String bookId = ((Book) list.getAdapter().getItem(row)).getBookID();
        list.performItemClick(null, row, row);

        assertEquals(BookDetailsActivity.class, driver.runUntil(BookDetailsActivity.class, Duration.ofSeconds(5)).getClass());
        for (int i = 0; i < 50 && !server.stored("tagPageViews").contains(bookId); i++) {
            driver.runFor(Duration.ofMillis(100));
        }
        assertEquals("{\"" + bookId + "\":1}", server.stored("tagPageViews"));
    }
}
