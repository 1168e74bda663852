/*
 * Runs the store's network tasks against the BookServer supplied by AppDriver's rule, then checks
 * their results, the local database and the server's own counters. Each test builds a task inside
 * a runTaskForResult lambda; its onSuccess, onException and onFinally callbacks hand the result,
 * the error and completion to the runner. Page-view tasks need a logged-in user saved through
 * UserUtil first. Their effect shows only in the server's private store, which is read by
 * reflection. Expected ids, counts and titles are those of the server's built-in data.
 */
package com.pelverix.task;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.database.Cursor;

import com.google.gson.JsonObject;
import com.pelverix.AppDriver;
import com.pelverix.account.AccountCache;
import com.pelverix.db.DbHelper;
import com.pelverix.enums.VIPReqType;
import com.pelverix.model.Book;
import com.pelverix.model.BookItemResult;
import com.pelverix.model.BookReviewInfo;
import com.pelverix.model.BookTag;
import com.pelverix.model.Rank;
import com.pelverix.model.Special;
import com.pelverix.model.User;
import com.pelverix.model.VipCard;
import com.pelverix.model.bookdetail.BookItem;
import com.pelverix.task.pv.HotBookCategoryTask;
import com.pelverix.task.pv.UserBookTask;
import com.pelverix.util.UserUtil;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import bookserver.BookServer;
import roboguice.RoboGuice;

import static com.pelverix.TaskRunner.runTaskForResult;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The book store's jobs against the stand-in book server: lists, tags, VIP, reviews, free chapters, page views. */
@RunWith(RobolectricTestRunner.class)
public class StoreTasksTest {

    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Set before every test in startServer; serverCounts reads its counters.
     */
    private BookServer server;

    /**
     * JUnit applies this rule around every test, and running() in startServer hands back its
     * BookServer.
     */
    @Rule
    public final AppDriver.StandInServer standInServer = AppDriver.standInServerResettingAccounts();

    @Before
    public void startServer() throws Exception {
        server = standInServer.running();
    }

    /**
     * Saves a user flagged as logged in, which the page-view tasks need before they report
     * anything to the server.
     */
    private static void logIn(String userId) {
        User user = new User();
        user.setUserID(userId);
        user.setIsLogin("true");
        UserUtil.saveUser(user);
    }

    /**
     * Lists the ids of a task result in their order. Elements must be Book or BookItem; any other
     * element fails the BookItem cast.
     */
    private static List<String> bookIds(Object books) {
        List<String> ids = new ArrayList<>();
        for (Object book : (List<?>) books) {
            ids.add(book instanceof Book ? ((Book) book).getBookID() : ((BookItem) book).getId());
        }
        return ids;
    }

    /** The page views the server has counted under counter ("tagPageViews" / "bookPageViews"). */
    private JsonObject serverCounts(String counter) throws Exception {
        // The server keeps its counters in a private JsonObject field named store, so they are
        // read by reflection. An absent counter gives an empty object, so has() answers false
        // instead of a lookup on null failing.
        Field field = BookServer.class.getDeclaredField("store");
        field.setAccessible(true);
        JsonObject store = (JsonObject) field.get(server);
        return store.has(counter) ? store.getAsJsonObject(counter) : new JsonObject();
    }

    @Test
    public void rankBookTaskLoadsTheRanksBooksInOrder() throws Exception {
        // Rank r1 with isServices "0"; the task asks for page 1 of its books.
        Rank rank = new Rank();
        rank.setID("r1");
        rank.setIsServices("0");
        Object books = runTaskForResult(runner -> new RankBookTask(app, rank, 1) {
            @Override
            protected void onSuccess(Object t) {
                runner.succeeded(t);
            }

            @Override
            protected void onException(Exception e) {
                runner.error = e;
            }

            @Override
            protected void onFinally() {
                runner.finished = true;
            }
        });
        // The result keeps the server's ranking, not id order, and its first book carries the
        // expected title.
        assertEquals(Arrays.asList("1003", "1005", "1002", "1001"), bookIds(books));
        assertEquals("星河长歌", ((Book) ((List<?>) books).get(0)).getBookTitle());
    }

