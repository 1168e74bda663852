package com.pelverix.activity;

import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.core.sdk.ui.adapter.AdapterItem;
import com.pelverix.AppDriver;
import com.pelverix.R;
import com.pelverix.model.Book;
import com.pelverix.model.BookPostReplyItem;
import com.pelverix.model.DiscussResult;
import com.pelverix.util.LandUtil;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

import api.BackgroundWarmer;
import api.UserApi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The book club and the reviews from the app's start: posts and their replies, a book's comment rows, a chapter's
 * discussions, replying and praising, a commenter's home page, 书评书荐.
 */
@RunWith(RobolectricTestRunner.class)
public class BookClubTest {

    private final Context app = RuntimeEnvironment.getApplication();

    private final AppDriver driver = new AppDriver();

    @Rule
    public final AppDriver.StandInServer standInServer = AppDriver.standInServerResettingAccounts();

    @Before
    public void startAtTheMainScreen() throws Exception {
        AppDriver.logInOnTheDevice("10002", "secret2", 0);
        AppDriver.markGuideSeenAndPreferenceChosen(1);
        // a fresh start: the app fetches the server's app configs once a process
        Field fetched = BackgroundWarmer.class.getDeclaredField("configsFetched");
        // setAccessible lets the reflective write go through whatever the field's access. The null
        // target works because the field is static. Writing false makes the next launch fetch the
        // configs again.
        fetched.setAccessible(true);
        fetched.set(null, false);
        // The launch comes after the reset, so this start is the one that fetches the configs.
        driver.launchUntilMainScreen();
    }

