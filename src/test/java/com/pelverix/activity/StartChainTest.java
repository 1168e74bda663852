package com.pelverix.activity;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.pelverix.AppDriver;
import com.pelverix.R;
import com.pelverix.util.UserUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import api.UserApi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start: splash or first-run guide, the reading preference, the main screen. */
@RunWith(RobolectricTestRunner.class)
public class StartChainTest {

    private final AppDriver driver = new AppDriver();

    @Rule
    public final ExternalResource standInServer = AppDriver.standInServer();

    @Test
    public void firstRunGoesThroughTheGuideAndThePreferenceToTheMainScreen() throws Exception {
        // A fresh start has neither flag set, so after one second of looper time the guide is in
        // front.
        driver.launch();
        Activity screen = driver.runFor(Duration.ofSeconds(1));
        assertEquals(GuideActivity2.class, screen.getClass());

        screen.findViewById(R.id.act_guide2_start_btn).performClick();
        screen = driver.runFor(Duration.ofSeconds(1));
        assertEquals(PreferenceChoiceActivity.class, screen.getClass());

        ListView list = screen.findViewById(R.id.act_pf_choice_list_view);
        // performItemClick counts list headers in its positions, so the third choice sits at
        // position headers + 2. That choice stores preference 22 on the device and on the server.
        int third = list.getHeaderViewsCount() + 2;
        list.performItemClick(null, third, third);
        screen.findViewById(R.id.act_pf_choice_btn_bobby_select_ok_tv).performClick();
        // runUntil waits for MainActivity itself, not merely the next screen, for up to ten
        // seconds.
        screen = driver.runUntil(MainActivity.class, Duration.ofSeconds(10));
        assertEquals(MainActivity.class, screen.getClass());

        assertTrue(UserUtil.isPerfIdSet());
        assertEquals(22, UserUtil.getPerfId());
        assertEquals(22, new UserApi().getMonthPrefer());
    }

    @Test
    public void withAPreferenceTheSplashLeadsToTheMainScreen() throws Exception {
        // With both flags set the launch returns the splash at once.
        AppDriver.markGuideSeenAndPreferenceChosen(1);
        Activity screen = driver.launch();
        assertEquals(GuideActivity.class, screen.getClass());
        screen = driver.runUntil(MainActivity.class, Duration.ofSeconds(10));
        assertEquals(MainActivity.class, screen.getClass());
    }

    @Test
    public void aTapOnTheSplashOpensItsLandingFromTheMainScreen() throws Exception {
        AppDriver.markGuideSeenAndPreferenceChosen();
        GuideActivity splash = (GuideActivity) driver.launch();
        ImageView shown = (ImageView) ((ViewGroup) splash.findViewById(android.R.id.content)).getChildAt(0);
        // The splash image arrives later; polled up to 50 × 100 ms until it is a BitmapDrawable,
        // and only then is the click tested.
        for (int i = 0; i < 50 && !(shown.getDrawable() instanceof BitmapDrawable); i++) {
            driver.runFor(Duration.ofMillis(100));
        }
        assertTrue(shown.getDrawable() instanceof BitmapDrawable);
        shown.performClick();
        Activity screen = driver.runUntil(BookDetailsActivity.class, Duration.ofSeconds(10));
        assertEquals(BookDetailsActivity.class, screen.getClass());
        // The landing opens on top of the main screen: the second activity opened is MainActivity,
        // ahead of the book details.
        assertEquals(MainActivity.class, driver.opened().get(1).getClass());
    }

    /** Back on the splash, while its image still loads and once it is shown: no screen follows. */
    @Test
    public void leavingTheSplashByBackOpensNoNextScreen() throws Exception {
        AppDriver.markGuideSeenAndPreferenceChosen(1);
        // Two passes: back before the image is shown, then back after it.
        for (boolean waitForTheImage : new boolean[]{false, true}) {
            // without visible() the main looper is not idled, so the image's load can't be done before the back
            ActivityController<GuideActivity> splash = Robolectric.buildActivity(GuideActivity.class).create().start().resume();
            ImageView shown = (ImageView) ((ViewGroup) splash.get().findViewById(android.R.id.content)).getChildAt(0);
            for (int i = 0; waitForTheImage && i < 50 && shown.getDrawable() == null; i++) {
                driver.runFor(Duration.ofMillis(100));
            }
            // Checks the precondition of each pass: no drawable yet in the first pass, one in the
            // second.
            assertEquals(waitForTheImage, shown.getDrawable() != null);
            splash.get().onBackPressed();
            splash.pause().stop().destroy();
            // Four seconds of scheduled work run after the splash is destroyed before checking
            // that it started no activity.
            driver.runFor(Duration.ofSeconds(4));
            assertNull(shadowOf(splash.get()).getNextStartedActivity());
        }
    }
}