    @Test
    public void seriesBooksTaskLoadsTheSeriesBooks() throws Exception {
        // Series sr1 yields its two books on page 1.
        Object books = runTaskForResult(runner -> new SeriesBooksTask(app, new Special("sr1", "经典随笔"), 1) {
            @Override
            protected void onSuccess(Object t) {
                runner.succeeded(t);
            }

            @Override
            protected void onException(Exception e) {
                runner.error = e;
            }

            @Override
            protected void onFinally() {
                runner.finished = true;
            }
        });
        assertEquals(Arrays.asList("1001", "1002"), bookIds(books));
    }

    /**
     * Loads the tags for a book id and title, returning the raw list handed to onSuccess.
     */
    private Object loadTags(String bookId, String bookTitle) throws Exception {
        return runTaskForResult(runner -> new BookTagTask(app, bookId, bookTitle) {
            @Override
            protected void onSuccess(Object t) {
                runner.succeeded(t);
            }

            @Override
            protected void onException(Exception e) {
                runner.error = e;
            }

            @Override
            protected void onFinally() {
                runner.finished = true;
            }
        });
    }

    @Test
    public void bookTagTaskGoesByTheIdElseSearchesTheTitle() throws Exception {
        // book 1001 has two tags; the title "旧" matches 1001 and 1006, two tags each
        List<?> byId = (List<?>) loadTags("1001", "旧");
        assertEquals(2, byId.size());
        assertTrue(byId.get(0) instanceof BookTag);
        // With no id the task searches by title, so both matching books contribute two tags each:
        // 2 + 2 = 4.
        assertEquals(4, ((List<?>) loadTags(null, "旧")).size());
    }

    @Test
    public void bookItemsTaskListsWhatReadersOfTheBookAlsoRead() throws Exception {
        Object items = runTaskForResult(runner -> new BookItemsTask(app, "1001") {
            @Override
            protected void onSuccess(List<BookItem> t) {
                runner.succeeded(t);
            }

            @Override
            protected void onException(Exception e) {
                runner.error = e;
            }

            @Override
            protected void onFinally() {
                runner.finished = true;
            }
        });
        // books of the same category first, then the others; never the book itself
        assertEquals(Arrays.asList("1003", "1002", "1004", "1005", "1006", "1007"), bookIds(items));
        assertEquals("星河长歌", ((BookItem) ((List<?>) items).get(0)).getTitle());
    }

    @Test
    public void vipBookQueryTaskLoadsAPageOfVipBooks() throws Exception {
        // Asks for a Category page with an empty key and 10 as the last argument. Only the result
        // type is checked, not its contents.
        Object result = runTaskForResult(runner -> new VipBookQueryTask(app, VIPReqType.Category, "", 10) {
            @Override
            protected void onSuccess(Object t) {
                runner.succeeded(t);
            }

            @Override
            protected void onException(Exception e) {
                runner.error = e;
            }

            @Override
            protected void onFinally() {
                runner.finished = true;
            }
        });
        assertTrue(result instanceof BookItemResult);
    }

    @Test
    public void vipCardListTaskLoadsTheCardsOfTheVipType() throws Exception {
        // VIP type 1 has two cards on the server, each mapped to a VipCard.
        Object cards = runTaskForResult(runner -> new VipCardListTask(app, 1) {
            @Override
            protected void onSuccess(Object t) {
                runner.succeeded(t);
            }

            @Override
            protected void onException(Exception e) {
                runner.error = e;
            }

            @Override
            protected void onFinally() {
                runner.finished = true;
            }
        });
        assertEquals(2, ((List<?>) cards).size());
        assertTrue(((List<?>) cards).get(0) instanceof VipCard);
    }

    @Test
    public void bookReviewTaskLoadsAPageOfReviews() throws Exception {
        Object reviews = runTaskForResult(runner -> new BookReviewTask(app, 1) {
            @Override
            protected void onSuccess(Object t) {
                runner.succeeded(t);
            }

            @Override
            protected void onException(Exception e) {
                runner.error = e;
            }

            @Override
            protected void onFinally() {
                runner.finished = true;
            }
        });
        // Page 1 comes back full with 20 reviews.
        assertEquals(20, ((List<?>) reviews).size());
        assertTrue(((List<?>) reviews).get(0) instanceof BookReviewInfo);
    }

