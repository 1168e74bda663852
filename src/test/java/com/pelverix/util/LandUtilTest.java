/*
 * Feeds landing models built by AppDriver.landingModel to LandUtil.dispatch from a set-up
 * LoginActivityNew, then checks the returned code and what opened. Started intents are taken from
 * the activity's shadow one at a time and in order; dialogs and toasts come from Robolectric's
 * global shadows. The asserted codes are 1 for the in-app screen types, including their rejected
 * cases, and 2 for a web page or an alert. Type 18 gives 0, unknown types give 3, and a null model
 * or type -1 gives -1.
 */
package com.pelverix.util;

import com.pelverix.AppDriver;

import android.app.AlertDialog;
import android.content.Intent;

import com.pelverix.activity.BarHasSharedWebActivity;
import com.pelverix.activity.HotActivity;
import com.pelverix.activity.LoginActivityNew;
import com.pelverix.activity.RecommendBookListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A landing model opens the screen (or page, or dialog) its land type names. */
@RunWith(RobolectricTestRunner.class)
public class LandUtilTest {

    /**
     * Built through setup(), so the activity is created, started and resumed before any dispatch.
     */
    private final LoginActivityNew activity = Robolectric.buildActivity(LoginActivityNew.class).setup().get();

    private final ShadowActivity shadow = shadowOf(activity);

    @Test
    public void eachTypeOpensItsScreen() {
        // Type 10 with the single parameter "2" opens HotActivity with hobby_id 2 and the title
        // that goes with that id.
        assertEquals(1, LandUtil.dispatch(activity, AppDriver.landingModel(10, 1, "2", null)));
        Intent hot = shadow.getNextStartedActivity();
        assertEquals(HotActivity.class.getName(), hot.getComponent().getClassName());
        assertEquals(2, hot.getIntExtra("hobby_id", 0));
        assertEquals("女频", hot.getStringExtra("title"));

        // Type 6 takes a title and a JSON array of ids; the ids reach the list screen joined with
        // ":::", for example "1001:::1002:::1003".
        assertEquals(1, LandUtil.dispatch(activity, AppDriver.landingModel(6, 2, "推荐", "[\"1001\",\"1002\",\"1003\"]")));
        Intent list = shadow.getNextStartedActivity();
        assertEquals(RecommendBookListActivity.class.getName(), list.getComponent().getClassName());
        assertEquals("1001:::1002:::1003", list.getStringExtra("book_ids"));
        assertEquals("推荐", list.getStringExtra("title"));

        // Type 0 treats its parameter as a URL and opens it in the web activity, returning 2.
        assertEquals(2, LandUtil.dispatch(activity, AppDriver.landingModel(0, 1, "http://www.pagestream.example/page.html", null)));
        Intent web = shadow.getNextStartedActivity();
        assertEquals(BarHasSharedWebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://www.pagestream.example/page.html", web.getStringExtra("url"));
    }

    @Test
    public void anAlertTypeShowsTheMessage() {
        // Type 11 shows its second parameter as the alert message and starts no activity.
        assertEquals(2, LandUtil.dispatch(activity, AppDriver.landingModel(11, 2, "通知", "今晚维护")));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("今晚维护", shadowOf(dialog).getMessage().toString());
        assertNull(shadow.getNextStartedActivity());
    }

    @Test
    public void noTypeType18AndUnknownTypesOpenNothing() {
        assertEquals(-1, LandUtil.dispatch(activity, null));
        assertEquals(-1, LandUtil.dispatch(activity, AppDriver.landingModel(-1, 0, null, null)));
        // Type 18 returns 0, and type 99 returns 3 with an "unknown Type" toast; neither starts an
        // activity.
        assertEquals(0, LandUtil.dispatch(activity, AppDriver.landingModel(18, 0, null, null)));
        assertEquals(3, LandUtil.dispatch(activity, AppDriver.landingModel(99, 0, null, null)));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("unknown Type for "));
        assertNull(shadow.getNextStartedActivity());
    }

    @Test
    public void aHotGenderOrDiscussTypeTheAppDoesNotKnowOpensNothing() {
        // Hot id 5 and discuss type 3 are not known, so dispatch still returns 1 but opens
        // nothing.
        assertEquals(1, LandUtil.dispatch(activity, AppDriver.landingModel(10, 1, "5", null)));
        assertEquals(1, LandUtil.dispatch(activity, AppDriver.landingModel(22, 2, "3", "d1")));
        assertNull(shadow.getNextStartedActivity());
    }

    @Test
    public void paramsNotMatchingTheirCountOpenNothing() {
        // The count says one parameter but two are given, so a toast reports the mismatch instead
        // of HotActivity opening.
        assertEquals(1, LandUtil.dispatch(activity, AppDriver.landingModel(10, 1, "2", "extra")));
        assertNull(shadow.getNextStartedActivity());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("参数个数不对应"));
    }
}
