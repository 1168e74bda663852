/*
 * Robolectric tests that drive the shelf on the main screen and check what it shows afterwards.
 * Each test starts with the main activity held in `main`, set up in `openTheShelf`. A test then
 * writes book files into the book folder or sends book save events, taps header views and dialog
 * items, and runs the app for set spans through the driver. The checks read the grid's visible
 * titles, the latest toast, the reader's page text and pixels, or a drawn title. `openBook` leaves
 * the reader open, so later header taps need the reader finished first, as the add-by-id test
 * does.
 */
package com.pelverix.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.core.sdk.core.BaseApplication;
import com.pelverix.AppDriver;
import com.pelverix.R;
import com.pelverix.activity.BookReadingActivityNew;
import com.pelverix.activity.BookReadingTest;
import com.pelverix.activity.MainActivity;
import com.pelverix.core.PageInfo;
import com.pelverix.core.wdiget.SimpleReaderView;
import com.pelverix.model.Book;
import com.pelverix.service.SettingService;
import com.pelverix.util.PathUtil;
import com.pelverix.widget.ShelfTextView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The shelf's header jobs from the main screen: the sort the user picks, the import list (scan the book folder,
 * add a book by id, back up), and list-mode titles that are drawn.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h800dp-mdpi")
public class ShelfJobsTest {

    private final AppDriver driver = new AppDriver();

    /**
     * Set in `openTheShelf` and used by every helper to find the grid and the header views, even
     * while the reader is in front.
     */
    private Activity main;

    @Rule
    public final ExternalResource standInServer = AppDriver.standInServer();

    @Before
    public void openTheShelf() throws Exception {
        // Called before the launch; the assertion below checks that the launch ends on
        // MainActivity rather than on an earlier screen.
        AppDriver.markGuideSeenAndPreferenceChosen(1);
        main = driver.launchUntilMainScreen();
        assertEquals(MainActivity.class, main.getClass());
    }

    private static File textFile(String name) throws Exception {
        // The name carries its suffix, and the scan test relies on the file name without it
        // becoming the shelf title (for example "AUTUMN.TXT" shows as "AUTUMN").
        File file = new File(PathUtil.getBookDirectory(), name);
        FileOutputStream out = new FileOutputStream(file);
        // Writes a chapter heading line and one paragraph that contains the file name, so each
        // file's text is distinct.
        out.write(("第一章 开始\n" + name + "的第一段文字，讲一个很短的故事。\n").getBytes("UTF-8"));
        out.close();
        return file;
    }

    private List<String> titles() {
        GridView grid = main.findViewById(R.id.fg_book_shelf_grid);
        List<String> titles = new ArrayList<String>();
        // Only the grid's laid-out children are read, in screen order, so cells scrolled out of
        // view are missing from the list.
        for (int i = 0; i < grid.getChildCount(); i++) {
            ShelfTextView title = grid.getChildAt(i).findViewById(R.id.item_book_shelf_title_and_author);
            // A cell whose title view is not VISIBLE is skipped, so an index into this list
            // matches a grid position only while no earlier cell is skipped.
            if (title.getVisibility() == View.VISIBLE) {
                titles.add(title.getText());
            }
        }
        return titles;
    }

    /** Taps the shelf cell with this title; a book opens in the reader, whose first page is awaited and whose page view is returned. */
    private SimpleReaderView openBook(String title) throws Exception {
        GridView grid = main.findViewById(R.id.fg_book_shelf_grid);
        // `indexOf` gives -1 when no visible cell has this title.
        int position = titles().indexOf(title);
        AppDriver.tapItem(grid, position);
        // `runFor` returns the activity in front after 300 ms of running, and that activity must
        // already be the reader.
        Activity reader = driver.runFor(Duration.ofMillis(300));
        assertEquals(BookReadingActivityNew.class, reader.getClass());
        SimpleReaderView page = reader.findViewById(R.id.act_book_reading_page);
        // Polls every 100 ms, up to 50 times (about 5 s), until the reader has laid out its first
        // page.
        for (int i = 0; i < 50 && page.getPageInfo() == null; i++) {
            driver.runFor(Duration.ofMillis(100));
        }
        assertNotNull(title, page.getPageInfo());
        // Runs a further 500 ms once the first page exists, before the page view is returned to
        // the caller.
        driver.runFor(Duration.ofMillis(500));
        return page;
    }

