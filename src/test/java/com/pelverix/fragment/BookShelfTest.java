package com.pelverix.fragment;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.core.sdk.core.BaseApplication;
import com.pelverix.AppDriver;
import com.pelverix.R;
import com.pelverix.activity.BookReadingActivityNew;
import com.pelverix.activity.MainActivity;
import com.pelverix.db.BookDao;
import com.pelverix.db.CategoryDao;
import com.pelverix.model.Book;
import com.pelverix.model.BookGroup;
import com.pelverix.service.SettingService;
import com.pelverix.util.PathUtil;
import com.pelverix.widget.ShelfTextView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import roboguice.RoboGuice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The shelf tab of the main screen: the saved books and the groups as cells, opening a group and a book. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h800dp")
public class BookShelfTest {

    private final AppDriver driver = new AppDriver();

    private Activity main;

    private BookGroup bag;

    @Rule
    public final AppDriver.StandInServer standInServer = AppDriver.standInServer();

    @Before
    public void openTheShelf() throws Exception {
        AppDriver.markGuideSeenAndPreferenceChosen(1);
        bag = new BookGroup();
        bag.setGroupName("我的书包");
        bag.setTagId("t1");
        RoboGuice.getInjector(RuntimeEnvironment.getApplication()).getInstance(CategoryDao.class).addGroup(bag);
        main = driver.launchUntilMainScreen();
        assertEquals(MainActivity.class, main.getClass());
        // the books are saved while the shelf is up, the way the app saves them
        SettingService.sendBookSaveEvent(book("s1", "书架上的书", 0), BaseApplication.getDefaultMessageSender());
        SettingService.sendBookSaveEvent(book("s2", "另一本书", 0), BaseApplication.getDefaultMessageSender());
        SettingService.sendBookSaveEvent(book("s3", "书包里的书", bag.getGroupId()), BaseApplication.getDefaultMessageSender());
        driver.runFor(Duration.ofSeconds(1));
    }

    private static Book book(String id, String title, int groupId) {
        Book book = new Book();
        book.setBookID(id);
        book.setBookTitle(title);
        book.setBookFormat("TXT");
        book.setGroupId(groupId);
        // the shelf shows the books added last first
        book.setDownloadTime(System.currentTimeMillis() - Integer.parseInt(id.substring(1)) * 1000L);
        return book;
    }

    /** A store book on the shelf (groupId 0) or in a group, newer than the others, whose cover is downloaded. */
    private static Book storeBook(String id, String coverUrl, int groupId, long newer) {
        Book book = book(id, id, groupId);
        book.setBookFormat("ONLINE");
        book.setBookCoverURL(coverUrl);
        book.setDownloadTime(System.currentTimeMillis() + newer);
        return book;
    }

