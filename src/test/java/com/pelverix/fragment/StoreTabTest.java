package com.pelverix.fragment;

import android.app.Activity;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.pelverix.AppDriver;
import com.pelverix.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The store tab of the main screen: the store's cards from the server, each in its kind of rows. */
@RunWith(RobolectricTestRunner.class)
public class StoreTabTest {

    private final AppDriver driver = new AppDriver();

    @Rule
    public final ExternalResource standInServer = AppDriver.standInServer();

    /** A screen tall enough for every card of the seed. */
    @Test
    @Config(qualifiers = "w360dp-h2400dp")
    public void theStoreTabShowsTheCardsTitlesAndTheirBooks() throws Exception {
        AppDriver.markGuideSeenAndPreferenceChosen(1);
        Activity screen = driver.launchUntilMainScreen();
        screen.findViewById(R.id.act_main_tab_hot).performClick();
        for (int i = 0; i < 50 && !driver.visibleTexts().contains("男频分类"); i++) {
            driver.runFor(Duration.ofMillis(100));
        }
        List<String> texts = driver.visibleTexts();
        // card headers, the category block, book rows (星河长歌, 雨巷旧梦, 春日来信), the grid (山海图志), a recommendation line
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("主编推荐", "热门新书", "完结精选", "免费好书", "书友热议",
                "男频分类", "星河长歌", "雨巷旧梦", "春日来信", "山海图志", "《星河长歌》第三章的伏笔")));
    }

    /** Each card header's title pill has its own card's colour, the colour of the header's right text. */
    @Test
    @Config(qualifiers = "w360dp-h2400dp")
    public void eachCardHeaderHasItsCardsColour() throws Exception {
        AppDriver.markGuideSeenAndPreferenceChosen(1);
        Activity screen = driver.launchUntilMainScreen();
        screen.findViewById(R.id.act_main_tab_hot).performClick();
        driver.runUntilShownOrFail("书友热议");
        ListView rows = screen.findViewById(R.id.fg_hot_lv);
        List<Integer> pills = new ArrayList<Integer>();
        List<Integer> cards = new ArrayList<Integer>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            View pill = rows.getChildAt(i).findViewById(R.id.item_hot_3_left_layout);
            if (pill != null) {
                pills.add(((GradientDrawable) pill.getBackground()).getColor().getDefaultColor());
                cards.add(((TextView) rows.getChildAt(i).findViewById(R.id.item_hot_3_tv_right_text)).getCurrentTextColor());
            }
        }
        assertTrue(cards.toString(), cards.size() >= 4 && cards.contains(-11363329) && cards.contains(-30790));
        assertEquals(cards, pills);
    }
}