    /**
     * Fetches the free-chapter count of a book and returns the Integer that reached onSuccess.
     */
    private Object countFree(String bookId) throws Exception {
        return runTaskForResult(runner -> new BookFreeCountTask(app, bookId) {
            @Override
            protected void onSuccess(Integer t) {
                runner.succeeded(t);
            }

            @Override
            protected void onException(Exception e) {
                runner.error = e;
            }

            @Override
            protected void onFinally() {
                runner.finished = true;
            }
        });
    }

    /**
     * Reads the count saved in book_extra_info directly from SQLite; null means no row exists for
     * the book. The cursor is closed in finally, so a failure in getInt does not leave it open.
     */
    private Integer storedFreeCount(String bookId) {
        DbHelper dbHelper = RoboGuice.getInjector(app).getInstance(DbHelper.class);
        Cursor c = dbHelper.getReadableDatabase().rawQuery(
                "SELECT free_count FROM book_extra_info WHERE book_id = ?", new String[]{bookId});
        try {
            return c.moveToFirst() ? c.getInt(0) : null;
        } finally {
            c.close();
        }
    }

    @Test
    public void bookFreeCountTaskStoresTheFreeChapterCount() throws Exception {
        // 1003: chapters 1 and 2 cost nothing
        assertEquals(2, countFree("1003"));
        // The same count is written to the local table, keyed by the book id.
        assertEquals(Integer.valueOf(2), storedFreeCount("1003"));
    }

    @Test
    public void bookFreeCountTaskGivesZeroAndStoresNothingWhenTheServerRefuses() throws Exception {
        // The server refuses book 9999. The task still succeeds with 0 and writes no row, so the
        // read gives null.
        assertEquals(0, countFree("9999"));
        assertNull(storedFreeCount("9999"));
    }

    @Test
    public void bookItemFetchTaskLoadsTheItemsForTheAccount() throws Exception {
        // Adds an Android account named 10002 under the app's account type, so it is in
        // AccountManager when the fetch below runs.
        AccountManager.get(app).addAccountExplicitly(
                new Account("10002", AccountCache.getAccountType(app)), "secret2", null);
        Object result = runTaskForResult(runner -> new BookItemFetchTask(app, "1001", 2) {
            @Override
            protected void onSuccess(Object t) {
                runner.succeeded(t);
            }

            @Override
            protected void onException(Exception e) {
                runner.error = e;
            }

            @Override
            protected void onFinally() {
                runner.finished = true;
            }
        });
        assertTrue(result instanceof BookItemResult);
    }

    private void sendBookPageView(String bookId) throws Exception {
        runTaskForResult(runner -> new UserBookTask(app, bookId) {
            @Override
            protected void onSuccess(Object t) {
                runner.succeeded(t);
            }

            @Override
            protected void onException(Exception e) {
                runner.error = e;
            }

            @Override
            protected void onFinally() {
                runner.finished = true;
            }
        });
    }

    @Test
    public void userBookTaskCountsABookPageViewOnlyForALoggedInUser() throws Exception {
        // With no saved user the view is not counted, so the server has no entry for 1003.
        sendBookPageView("1003");
        assertFalse(serverCounts("bookPageViews").has("1003"));

        // After logging in as 10002, the same view is counted once.
        logIn("10002");
        sendBookPageView("1003");
        assertEquals(1, serverCounts("bookPageViews").get("1003").getAsInt());
    }

    @Test
    public void hotBookCategoryTaskCountsATagPageView() throws Exception {
        logIn("10002");
        // Passes book 1003, a tag and the source "home"; the server counts the view under
        // tagPageViews keyed by the book id.
        runTaskForResult(runner -> new HotBookCategoryTask(app, "1003", "都市", "home") {
            @Override
            protected void onSuccess(Object t) {
                runner.succeeded(t);
            }

            @Override
            protected void onException(Exception e) {
                runner.error = e;
            }

            @Override
            protected void onFinally() {
                runner.finished = true;
            }
        });
        assertEquals(1, serverCounts("tagPageViews").get("1003").getAsInt());
    }
}