    private static void zipEntry(ZipOutputStream zip, String name, byte[] data) throws Exception {
        // Writes each entry completely and closes it before the next `putNextEntry`, as
        // ZipOutputStream requires.
        zip.putNextEntry(new ZipEntry(name));
        zip.write(data);
        zip.closeEntry();
    }

    /**
     * An EPUB in the book folder: its first chapter is titled by the table of contents and shows a red image
     * between two paragraphs, its second is titled by its heading only.
     */
    private static void epubFile(String name) throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 200×120 bitmap filled with red gives 24000 red pixels; the EPUB test expects more than
        // half of that many on one page.
        Bitmap red = Bitmap.createBitmap(200, 120, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        red.compress(Bitmap.CompressFormat.PNG, 100, png);
        ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(PathUtil.getBookDirectory(), name)));
        // `container.xml` names `OPS/book.opf` as the package. The broken EPUB lacks this entry,
        // and that absence is what its toast reports.
        zipEntry(zip, "META-INF/container.xml", ("<container xmlns=\"urn:oasis:names:tc:opendocument:xmlns:container\" version=\"1.0\">"
                + "<rootfiles><rootfile full-path=\"OPS/book.opf\"/></rootfiles></container>").getBytes("UTF-8"));
        // The manifest lists b before a, but the spine orders a then b, so the reading order
        // expected later follows the spine.
        zipEntry(zip, "OPS/book.opf", ("<package xmlns=\"http://www.idpf.org/2007/opf\" version=\"2.0\"><metadata xmlns:dc=\"http://purl.org/dc/elements/1.1/\">"
                + "<dc:title>山居笔记</dc:title></metadata><manifest><item id=\"ncx\" href=\"toc.ncx\"/><item id=\"b\" href=\"text/b.xhtml\"/>"
                + "<item id=\"a\" href=\"text/a.xhtml\"/></manifest><spine toc=\"ncx\"><itemref idref=\"a\"/><itemref idref=\"b\"/></spine></package>").getBytes("UTF-8"));
        // The table of contents has one entry only, for a.xhtml. The title "山中清晨" therefore comes
        // from here, while b's title "溪边" can only come from its `<h2>`.
        zipEntry(zip, "OPS/toc.ncx", ("<ncx xmlns=\"http://www.daisy.org/z3986/2005/ncx/\"><navMap><navPoint><navLabel><text>山中清晨</text></navLabel>"
                + "<content src=\"text/a.xhtml#top\"/></navPoint></navMap></ncx>").getBytes("UTF-8"));
        // `&amp;` must come out as "&" in the read text. The image path `../images/red.png` is
        // relative to `OPS/text`, so it resolves to the `OPS/images/red.png` entry written below.
        zipEntry(zip, "OPS/text/a.xhtml", ("<html xmlns=\"http://www.w3.org/1999/xhtml\"><body><p>山里的清晨很安静。</p>"
                + "<p><img src=\"../images/red.png\"/></p><p>雾散了&amp;远处的村子露了出来。</p></body></html>").getBytes("UTF-8"));
        zipEntry(zip, "OPS/text/b.xhtml", "<html><body><h2>溪边</h2><p>溪水从石头上流过。</p></body></html>".getBytes("UTF-8"));
        zipEntry(zip, "OPS/images/red.png", png.toByteArray());
        zip.close();
    }

    private void tapHeader(int id) throws Exception {
        main.findViewById(id).performClick();
        // Runs 200 ms after the click so that the dialog the header opens is already showing.
        driver.runFor(Duration.ofMillis(200));
    }

    private void pickImportLine(int index) throws Exception {
        tapHeader(R.id.fg_book_shelf_import_tv);
        AlertDialog list = ShadowAlertDialog.getLatestAlertDialog();
        // Checks that row 1 of the import list is the add-by-id line, which fixes the indices the
        // tests use: 0 scans the folder, 1 adds by id, 2 backs up.
        assertEquals("按书号添加", ((TextView) list.getListView().getAdapter()
                .getView(1, null, list.getListView()).findViewById(R.id.item_data_line_title)).getText().toString());
        shadowOf(list).clickOnItem(index);
        driver.runFor(Duration.ofMillis(300));
    }

    private static Book localBook(String id, String title, File file) {
        Book book = new Book();
        book.setBookID(id);
        book.setBookTitle(title);
        // The author is the title's first character plus "作者"; for example "阿甘" becomes "阿作者".
        book.setBookAuthor(title.substring(0, 1) + "作者");
        book.setBookFormat("txt");
        // The book URL is the file's absolute path, so the reader opens this local text file.
        book.setBookURL(file.getAbsolutePath());
        return book;
    }

    @Test
    public void theShelfFollowsThePickedSortAndTheBookReadLastLeadsUnderRecent() throws Exception {
        SettingService.sendBookSaveEvent(localBook("k1", "阿甘", textFile("k1.txt")), BaseApplication.getDefaultMessageSender());
        SettingService.sendBookSaveEvent(localBook("k2", "白鹿原", textFile("k2.txt")), BaseApplication.getDefaultMessageSender());
        SettingService.sendBookSaveEvent(localBook("k3", "草房子", textFile("k3.txt")), BaseApplication.getDefaultMessageSender());
        driver.runFor(Duration.ofSeconds(1));

        // Sort item 0 orders the three books as 阿甘, 白鹿原, 草房子.
        tapHeader(R.id.fg_book_shelf_sort_tv);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        driver.runFor(Duration.ofMillis(500));
        assertEquals(Arrays.asList("阿甘", "白鹿原", "草房子"), titles());

        tapHeader(R.id.fg_book_shelf_sort_tv);
        // Sort item 3 orders by reading. After 草房子 and then 白鹿原 are opened, 白鹿原 leads, 草房子
        // follows, and the never-opened 阿甘 comes last.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
        driver.runFor(Duration.ofMillis(500));
        openBook("草房子");
        assertEquals("草房子", titles().get(0));
        openBook("白鹿原");
        assertEquals(Arrays.asList("白鹿原", "草房子", "阿甘"), titles());
    }

    @Test
    public void scanningTheBookFolderImportsTheNewTextFilesWhichOpen() throws Exception {
        textFile("spring.txt");
        textFile("AUTUMN.TXT"); // an upper-case suffix too
        // A file with a non-book suffix in the same folder, which the scan must leave off the
        // shelf.
        FileOutputStream doc = new FileOutputStream(new File(PathUtil.getBookDirectory(), "notes.doc"));
        doc.write("not a book".getBytes("UTF-8"));
        doc.close();

        pickImportLine(0);
        // Gives the scan 3 s to add both text files to the shelf.
        driver.runFor(Duration.ofSeconds(3));
        List<String> titles = titles();
        assertTrue(titles.toString(), titles.containsAll(Arrays.asList("spring", "AUTUMN")));
        assertFalse(titles.toString(), titles.contains("notes"));
        openBook("AUTUMN");
        openBook("spring");
    }

    @Test
    public void addingByIdPutsTheStoreBookOnTheShelfAndAWrongIdGivesTheTaskMessage() throws Exception {
        pickImportLine(1);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(ask).getView()).setText("1001");
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        driver.runFor(Duration.ofSeconds(1));
        assertEquals("城南旧事添加成功", ShadowToast.getTextOfLatestToast());
        assertTrue(titles().toString(), titles().contains("城南旧事"));
        // its file is downloaded when it is opened
        String text = BookReadingTest.body(openBook("城南旧事").getPageInfo());
        assertTrue(text, text.startsWith("冬阳·童年·骆驼队《城南旧事》冬阳·童年·骆驼队的正文。"));
        // Finishes the reader so that the next header tap reaches the shelf on the main screen.
        driver.current().finish();

        pickImportLine(1);
        ask = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(ask).getView()).setText("9999");
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        driver.runFor(Duration.ofSeconds(1));
        // An id the server cannot answer for produces this failure toast instead of adding a book.
        assertEquals("书籍信息获取失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aScannedEpubShowsItsChaptersTextAndImageAndABrokenOneGivesAMessage() throws Exception {
        epubFile("shanju.epub");
        // This EPUB holds a single chapter file and no `META-INF/container.xml`.
        ZipOutputStream broken = new ZipOutputStream(new FileOutputStream(new File(PathUtil.getBookDirectory(), "broken.epub")));
        zipEntry(broken, "OPS/a.xhtml", "<html><body><p>没有目录</p></body></html>".getBytes("UTF-8"));
        broken.close();
        pickImportLine(0);
        driver.runFor(Duration.ofSeconds(3));

        SimpleReaderView view = openBook("山居笔记");
        // A tap in the middle of the page brings up a view listing both chapter titles. Back
        // closes it before pages are read.
        BookReadingTest.tap(view, view.getWidth() / 2f);
        driver.runFor(Duration.ofMillis(300));
        assertTrue(driver.visibleTexts().toString(), driver.visibleTexts().containsAll(Arrays.asList("山中清晨", "溪边")));
        driver.current().onBackPressed();
        PageInfo page = view.getPageInfo();
        StringBuilder text = new StringBuilder(BookReadingTest.body(page));
        int red = 0;
        // Turns at most 6 pages forward, stopping once the second chapter's "溪水" has appeared in
        // the collected text.
        for (int pages = 0; !text.toString().contains("溪水") && pages < 6; pages++) {
            int pageRed = 0;
            for (int x = 0; x < page.getBitmap().getWidth(); x++) {
                for (int y = 0; y < page.getBitmap().getHeight(); y++) {
                    pageRed += page.getBitmap().getPixel(x, y) == Color.RED ? 1 : 0;
                }
            }
            // Keeps the red count of the page that shows the image and saves that page as a
            // screenshot.
            if (pageRed > 0) {
                red = pageRed;
                driver.screenshot(new File("target/screenshots/epub-image.png"));
            }
            BookReadingTest.tap(view, view.getWidth() - 10);
            // `waitForPage` is handed the previous page so that it returns the page shown after
            // the turn.
            page = BookReadingTest.waitForPage(view, page);
            text.append(BookReadingTest.body(page));
        }
        // The image adds no text, "&amp;" reads as "&", and the heading "溪边" comes before its
        // paragraph.
        assertEquals("山里的清晨很安静。雾散了&远处的村子露了出来。溪边溪水从石头上流过。", text.toString());
        // 200 * 120 / 2 = 12000, so the page must show over half of the red image's 24000 pixels.
        assertTrue("red pixels: " + red, red > 200 * 120 / 2);
        driver.current().finish();
        driver.runFor(Duration.ofMillis(300));

        GridView grid = main.findViewById(R.id.fg_book_shelf_grid);
        AppDriver.tapItem(grid, titles().indexOf("broken"));
        driver.runFor(Duration.ofSeconds(1));
        assertEquals("书籍文件已损坏:没有找到container.xml", ShadowToast.getTextOfLatestToast());
        // The broken book leaves the reader without any laid-out page.
        assertNull(((SimpleReaderView) driver.current().findViewById(R.id.act_book_reading_page)).getPageInfo());
    }

    @Test
    public void backupWritesItsZip() throws Exception {
        File zip = new File(PathUtil.getBackupZipPath());
        // Deleting any earlier backup first means a non-zero length can only come from this run.
        zip.delete();
        pickImportLine(2);
        driver.runFor(Duration.ofSeconds(1));
        assertTrue(zip.length() > 0);
        assertEquals("已备份到" + zip.getAbsolutePath(), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void listModeDrawsTheTitles() throws Exception {
        SettingService.sendBookSaveEvent(localBook("k1", "阿甘正传", textFile("k1.txt")), BaseApplication.getDefaultMessageSender());
        driver.runFor(Duration.ofSeconds(1));
        driver.screenshot(new File("target/screenshots/shelf-list-mode.png"));
        GridView grid = main.findViewById(R.id.fg_book_shelf_grid);
        ShelfTextView title = grid.getChildAt(0).findViewById(R.id.item_book_shelf_title_and_author);
        assertEquals("阿甘正传", title.getText());
        assertTrue(title.getHeight() > 0);
        // Draws the title view into a bitmap of its own size so that the text pixels can be
        // counted.
        Bitmap drawn = Bitmap.createBitmap(title.getWidth(), title.getHeight(), Bitmap.Config.ARGB_8888);
        title.draw(new Canvas(drawn));
        int dark = 0;
        for (int x = 0; x < drawn.getWidth(); x++) {
            for (int y = 0; y < drawn.getHeight(); y++) {
                // Counts pixels that are mostly opaque and have a low red channel, as drawn text
                // shows on the light cell.
                if (Color.alpha(drawn.getPixel(x, y)) > 128 && Color.red(drawn.getPixel(x, y)) < 128) {
                    dark++;
                }
            }
        }
        // More than 20 such pixels means glyphs were actually drawn, not just an empty view with
        // the right text.
        assertTrue("text pixels: " + dark, dark > 20);
    }
}
