package com.pelverix.activity;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.pelverix.AppDriver;
import com.pelverix.R;
import com.pelverix.model.BookClub;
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

/** The book club from the main screen: its posts listed on the club screen, a book's comments and their replies. */
@RunWith(RobolectricTestRunner.class)
public class BookClubTest {

    private final AppDriver driver = new AppDriver();

    @Before
    public void startAtTheMainScreen() throws Exception {
        BookServer.start();
        UserUtil.setGuideFlag(1);
        UserUtil.setPerfId(1);
        UserUtil.setPerfIdSet(true, "test");
        driver.launch();
        assertEquals(MainActivity.class, driver.runUntil(MainActivity.class, Duration.ofSeconds(10)).getClass());
    }

    @After
    public void stopServer() {
        BookServer.stop();
    }

    /** Lets time pass until the screen in front shows the text, for at most 10 s; returns the texts shown. */
    private List<String> runUntilShown(String text) throws Exception {
        for (int i = 0; i < 50 && !driver.visibleTexts().contains(text); i++) {
            driver.runFor(Duration.ofMillis(200));
        }
        return driver.visibleTexts();
    }

    /** The list of the club tab that is shown. */
    private ListView shownList() {
        ViewGroup content = driver.current().findViewById(R.id.act_book_club_special_content);
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i).getVisibility() == View.VISIBLE) {
                return content.getChildAt(i).findViewById(R.id.act_book_club_list_view);
            }
        }
        return null;
    }

    @Test
    public void aLandingOpensTheClubWithItsPostsNewestFirst() throws Exception {
        MsgLandModel model = new MsgLandModel();
        model.setLandType(3);
        LandUtil.dispatch(driver.current(), model);
        assertEquals(BookClubSpecialActivity.class,
                driver.runUntil(BookClubSpecialActivity.class, Duration.ofSeconds(5)).getClass());

        List<String> texts = runUntilShown("最近书荒，有什么好看的科幻？");
        int newer = texts.indexOf("求推荐几本温暖的散文集");
        assertTrue(texts.toString(), newer >= 0 && newer < texts.indexOf("最近书荒，有什么好看的科幻？"));
        assertTrue(texts.contains("林小书  3 回复  5 赞"));
    }

    @Test
    public void aBooksCommentOpensWithItsReplies() throws Exception {
        driver.current().startActivity(BookClubSpecialActivity.createIntent(driver.current(),
                new BookClub("1001", "", "城南旧事", "", 1), false));
        driver.runUntil(BookClubSpecialActivity.class, Duration.ofSeconds(5));
        assertTrue(runUntilShown("“ 小时候的味道。 ”").contains("“ 小时候的味道。 ”"));

        ListView list = shownList();
        int first = list.getHeaderViewsCount();
        list.performItemClick(list.getChildAt(first), first, first);
        Activity detail = driver.runUntil(DiscussDetailActivity.class, Duration.ofSeconds(5));
        assertEquals(DiscussDetailActivity.class, detail.getClass());
        List<String> texts = runUntilShown("微信书友");
        assertTrue(texts.toString(), texts.contains("回复@林小书：同感！"));
    }
}