    /** The list of the club tab that is shown. */
    private static ListView shownList(Activity club) {
        // The container holds one child per tab page. The first visible child's list is returned,
        // and null comes back when no child is visible.
        ViewGroup content = club.findViewById(R.id.act_book_club_special_content);
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i).getVisibility() == View.VISIBLE) {
                return content.getChildAt(i).findViewById(R.id.act_book_club_list_view);
            }
        }
        return null;
    }

    private static void tapRow(ListView list, int row) {
        // tapItem takes a list position, which counts header views. Adding them makes row 0 the
        // first data row; with one header, row 0 is position 1.
        int position = list.getHeaderViewsCount() + row;
        AppDriver.tapItem(list, position);
    }

    private void reply(Activity detail, String text) throws Exception {
        ((EditText) detail.findViewById(R.id.discuss_detail_reply_edit)).setText(text);
        // Whatever was typed is sent, blank text included, so the screen's empty-reply check can
        // be reached.
        detail.findViewById(R.id.discuss_detail_reply_send).performClick();
    }

    private static List<String> texts(View view) {
        List<String> out = new java.util.ArrayList<String>();
        // Walks depth first in child order, so texts come out in tree order. EditText and Button
        // are TextViews too, so their texts are included.
        if (view instanceof android.widget.TextView) {
            out.add(((android.widget.TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }

    /** Lands as a pushed message of the given type would (param1, param2), and waits for the screen. */
    private Activity land(int type, Class<? extends Activity> screen, String... params) throws Exception {
        // params must be empty or hold at least two values. When values are given, the first two
        // become param1 and param2 and the count passed is params.length. For example, land(22,
        // ..., "1", "d1") passes count 2, "1" and "d1".
        boolean given = params.length > 0;
        LandUtil.dispatch(driver.current(), AppDriver.landingModel(type, params.length, given ? params[0] : null, given ? params[1] : null));
        return driver.runUntil(screen, Duration.ofSeconds(5));
    }

    /** The club of 城南旧事 from 去书评广场 of its end page (the page the reader opens after a book's last page). */
    private Activity openBooksClub() throws Exception {
        Book book = new Book();
        book.setBookID("1001");
        book.setBookTitle("城南旧事");
        driver.current().startActivity(BookReCommendationActivity.createIntent(driver.current(), book));
        // The club opened by the recommendation screen's 去书评广场 button is the screen returned.
        driver.runUntil(BookReCommendationActivity.class, Duration.ofSeconds(5)).findViewById(R.id.act_bk_rd_go_book_review).performClick();
        return driver.runUntil(BookClubSpecialActivity.class, Duration.ofSeconds(5));
    }

    @Test
    public void theClubListsItsPostsAndAPostOpensWithItsRepliesAndAReplyChangesItsRowsCounter() throws Exception {
        // Landing type 3 with no params is expected to open the club screen.
        Activity club = land(3, BookClubSpecialActivity.class);
        List<String> posts = driver.runUntilShownOrFail("林小书  3 回复  5 赞");
        int newer = posts.indexOf("求推荐几本温暖的散文集");
        // The essay post must be listed and come before the sci-fi one. The check newer >= 0
        // matters because a missing post gives -1, which is below any index.
        assertTrue(posts.toString(), newer >= 0 && newer < posts.indexOf("最近书荒，有什么好看的科幻？"));

        tapRow(shownList(club), 0);
        Activity detail = driver.runUntil(DiscussDetailActivity.class, Duration.ofSeconds(5));
        List<String> texts = driver.runUntilShownOrFail("3 回复  5 赞");
        assertTrue(texts.toString(), texts.contains("回复@微信书友：谢谢，已加入书架。"));

        // Two spaces only, which the screen must refuse with a toast rather than send.
        reply(detail, "  ");
        // Polls up to 50 times 100 ms for the first toast of this test.
        for (int i = 0; i < 50 && ShadowToast.getTextOfLatestToast() == null; i++) {
            driver.runFor(Duration.ofMillis(100));
        }
        assertEquals("回复内容不能为空", ShadowToast.getTextOfLatestToast());

        reply(detail, "我也想看散文。");
        driver.runUntilShownOrFail("4 回复  5 赞");
        ListView replies = detail.findViewById(R.id.act_book_club_list_view);
        // The last data row sits just before the footer views. With 6 items and 1 footer that is
        // position 4, and its data must be the reply just sent.
        Object last = ((AdapterItem<?, ?>) replies.getItemAtPosition(replies.getCount() - replies.getFooterViewsCount() - 1)).getData();
        assertEquals("我也想看散文。", ((BookPostReplyItem) last).getIntro());
        // Closing the detail returns to the club. The 300 ms let the club's row show the new reply
        // count.
        detail.finish();
        driver.runFor(Duration.ofMillis(300));
        assertTrue(texts(shownList(club)).contains("林小书  4 回复  5 赞"));
    }

    @Test
    public void aBooksCommentRowShowsTheCommenterAndCountsAndItsPraiseReachesTheRow() throws Exception {
        Activity club = openBooksClub();
        List<String> texts = driver.runUntilShownOrFail("“ 小时候的味道。 ”");
        // The comment row must show the commenter, both counters and the book's title.
        assertTrue(texts.toString(), texts.contains("林小书") && texts.contains("点赞 5") && texts.contains("评论 1")
                && texts.contains("城南旧事"));

        tapRow(shownList(club), 0);
        Activity detail = driver.runUntil(DiscussDetailActivity.class, Duration.ofSeconds(5));
        texts = driver.runUntilShownOrFail("1 回复  5 赞");
        assertTrue(texts.toString(), texts.contains("回复@林小书：同感！"));
        // Praise raises the counter from 5 to 6 in the detail. The club's row is then checked for
        // 点赞 6 while the detail is still open.
        detail.findViewById(R.id.discuss_detail_praise).performClick();
        driver.runUntilShownOrFail("1 回复  6 赞");
        driver.runFor(Duration.ofMillis(300));
        assertTrue(texts(shownList(club)).contains("点赞 6"));
    }

    @Test
    public void aChapterReviewLandingListsTheChaptersDiscussionsTakesANewOneAndItsPraise() throws Exception {
        // Type 22 with "1" and "d1" is expected to open a chapter's discussions, starting with the
        // single seeded discussion.
        Activity review = land(22, DiscussDetailActivity.class, "1", "d1");
        List<String> texts = driver.runUntilShownOrFail("本章讨论(1)");
        assertTrue(texts.toString(), texts.contains("1 回复  0 赞") && texts.contains("回复@林小书：伏笔埋得好。")
                && texts.contains("开篇不错。"));

        ((EditText) review.findViewById(R.id.discuss_detail_reply_edit)).setText("第三章更好看。");
        // The discussion send button, not the reply one, posts a new discussion and takes 本章讨论
        // from 1 to 2.
        review.findViewById(R.id.discuss_detail_discuss_send).performClick();
        driver.runUntilShownOrFail("本章讨论(2)");
        ListView list = review.findViewById(R.id.act_book_club_list_view);
        int row = 0;
        // Skips header and other rows up to the first row holding a DiscussResult. The assertion
        // below shows the new discussion is listed there.
        while (!(((AdapterItem<?, ?>) list.getItemAtPosition(row)).getData() instanceof DiscussResult)) {
            row++;
        }
        DiscussResult newest = (DiscussResult) ((AdapterItem<?, ?>) list.getItemAtPosition(row)).getData();
        assertEquals("第三章更好看。", newest.getContent());
        AppDriver.tapItem(list, row);
        // runFor returns the activity that is current after 300 ms, which must be a new screen for
        // the tapped discussion.
        Activity discussion = driver.runFor(Duration.ofMillis(300));
        assertTrue(discussion != review);
        driver.runUntilShownOrFail("0 回复  0 赞");
        discussion.findViewById(R.id.discuss_detail_praise).performClick();
        driver.runUntilShownOrFail("0 回复  1 赞");
        // On the server, the first discussion returned for chapter 100301, page 1 of size 20, must
        // now have one praise.
        assertEquals(1, new UserApi().getChapterDiscuss("100301", 1, 20).getDiscusses().get(0).getPraiseCount());
    }

    @Test
    public void aChapterWithMoreDiscussionsThanAPageShowsThemAllAfterScrollingAlsoAfterAPost() throws Exception {
        // These 21 plus the one seeded make 22, two more than the 20 rows shown on the first load.
        for (int i = 0; i < 21; i++) {
            new UserApi().createDiscuss("100301", "讨论" + i);
        }
        Activity review = land(22, DiscussDetailActivity.class, "1", "d1");
        ListView list = review.findViewById(R.id.act_book_club_list_view);
        driver.runUntilShownOrFail("本章讨论(22)");
        assertEquals(20, discussions(list));
        // Selecting the last position scrolls to the list's end, which is expected to load the
        // rest. The poll waits up to 50 times 200 ms for all 22.
        list.setSelection(list.getAdapter().getCount() - 1);
        for (int i = 0; i < 50 && discussions(list) < 22; i++) {
            driver.runFor(Duration.ofMillis(200));
        }
        assertEquals(22, discussions(list));

        // a discussion posted at the bottom reloads the first page, shown to its last row; a pull up there loads the
        // next page again
        ((EditText) review.findViewById(R.id.discuss_detail_reply_edit)).setText("讨论21");
        review.findViewById(R.id.discuss_detail_discuss_send).performClick();
        // The post reloads the first page, so the count falls back from 22 to 20. The extra 500 ms
        // let the scroll to the last row settle.
        for (int i = 0; i < 50 && discussions(list) != 20; i++) {
            driver.runFor(Duration.ofMillis(200));
        }
        driver.runFor(Duration.ofMillis(500));
        assertEquals(20, discussions(list));
        // getCount includes headers and footers, so a last visible position of count minus one
        // means the list is at its very end.
        assertEquals(list.getCount() - 1, list.getLastVisiblePosition());
        // The drag goes from 10 px above the bottom up to half the height, as down, move and up
        // events over 200 ms. This pull up must load the next page, taking 20 shown discussions to
        // 23.
        long now = SystemClock.uptimeMillis();
        float x = list.getWidth() / 2f;
        float y = list.getHeight() - 10;
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_MOVE, x, y / 2, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 200, MotionEvent.ACTION_UP, x, y / 2, 0));
        for (int i = 0; i < 50 && discussions(list) < 23; i++) {
            driver.runFor(Duration.ofMillis(200));
        }
        assertEquals(23, discussions(list));
    }

    @Test
    public void aBookReviewLandingShowsTheReviewsRepliesAndTakesAReplyAndPraise() throws Exception {
        // Type 22 with "0" and "r1" is expected to open a book review. One reply takes its count
        // from 0 to 1, and one praise does the same.
        Activity review = land(22, DiscussDetailActivity.class, "0", "r1");
        driver.runUntilShownOrFail("0 回复  0 赞");
        reply(review, "说得真好。");
        assertTrue(driver.runUntilShownOrFail("1 回复  0 赞").contains("回复@林小书：说得真好。"));
        review.findViewById(R.id.discuss_detail_praise).performClick();
        driver.runUntilShownOrFail("1 回复  1 赞");
    }

    /**
     * Counts rows whose adapter item wraps a DiscussResult, so headers, footers and other row
     * kinds are left out.
     */
    private static int discussions(ListView list) {
        int count = 0;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            count += item instanceof AdapterItem && ((AdapterItem<?, ?>) item).getData() instanceof DiscussResult ? 1 : 0;
        }
        return count;
    }

    @Test
    public void aCommentersAvatarOpensTheirHomePage() throws Exception {
        // the server's app configs switch the home pages on (openPersonHomePage)
        ListView list = shownList(openBooksClub());
        driver.runUntilShownOrFail("“ 小时候的味道。 ”");
        // Child views are numbered from the first row on screen, which at the list's top is
        // position 0. Skipping the headers reaches the first comment row's avatar.
        list.getChildAt(list.getHeaderViewsCount()).findViewById(R.id.layout_comment_banner_icon_id).performClick();
        assertEquals(PersonHomePageActivityNew.class,
                driver.runUntil(PersonHomePageActivityNew.class, Duration.ofSeconds(5)).getClass());
        // The home page must name the commenter with one review and show that review.
        assertTrue(driver.runUntilShownOrFail("林小书  1 条书评").contains("“ 小时候的味道。 ”"));
    }

    @Test
    public void theReviewsLandingListsReviewsAndPagesOn() throws Exception {
        // Type 25 with no params is expected to open the list of reviews.
        Activity screen = land(25, BookCommentBoutiqueActivity.class);
        ListView list = screen.findViewById(R.id.act_book_club_list_view);
        List<String> texts = driver.runUntilShownOrFail("推荐理由1：文字干净，读来温暖。");
        assertTrue(texts.toString(), texts.contains("《城南旧事》") && texts.contains("点赞 0") && texts.contains("评论 0"));
        // Only data rows are counted, that is the adapter count less headers and footers: 20 on
        // the first load, and 22 once the end is reached.
        assertEquals(20, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());

        list.setSelection(list.getAdapter().getCount() - 1);
        for (int i = 0; i < 50 && list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() < 22; i++) {
            driver.runFor(Duration.ofMillis(200));
        }
        assertEquals(22, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
    }
}
