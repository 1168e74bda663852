package com.pelverix.activity;

import android.app.Activity;
import android.view.Menu;
import android.widget.EditText;
import android.widget.ListView;

import com.pelverix.AppDriver;
import com.pelverix.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertTrue;

/** The search screen: hot keywords, suggestions while typing, the books found, and the keyword kept in the history. */
@RunWith(RobolectricTestRunner.class)
public class BookSearchTest {

    /**
     * A new driver for each test, since JUnit 4 builds a fresh instance of the class per test
     * method.
     */
    private final AppDriver driver = new AppDriver();

    @Rule
    public final ExternalResource standInServer = AppDriver.standInServer();

    @Before
    public void startAtTheMainScreen() throws Exception {
        // Set before the launch, which the next line asserts ends on MainActivity.
        AppDriver.markGuideSeenAndPreferenceChosen(1);
        assertEquals(MainActivity.class, driver.launchUntilMainScreen().getClass());
    }

    private Activity openSearch() throws Exception {
        Activity from = driver.current();
        // Clicks the menu item on each MainActivity the driver has opened, not only on the current
        // screen.
        for (Activity screen : driver.opened()) {
            if (screen instanceof MainActivity) {
                shadowOf(screen).clickMenuItem(Menu.FIRST + 1);
            }
        }
        // Polls for at most 50 × 200 ms = 10 s of run time and stops as soon as the current screen
        // differs from the one captured before the click.
        for (int i = 0; i < 50 && driver.current() == from; i++) {
            driver.runFor(Duration.ofMillis(200));
        }
        assertEquals(BookSearchActivity.class, driver.current().getClass());
        return driver.current();
    }

    @Test
    public void aTypedKeywordIsSuggestedFoundOpenedAndKept() throws Exception {
        Activity search = openSearch();
        // Hot keywords show before anything is typed: the test waits for one of them and checks
        // that another is also there.
        assertTrue(driver.runUntilShown("星河长歌").toString(), driver.visibleTexts().contains("长安十二时"));

        ((EditText) search.findViewById(R.id.act_book_search_input)).setText("城南");
        List<String> texts = driver.runUntilShown("城南旧事");
        // Typing replaces the hot keywords with suggestions, so the earlier keyword must be gone.
        assertTrue(texts.toString(), texts.contains("城南旧事") && !texts.contains("星河长歌"));

        search.findViewById(R.id.act_book_search_go).performClick();
        texts = driver.runUntilShown("阅读");
        // The results screen lists the matching book but not an unrelated one.
        assertTrue(texts.toString(), texts.contains("书城") && texts.contains("城南旧事") && !texts.contains("山海图志"));

        ListView results = search.findViewById(R.id.act_book_search_result);
        AppDriver.tapItem(results, 1);
        Activity details = driver.runUntil(BookDetailsActivity.class, Duration.ofSeconds(5));
        assertEquals(BookDetailsActivity.class, details.getClass());
        // Tapping row 1 opens the details with the id passed as the "book_id" extra.
        assertEquals("1001", details.getIntent().getStringExtra("book_id"));

        openSearch();
        // On reopening, the searched keyword shows again because the history kept it.
        assertTrue(driver.runUntilShown("城南").toString(), driver.visibleTexts().contains("城南"));
    }
}
