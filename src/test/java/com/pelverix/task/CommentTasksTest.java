/*
 * Robolectric tests that run CommentReplyTask and read the lists on BookClubSpecialActivity's
 * screen. loadReplies runs one task through a TaskRunner, and the task's callbacks store its
 * result, error and finished flag there for the test to check. clubListRows clicks a tab and finds
 * the visible list. It then runs the main looper until the list's adapter holds rows or 20 seconds
 * pass, and returns each row's data object. JUnit applies the AppDriver rule around every test
 * method.
 */
package com.pelverix.task;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.pelverix.AppDriver;
import com.pelverix.R;
import com.pelverix.TaskRunner;
import com.pelverix.activity.BookClubSpecialActivity;
import com.pelverix.exception.ServerException;
import com.pelverix.fragment.BaseItemAdapter;
import com.pelverix.model.BookClub;
import com.pelverix.model.BookCommentItem;
import com.pelverix.model.BookPostItem;
import com.pelverix.model.CommentReplyNew;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Comments: the replies to a comment and the book club's lists on their screen. */
@RunWith(RobolectricTestRunner.class)
public class CommentTasksTest {

    /**
     * Robolectric's application context, passed as the context to every task and launch intent
     * here.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * The rule's before and after steps wrap each test method, so each test runs inside whatever
     * AppDriver.standInServer sets up.
     */
    @Rule
    public final ExternalResource standInServer = AppDriver.standInServer();

    /**
     * The third constructor argument is passed as 1 in both tests. The tests read the runner's
     * fields right after this returns, so they rely on run having finished the task by then.
     */
    private TaskRunner loadReplies(String commentId) throws Exception {
        final TaskRunner runner = new TaskRunner();
        runner.run(new CommentReplyTask(app, commentId, 1) {
            @Override
            protected void onSuccess(CommentReplyNew t) {
                runner.succeeded(t);
            }

            @Override
            protected void onException(Exception e) {
                // The error is stored rather than rethrown so that a test can check its type and
                // message after the task ends.
                runner.error = e;
            }

            @Override
            protected void onFinally() {
                runner.finished = true;
            }
        });
        return runner;
    }

    @Test
    public void commentReplyTaskLoadsTheRepliesToAComment() throws Exception {
        TaskRunner runner = loadReplies("c1");
        assertNull(runner.error);
        assertTrue(runner.result instanceof CommentReplyNew);
    }

    @Test
    public void commentReplyTaskReportsTheServersRefusal() throws Exception {
        // An id the server does not know makes the task fail: the result stays null, and the
        // ServerException message carries the request name and the server's text.
        TaskRunner runner = loadReplies("no-such-comment");
        assertNull(runner.result);
        assertTrue(runner.error instanceof ServerException);
        assertEquals("GetCommentReplies: 评论不存在", runner.error.getMessage());
    }

    /** Shows the given tab of the book club screen and waits for the first page of its list. */
    private static List<Object> clubListRows(BookClubSpecialActivity activity, int tab) throws Exception {
        // Tab 0 picks the latest tab, and any other value picks the hot tab. Idling the main
        // looper runs the work the click posted, including the tab switch and the start of its
        // load.
        activity.findViewById(tab == 0 ? R.id.act_book_club_special_tab_latest : R.id.act_book_club_special_tab_hot)
                .performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup content = activity.findViewById(R.id.act_book_club_special_content);
        ListView list = null;
        // The loop keeps the list of the last visible child. If no child is visible, list stays
        // null and getAdapter below throws a NullPointerException.
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i).getVisibility() == View.VISIBLE) {
                list = content.getChildAt(i).findViewById(R.id.act_book_club_list_view);
            }
        }
        ListAdapter adapter = list.getAdapter();
        // ListView wraps its adapter in a HeaderViewListAdapter once headers or footers are added,
        // so the wrapper is unwrapped to reach the BaseItemAdapter holding the rows.
        BaseItemAdapter rows = (BaseItemAdapter) (adapter instanceof HeaderViewListAdapter
                ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter);
        // The loop polls every 5 ms and idles the looper so that results posted back to the main
        // thread are delivered. After 20 seconds it stops, and the rows present at that point are
        // returned, even if there are none.
        long end = System.currentTimeMillis() + 20000;
        while (rows.getCount() == 0 && System.currentTimeMillis() < end) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
        }
        List<Object> data = new ArrayList<>();
        for (int i = 0; i < rows.getCount(); i++) {
            data.add(rows.getListItem(i).getData());
        }
        return data;
    }

    @Test
    public void theClubsPostsAreListedInTheOrderOfTheTab() throws Exception {
        // The screen is opened by club name. Its hot tab yields BookPostItem rows, which are cast
        // below.
        BookClubSpecialActivity activity = Robolectric.buildActivity(BookClubSpecialActivity.class,
                BookClubSpecialActivity.getLaunchIntent(app, "书荒互助区")).setup().get();
        // tab 1 lists the most replied first (p2 has 8 replies, p1 3; p1 is the newer)
        List<Object> rows = clubListRows(activity, 1);
        List<String> ids = new ArrayList<>();
        for (Object row : rows) {
            ids.add(((BookPostItem) row).getPostId());
        }
        assertEquals(Arrays.asList("p2", "p1"), ids);
        assertEquals("最近书荒，有什么好看的科幻？", ((BookPostItem) rows.get(0)).getTitle());
    }

    @Test
    public void aBooksCommentsAreListedWithTheirReplyCount() throws Exception {
        // Here the screen is opened for a BookClub built around book 1001. On its tab 0 the rows
        // are BookCommentItem objects.
        BookClubSpecialActivity activity = Robolectric.buildActivity(BookClubSpecialActivity.class,
                BookClubSpecialActivity.createIntent(app, new BookClub("1001", "", "城南旧事", "", 1), false))
                .setup().get();
        List<Object> rows = clubListRows(activity, 0);
        assertEquals(1, rows.size());
        BookCommentItem comment = (BookCommentItem) rows.get(0);
        assertEquals("c1", comment.getCommentId());
        assertEquals("小时候的味道。", comment.getContent());
        // getReply holds the comment's reply count, which is 1 here.
        assertEquals(1, comment.getReply());
    }
}
