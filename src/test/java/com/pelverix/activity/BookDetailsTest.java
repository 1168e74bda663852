package com.pelverix.activity;

import android.app.Activity;
import android.widget.ListView;

import com.pelverix.AppDriver;
import com.pelverix.R;
import com.pelverix.db.BookDao;
import com.pelverix.model.BookTag;
import com.pelverix.util.LandUtil;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.List;

import api.BookService;
import roboguice.RoboGuice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** A book's details opened by a landing (its book, related books and comments, shelf and read), and a tag's list. */
@RunWith(RobolectricTestRunner.class)
public class BookDetailsTest {

    private final AppDriver driver = new AppDriver();

    @Rule
    public final ExternalResource standInServer = AppDriver.standInServer();

    @Before
    public void startAtTheMainScreen() throws Exception {
        AppDriver.markGuideSeenAndPreferenceChosen(1);
        // Each test starts with the main screen as the current activity, and the landings below
        // are dispatched from it.
        assertEquals(MainActivity.class, driver.launchUntilMainScreen().getClass());
    }

    private BookDao bookDao() {
        return RoboGuice.getInjector(driver.current()).getInstance(BookDao.class);
    }

    @Test
    public void aLandingOpensTheBookWithRelatedBooksAndCommentsAndItGoesOnTheShelf() throws Exception {
        // Type 7 with one param, book id 1001, is expected to open that book's details.
        LandUtil.dispatch(driver.current(), AppDriver.landingModel(7, 1, "1001", ""));
        Activity details = driver.runUntil(BookDetailsActivity.class, Duration.ofSeconds(5));
        assertEquals(BookDetailsActivity.class, details.getClass());

        List<String> texts = driver.runUntilShown("小时候的味道。");
        assertTrue(texts.toString(), texts.contains("城南旧事") && texts.contains("林海音")
                && texts.contains("老北京城南的童年往事。"));
        // everybody is watching: the book of the same category first
        int related = texts.indexOf("大家都在看");
        // The text right after the 大家都在看 heading is the first related book, 星河长歌 here.
        assertEquals(texts.toString(), "星河长歌", texts.get(related + 1));
        // Before the shelf tap, the book is not in the local store.
        assertNull(bookDao().getBook("1001"));

        details.findViewById(R.id.act_book_details_add_shelf).performClick();
        assertTrue(driver.runUntilShown("已在书架").contains("已在书架"));
        assertEquals("城南旧事", bookDao().getBook("1001").getBookTitle());
        // Shelving stores the book's title and a primary category of "1".
        assertEquals("1", bookDao().getBook("1001").getPrimaryCategory());
    }

    @Test
    public void readingABookOffTheShelfStoresItOffTheShelf() throws Exception {
        // Opened by intent with id, title and a source argument, not by a landing.
        driver.current().startActivity(BookDetailsActivity.createIntent(driver.current(), "1004", "春日来信", "test"));
        Activity details = driver.runUntil(BookDetailsActivity.class, Duration.ofSeconds(5));
        driver.runUntilShown("晚晴");

        details.findViewById(R.id.act_book_details_read).performClick();
        assertEquals(BookReadingActivityNew.class,
                driver.runUntil(BookReadingActivityNew.class, Duration.ofSeconds(5)).getClass());
        // Reading alone also stores the book, here with primary category "0", while the shelving
        // test above stores "1".
        assertEquals("0", bookDao().getBook("1004").getPrimaryCategory());
    }

    @Test
    public void aTagListShowsTheBooksWithTheTagAndOpensOne() throws Exception {
        String tagId = null;
        // Finds the id of book 1003's 连载 tag. If several match, the last one wins; if none match,
        // tagId stays null.
        for (BookTag tag : RoboGuice.getInjector(driver.current()).getInstance(BookService.class).getBookTags("1003")) {
            if ("连载".equals(tag.getTagName())) {
                tagId = tag.getTagID();
            }
        }
        // Type 14 with two params, the tag id and its name, is expected to open the tag's book
        // list.
        LandUtil.dispatch(driver.current(), AppDriver.landingModel(14, 2, tagId, "连载"));
        Activity list = driver.runUntil(BookListActivity.class, Duration.ofSeconds(5));
        assertEquals(BookListActivity.class, list.getClass());

        List<String> texts = driver.runUntilShown("春日来信");
        assertTrue(texts.toString(), texts.contains("星河长歌") && texts.contains("云中客"));
        // 城南旧事 lacks the tag, so it must be absent from the list.
        assertFalse(texts.contains("城南旧事"));

        ListView listView = list.findViewById(R.id.act_book_list_view);
        AppDriver.tapItem(listView, 0);
        assertEquals(BookDetailsActivity.class, driver.runUntil(BookDetailsActivity.class, Duration.ofSeconds(5)).getClass());
        // Either the tag text or the intro shows that the tapped book's details are up. The second
        // check runs only if the first is false.
        assertTrue(driver.runUntilShown("云中客").contains("星际连载") || driver.visibleTexts().contains("连载中的星际长篇。"));
    }
}
