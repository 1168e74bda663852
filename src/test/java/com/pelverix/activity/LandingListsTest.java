/*
 * Checks the book-list screens reached without searching. These come from landings dispatched
 * through LandUtil with a type and up to two parameters, from category cells on the store tab, and
 * from HostSdkScope's hot-type bridge. Each test starts on MainActivity with preference 2,
 * dispatches or taps, and waits with opened until the current activity changes. It then asserts
 * the screen class and the titles shown, and taps a row to check that the details show the
 * expected author. opened notices only a change of the current activity, so each step it follows
 * must start a new screen.
 */
package com.pelverix.activity;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelverix.AppDriver;
import com.pelverix.R;
import com.pelverix.common.HostSdkScope;
import com.pelverix.model.Book;
import com.pelverix.model.BookTag;
import com.pelverix.util.LandUtil;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import api.BookService;
import roboguice.RoboGuice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The book lists that landings, the store's category cells and the web bridge open: each lists what the
 * stand-in holds for its input, a tap on a book opens its details, and an input with nothing says so.
 */
@RunWith(RobolectricTestRunner.class)
public class LandingListsTest {

    private final AppDriver driver = new AppDriver();

    @Rule
    public final ExternalResource standInServer = AppDriver.standInServer();

    @Before
    public void startAtTheMainScreen() throws Exception {
        // Preference 2 gives the reader a channel other than the "1" asked for by the hot landing
        // test, whose assertions rely on the two differing.
        AppDriver.markGuideSeenAndPreferenceChosen(2);
        assertEquals(MainActivity.class, driver.launchUntilMainScreen().getClass());
    }

    /** Dispatches a landing and waits for the new screen it opens. */
    private Activity land(int type, int paramCount, String param1, String param2) throws Exception {
        Activity from = driver.current();
        // Each landing this class dispatches is asserted to return 1 from dispatch before the test
        // waits for its screen.
        assertEquals(1, LandUtil.dispatch(from, AppDriver.landingModel(type, paramCount, param1, param2)));
        return opened(from);
    }

    private Activity opened(Activity from) throws Exception {
        // Polls for at most 25 × 200 ms = 5 s of run time. It returns the current screen even when
        // nothing changed, and callers catch that with their class assertion.
        for (int i = 0; i < 25 && driver.current() == from; i++) {
            driver.runFor(Duration.ofMillis(200));
        }
        return driver.current();
    }

