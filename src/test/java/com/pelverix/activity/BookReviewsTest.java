package com.pelverix.activity;

import android.app.Activity;
import android.widget.ListView;

import com.pelverix.AppDriver;
import com.pelverix.R;
import com.pelverix.model.MsgLandModel;
import com.pelverix.util.LandUtil;
import com.pelverix.util.UserUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.List;

import bookserver.BookServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** 书评书荐 from its landing: the selected reviews listed page by page. */
@RunWith(RobolectricTestRunner.class)
public class BookReviewsTest {

    private final AppDriver driver = new AppDriver();

    @Before
    public void startAtTheMainScreen() throws Exception {
        BookServer.start();
        UserUtil.setGuideFlag(1);
        UserUtil.setPerfId(1);
        UserUtil.setPerfIdSet(true, "test");
        driver.launch();
        driver.runUntil(MainActivity.class, Duration.ofSeconds(10));
    }

    @After
    public void stopServer() {
        BookServer.stop();
    }

    @Test
    public void theReviewsLandingListsReviewsAndPagesOn() throws Exception {
        MsgLandModel model = new MsgLandModel();
        model.setLandType(25);
        LandUtil.dispatch(driver.current(), model);
        Activity screen = driver.runUntil(BookCommentBoutiqueActivity.class, Duration.ofSeconds(5));
        ListView list = screen.findViewById(R.id.act_book_club_list_view);
        for (int i = 0; i < 50 && list.getAdapter().getCount() == 0; i++) {
            driver.runFor(Duration.ofMillis(200));
        }
        List<String> texts = driver.visibleTexts();
        assertTrue(texts.toString(), texts.contains("推荐理由1：文字干净，读来温暖。") && texts.contains("《城南旧事》")
                && texts.contains("点赞 0") && texts.contains("评论 0"));
        assertEquals(20, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());

        list.setSelection(list.getAdapter().getCount() - 1);
        for (int i = 0; i < 50 && list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() < 22; i++) {
            driver.runFor(Duration.ofMillis(200));
        }
        assertEquals(22, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
    }
}