    /** Whether the cell's cover shows a bitmap with red in it (the saved covers are red). */
    private boolean showsRed(int position) {
        GridView grid = main.findViewById(R.id.fg_book_shelf_grid);
        ImageView cover = grid.getChildAt(position).findViewById(R.id.item_book_shelf_iv);
        Bitmap shown = ((BitmapDrawable) cover.getDrawable()).getBitmap();
        for (int x = 0; x < shown.getWidth(); x++) {
            for (int y = 0; y < shown.getHeight(); y++) {
                if (shown.getPixel(x, y) == Color.RED) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Each cell's title and status, e.g. "我的书包 共1本". */
    private List<String> cells() {
        GridView grid = main.findViewById(R.id.fg_book_shelf_grid);
        List<String> cells = new ArrayList<String>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            View cell = grid.getChildAt(i);
            ShelfTextView title = cell.findViewById(R.id.item_book_shelf_title_and_author);
            TextView status = cell.findViewById(R.id.item_book_shelf_read_state_and_download_status);
            if (title.getVisibility() == View.VISIBLE) {
                cells.add(title.getText() + " " + status.getText().toString().trim());
            }
        }
        return cells;
    }

    private void tap(int position) throws Exception {
        GridView grid = main.findViewById(R.id.fg_book_shelf_grid);
        AppDriver.tapItem(grid, position);
        driver.runFor(Duration.ofMillis(500));
    }

    @Test
    public void savedBooksAndAGroupAreCellsAndOpen() throws Exception {
        assertEquals(Arrays.asList("我的书包 共1本", "书架上的书 未读", "另一本书 未读"), cells());

        tap(0);
        assertEquals(Arrays.asList("书包里的书 未读"), cells());
        assertTrue(driver.visibleTexts().contains("< 我的书包"));

        tap(0);
        Activity reader = driver.current();
        assertEquals(BookReadingActivityNew.class, reader.getClass());
        assertEquals("s3", ((Book) ((BookReadingActivityNew) reader).getExtraData()).getBookID());
    }

    /**
     * Covers that download slowly arrive (or fail) after their cells show other items: books taken off the shelf
     * and a book of the bag that is opened and left. The cells keep the covers they show, as list and as covers.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void lateCoversOfEarlierItemsLeaveTheCellsCovers() throws Exception {
        Bitmap red = Bitmap.createBitmap(60, 80, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        for (String id : new String[]{"s1", "s2", "s3"}) {
            FileOutputStream out = new FileOutputStream(PathUtil.getCoverPath(book(id, id, 0)));
            red.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
        }
        GridView grid = main.findViewById(R.id.fg_book_shelf_grid);
        for (int mode = 0; mode < 2; mode++) {
            // the stand-in server answers no cover download until the cells show other items
            synchronized (standInServer.running()) {
                SettingService.sendBookSaveEvent(storeBook("r1" + mode, "/cover/100" + (mode + 1) + ".jpg", 0, 2000),
                        BaseApplication.getDefaultMessageSender());
                SettingService.sendBookSaveEvent(storeBook("r2" + mode, "/cover/none.jpg", 0, 1000),
                        BaseApplication.getDefaultMessageSender());
                SettingService.sendBookSaveEvent(storeBook("r3" + mode, "/cover/100" + (mode + 3) + ".jpg", bag.getGroupId(), 3000),
                        BaseApplication.getDefaultMessageSender());
                driver.runFor(Duration.ofSeconds(1));
                // bag, r1, r2, s1, s2: r1 and r2 leave the shelf
                grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(1), 1, 1);
                tap(2);
                main.findViewById(R.id.fg_book_shelf_remove_tv).performClick();
                driver.runFor(Duration.ofSeconds(1));
                tap(0);
                main.findViewById(R.id.fg_book_shelf_title_tv).performClick();
                driver.runFor(Duration.ofSeconds(1));
                assertTrue(showsRed(0) && showsRed(1) && showsRed(2));
            }
            driver.runFor(Duration.ofSeconds(2));
            // the bag (its book's red cover in the folder), s1 and s2
            assertEquals("mode " + mode, Arrays.asList(true, true, true), Arrays.asList(showsRed(0), showsRed(1), showsRed(2)));
            main.findViewById(R.id.fg_book_shelf_mode_tv).performClick();
            driver.runFor(Duration.ofSeconds(1));
        }
    }

    /** Lays the shelf out at once, as a frame after a scroll to the position does. */
    private void scrollTo(GridView grid, int position) {
        grid.setSelection(position);
        grid.measure(View.MeasureSpec.makeMeasureSpec(grid.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(grid.getHeight(), View.MeasureSpec.EXACTLY));
        grid.layout(grid.getLeft(), grid.getTop(), grid.getRight(), grid.getBottom());
    }

    /**
     * A fast scroll up to the bag and down again, as list and as covers: the bag's cover, drawn after its cell shows
     * a book, leaves the book's cover.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theBagsLateCoverLeavesTheBookCoversOfAFastScroll() throws Exception {
        for (int i = 10; i < 34; i++) {
            SettingService.sendBookSaveEvent(book("t" + i, "t" + i, 0), BaseApplication.getDefaultMessageSender());
        }
        driver.runFor(Duration.ofSeconds(1));
        GridView grid = main.findViewById(R.id.fg_book_shelf_grid);
        Bitmap txt = ((BitmapDrawable) main.getDrawable(R.drawable.cover_default_txt)).getBitmap();
        for (int mode = 0; mode < 2; mode++) {
            scrollTo(grid, grid.getCount() - 1);
            driver.runFor(Duration.ofSeconds(1));
            scrollTo(grid, 0);
            scrollTo(grid, grid.getCount() - 1);
            driver.runFor(Duration.ofSeconds(1));
            for (int i = 0; i < grid.getChildCount() - 1; i++) {
                ImageView cover = grid.getChildAt(i).findViewById(R.id.item_book_shelf_iv);
                assertTrue("mode " + mode + " cell " + i, ((BitmapDrawable) cover.getDrawable()).getBitmap().sameAs(txt));
            }
            main.findViewById(R.id.fg_book_shelf_mode_tv).performClick();
            driver.runFor(Duration.ofSeconds(1));
        }
    }

    @Test
    public void checkedBooksAndGroupsLeaveTheShelf() throws Exception {
        GridView grid = main.findViewById(R.id.fg_book_shelf_grid);
        grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(0), 0, 0);
        driver.runFor(Duration.ofMillis(200));
        tap(2);
        assertTrue(driver.visibleTexts().contains("移出书架(2)"));

        main.findViewById(R.id.fg_book_shelf_remove_tv).performClick();
        driver.runFor(Duration.ofSeconds(1));
        assertEquals(Arrays.asList("书架上的书 未读"), cells());
        BookDao bookDao = RoboGuice.getInjector(main).getInstance(BookDao.class);
        assertEquals("0", bookDao.getBook("s3").getPrimaryCategory());
        assertEquals("0", bookDao.getBook("s2").getPrimaryCategory());
    }
}