    /** Taps a row of the list: the book details open and show the author. */
    private void tapOpensDetailsOf(ListView list, int position, String author) throws Exception {
        Activity from = driver.current();
        // getChildAt counts only laid-out rows, so the position is offset by the first visible
        // one. Row 0 at the top is child 0.
        list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, 0);
        assertEquals(BookDetailsActivity.class, opened(from).getClass());
        assertTrue(driver.runUntilShown(author).contains(author));
    }

    private void tapFirstRowOpensDetailsOf(Activity screen, String author) throws Exception {
        tapOpensDetailsOf((ListView) screen.findViewById(R.id.act_book_list_view), 0, author);
    }

    @Test
    public void aCategoryLandingListsItsBooksAndAnEmptyCategorySaysSo() throws Exception {
        // Type 16 takes a category id and its name. The unknown id "99" below lands on the same
        // screen with the empty-list message.
        Activity screen = land(16, 2, "11", "都市");
        assertEquals(ClassifyDetailsActivity.class, screen.getClass());
        List<String> texts = driver.runUntilShown("星河长歌");
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("都市", "城南旧事", "星河长歌")));
        assertFalse(texts.contains("山海图志") || texts.contains("暂无书籍"));
        tapFirstRowOpensDetailsOf(screen, "林海音");

        assertEquals(ClassifyDetailsActivity.class, land(16, 2, "99", "空分类").getClass());
        assertTrue(driver.runUntilShown("暂无书籍").contains("暂无书籍"));
    }

    /** A screen tall enough for every card of the seed. */
    @Test
    @Config(qualifiers = "w360dp-h3000dp")
    public void aVipCategoryCellOfTheStoreListsItsVipBooks() throws Exception {
        driver.current().findViewById(R.id.act_main_tab_hot).performClick();
        driver.runUntilShown("VIP分类");
        // Located by block title in the view tree rather than by position, so the test does not
        // depend on the order of the store's blocks.
        GridView vipCells = findCells(driver.current().getWindow().getDecorView(), "VIP分类");
        Activity main = driver.current();
        AppDriver.tapItem(vipCells, 0); // 都市
        Activity screen = opened(main);
        assertEquals(NewBookListActivity.class, screen.getClass());
        List<String> texts = driver.runUntilShown("星河长歌");
        assertTrue(texts.toString(), texts.contains("都市"));
        assertFalse(texts.toString(), texts.contains("城南旧事"));
        tapFirstRowOpensDetailsOf(screen, "云中客");

        // Finishing the list and running 200 ms makes the main screen current again before the
        // second cell is tapped.
        screen.finish();
        driver.runFor(Duration.ofMillis(200));
        vipCells.performItemClick(vipCells.getChildAt(1), 1, 0); // 言情: no VIP books
        assertEquals(NewBookListActivity.class, opened(driver.current()).getClass());
        assertTrue(driver.runUntilShown("暂无书籍").contains("暂无书籍"));
    }

    /** The grid of the category block titled so. */
    private static GridView findCells(View view, String blockTitle) {
        // findViewById returns the first match in the whole subtree, so a title that does not
        // match leads to the children. There a lower block can still match, and its grid is then
        // taken from that same subtree.
        TextView title = view.findViewById(R.id.item_fg_blc_title);
        if (title != null && blockTitle.equals(title.getText().toString())) {
            return view.findViewById(R.id.item_fg_blc_gridView);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                GridView found = findCells(((ViewGroup) view).getChildAt(i), blockTitle);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void theVipZoneListsTheVipBooks() throws Exception {
        Activity screen = land(17, 0, null, null);
        assertEquals(VIPZoneActivity.class, screen.getClass());
        List<String> texts = driver.runUntilShown("星河长歌");
        assertTrue(texts.toString(), texts.contains("VIP专区") && texts.contains("星河长歌"));
        assertFalse(texts.contains("城南旧事"));
        tapFirstRowOpensDetailsOf(screen, "云中客");
    }

    @Test
    @Config(qualifiers = "w360dp-h3000dp")
    public void aHotLandingShowsTheStorePageOfThatPreference() throws Exception {
        // Type 10 with "1" asks for channel 1's store page, while the reader's own preference is
        // 2.
        Activity screen = land(10, 1, "1", null);
        assertEquals(HotActivity.class, screen.getClass());
        List<String> texts = driver.runUntilShown("男频分类");
        // the cards of the 男频 channel, not those of the reader's own (女频: its VIP category block)
        assertTrue(texts.toString(), texts.contains("男频") && texts.contains("主编推荐"));
        assertFalse(texts.contains("VIP分类"));

        ListView list = screen.findViewById(R.id.fg_hot_lv);
        int bookRow = 0;
        // Card rows are skipped until the adapter yields a Book. The author to expect is read from
        // that Book rather than written into the test.
        while (!(list.getAdapter().getItem(bookRow) instanceof Book)) {
            bookRow++;
        }
        String author = ((Book) list.getAdapter().getItem(bookRow)).getBookAuthor();
        tapOpensDetailsOf(list, bookRow, author);
    }

    @Test
    public void aRecommendLandingListsTheGivenBooks() throws Exception {
        // The second parameter is a JSON array of ids. 1005 comes first, so the first row's
        // details show its author. The unknown id 9999 below gives the empty message.
        Activity screen = land(6, 2, "编辑推荐", "[\"1005\",\"1002\"]");
        assertEquals(RecommendBookListActivity.class, screen.getClass());
        List<String> texts = driver.runUntilShown("山海图志");
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("编辑推荐", "长安十二时", "山海图志")));
        assertFalse(texts.contains("城南旧事"));
        tapFirstRowOpensDetailsOf(screen, "秋水");

        assertEquals(RecommendBookListActivity.class, land(6, 2, "编辑推荐", "[\"9999\"]").getClass());
        assertTrue(driver.runUntilShown("暂无书籍").contains("暂无书籍"));
    }

    /** Types 5 (newest), 12 and 9 (a list by id), 13 (an ap id) and the bridge's hot type each list their books. */
    @Test
    public void listLandingsAndTheBridgesHotTypeListTheirBooks() throws Exception {
        land(5, 0, null, null);
        List<String> texts = driver.runUntilShown("雨巷旧梦");
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("最新上架", "春日来信", "星河长歌", "雨巷旧梦")));

        land(12, 1, "sr1", null);
        assertTrue(driver.runUntilShown("山海图志").contains("城南旧事"));
        land(9, 2, "sr1", "经典随笔");
        texts = driver.runUntilShown("山海图志");
        assertTrue(texts.toString(), texts.contains("经典随笔") && texts.contains("城南旧事"));

        land(13, 2, "s1", "免费专区");
        texts = driver.runUntilShown("春日来信");
        assertTrue(texts.toString(), texts.contains("免费专区") && texts.contains("城南旧事"));
        assertFalse(texts.contains("星河长歌"));

        // The tag id is looked up by name among book 1005's tags, so the bridge gets the id the
        // server uses. It stays null if no tag has that name.
        String tagId = null;
        for (BookTag tag : RoboGuice.getInjector(driver.current()).getInstance(BookService.class).getBookTags("1005")) {
            if ("完结".equals(tag.getTagName())) {
                tagId = tag.getTagID();
            }
        }
        Activity from = driver.current();
        // The bridge call takes a WebView, so a new one is built on the current activity.
        HostSdkScope.openBookListByHotType(new WebView(from), tagId, "完结");
        assertEquals(BookListActivity.class, opened(from).getClass());
        texts = driver.runUntilShown("雨巷旧梦");
        assertTrue(texts.toString(), texts.contains("长安十二时"));
        assertFalse(texts.contains("春日来信"));
    }
}
