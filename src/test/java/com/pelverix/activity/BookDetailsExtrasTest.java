package com.pelverix.activity;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import com.pelverix.AppDriver;
import com.pelverix.R;
import com.pelverix.account.AccountCache;
import com.pelverix.core.PageInfo;
import com.pelverix.model.Book;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import api.BookService;
import bookserver.BookServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The details of a book opened from the store tab: cover, tags, free chapters, favourite button, and the page views reported. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BookDetailsExtrasTest {

    private final Context app = RuntimeEnvironment.getApplication();

    private final AppDriver driver = new AppDriver();

    private BookServer server;

    @Rule
    public final AppDriver.StandInServer standInServer = AppDriver.standInServerResettingAccounts();

    @Before
    public void startAtTheMainScreen() throws Exception {
        // The rule has already started the server; the test keeps a reference to read what the
        // server stored.
        server = standInServer.running();
        AppDriver.markGuideSeenAndPreferenceChosen(1);
    }

    /** The seed's registered user 10002 logs in on the device. */
    private void login() {
        AppDriver.logInOnTheDevice("10002", "secret2", 0);
    }

    /** Taps the book's row on the store tab of the main screen. */
    private Activity openDetails(String bookId) throws Exception {
        // Every call launches the main screen afresh, whatever screen was current before.
        Activity main = driver.launchUntilMainScreen();
        main.findViewById(R.id.act_main_tab_hot).performClick();
        ListView list = null;
        // The store list fills in the background. Up to 50 polls of 100 ms re-find the list view
        // each time until its adapter has items.
        for (int i = 0; i < 50 && (list == null || list.getAdapter() == null || list.getAdapter().isEmpty()); i++) {
            driver.runFor(Duration.ofMillis(100));
            list = main.findViewById(R.id.fg_hot_lv);
        }
        int row = 0;
        // Scans adapter positions for the Book with the given id, passing over rows that hold
        // other kinds of items.
        while (!(list.getAdapter().getItem(row) instanceof Book && bookId.equals(((Book) list.getAdapter().getItem(row)).getBookID()))) {
            row++;
        }
        // No view is passed, and both position and id are the adapter position.
        list.performItemClick(null, row, row);
        Activity details = driver.runUntil(BookDetailsActivity.class, Duration.ofSeconds(5));
        assertEquals(BookDetailsActivity.class, details.getClass());
        return details;
    }

    /** The user logs in on the device in place of the one logged in (a login replaces the app's account). */
    private void switchUser(String userId, String password) {
        AccountManager accounts = AccountManager.get(app);
        // Every account of the app's type is removed so only the new login remains.
        // AccountCache.reset then drops what the cache still holds from the old one.
        for (Account old : accounts.getAccountsByType(AccountCache.getAccountType(app))) {
            accounts.removeAccountExplicitly(old);
        }
        AccountCache.reset();
        AppDriver.logInOnTheDevice(userId, password, 0);
    }

    private List<String> favourites() throws Exception {
        List<String> ids = new ArrayList<String>();
        // These are the server's books for user 10002 with argument 1, which the tests treat as
        // the favourites list. Only the ids are kept, in the server's order.
        for (Book b : new BookService().getUserBooks("10002", "secret2", 1)) {
            ids.add(b.getBookID());
        }
        return ids;
    }

    @Test
    public void theDetailsShowTheBooksTagsAndItsFreeChapters() throws Exception {
        openDetails("1003");
        // Book 1003 must show its tags joined as 连载 星际, and two free chapters.
        List<String> texts = driver.runUntilShown("免费2章");
        assertTrue(texts.toString(), texts.contains("连载 星际") && texts.contains("免费2章"));
    }

    /** Taps 开始阅读 on the details and waits for the reader's first page, which must be the book's first chapter. */
    private Activity readFirstChapter(Activity details) throws Exception {
        details.findViewById(R.id.act_book_details_read).performClick();
        Activity reader = driver.runUntil(BookReadingActivityNew.class, Duration.ofSeconds(5));
        // The first page the reader renders must start with the book's first chapter, and no toast
        // may have appeared.
        PageInfo page = BookReadingTest.waitForPage(reader.findViewById(R.id.act_book_reading_page), null);
        assertTrue(BookReadingTest.body(page), BookReadingTest.body(page).startsWith("冬阳·童年·骆驼"));
        assertNull(ShadowToast.getLatestToast());
        return reader;
    }

    @Test
    public void readingAStoreTextBookDownloadsItOnceAndLeavesItOffTheShelf() throws Exception {
        // The first read downloads the book's text while the book stays off the shelf.
        readFirstChapter(openDetails("1001")).finish();

        // details opened anew: still off the shelf; with the server stopped the file on the device is read
        Activity details = openDetails("1001");
        driver.runUntilShownOrFail("城南旧事");
        // A second's wait lets the details finish loading, so the shelf button shows its final
        // text.
        driver.runFor(Duration.ofSeconds(1));
        assertEquals("加入书架", ((Button) details.findViewById(R.id.act_book_details_add_shelf)).getText().toString());
        // With the server down, the reader can only show the chapter from the file saved by the
        // first read.
        BookServer.stop();
        readFirstChapter(details);
    }

    @Test
    public void theCoverIsDecodedFromTheServersImage() throws Exception {
        Activity details = openDetails("1001");
        ImageView cover = details.findViewById(R.id.act_book_details_cover);
        for (int i = 0; i < 50 && !(cover.getDrawable() instanceof BitmapDrawable); i++) {
            driver.runFor(Duration.ofMillis(100));
        }
        assertTrue(String.valueOf(cover.getDrawable()), cover.getDrawable() instanceof BitmapDrawable);
        // The bitmap is decoded from the server's image, which the test expects to be one pixel
        // wide.
        assertEquals(1, ((BitmapDrawable) cover.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void favouritingAsksALoggedOutUserToLogIn() throws Exception {
        Activity details = openDetails("1001");
        driver.runUntilShown("城南旧事");
        // No one is logged in, so the favourite button must lead to the login screen.
        details.findViewById(R.id.act_book_details_favorite).performClick();
        assertEquals(LoginActivityNew.class, driver.runUntil(LoginActivityNew.class, Duration.ofSeconds(5)).getClass());
    }

    @Test
    public void aLoggedInUsersFavouriteIsTheirOwnAndOneTapTakesItBack() throws Exception {
        login();
        Activity details = openDetails("1001");
        driver.runUntilShown("城南旧事");
        details.findViewById(R.id.act_book_details_favorite).performClick();
        assertTrue(driver.runUntilShown("取消收藏").contains("取消收藏"));
        // The server now holds exactly this book among user 10002's favourites.
        assertEquals("[1001]", favourites().toString());

        // another user on the device does not see it
        details.finish();
        // User 10004 logs in with an empty password, and the button for book 1001 must show 收藏
        // rather than 取消收藏.
        switchUser("10004", "");
        openDetails("1001");
        assertTrue(driver.runUntilShown("收藏").contains("收藏"));

        // reopened by its user, the details know the favourite and one tap takes it back
        switchUser("10002", "secret2");
        details = openDetails("1001");
        assertTrue(driver.runUntilShown("取消收藏").contains("取消收藏"));
        details.findViewById(R.id.act_book_details_favorite).performClick();
        assertTrue(driver.runUntilShown("收藏").contains("收藏"));
        assertEquals("已取消收藏", ShadowToast.getTextOfLatestToast());
        // Both the toast and the empty server list confirm the favourite was withdrawn.
        assertTrue(favourites().isEmpty());
    }

    /** The store reports its page view of the book (HotBookCategoryTask), the details their own (UserBookTask). */
    @Test
    public void aBookOpenedFromTheStoreReportsBothPageViews() throws Exception {
        login();
        openDetails("1004");
        // Polls up to 50 times 100 ms until both stored maps mention the book. The exact maps then
        // show that each view was counted once, not twice.
        for (int i = 0; i < 50 && !(server.stored("bookPageViews").contains("1004") && server.stored("tagPageViews").contains("1004")); i++) {
            driver.runFor(Duration.ofMillis(100));
        }
        assertEquals("{\"1004\":1}", server.stored("bookPageViews"));
        assertEquals("{\"1004\":1}", server.stored("tagPageViews"));
    }
}
