package com.pelverix.activity;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.pelverix.AppDriver;
import com.pelverix.R;
import com.pelverix.account.AccountCache;
import com.pelverix.common.HostSdkScope;
import com.pelverix.model.RecommendEmptyItem;
import com.pelverix.model.RecommendGuideItem;
import com.pelverix.util.LandUtil;
import com.pelverix.util.UserUtil;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import api.UserApi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The specials, a special's books, the recommended shelf, the user's vouchers and chosen categories, opened by landings. */
@RunWith(RobolectricTestRunner.class)
public class SpecialsAndUserListsTest {

    private final Context app = RuntimeEnvironment.getApplication();

    private final AppDriver driver = new AppDriver();

    @Rule
    public final AppDriver.StandInServer standInServer = AppDriver.standInServerResettingAccounts();

    /**
     * Both flags are set and the account is put on the device before the launch, so the app starts
     * already logged in and goes straight to the main screen; each landing below starts from
     * driver.current() on that screen.
     */
    @Before
    public void logInAtTheMainScreen() throws Exception {
        AppDriver.markGuideSeenAndPreferenceChosen();
        AppDriver.logInOnTheDevice("10002", "secret", 0);
        driver.launchUntilMainScreen();
    }

    /**
     * Waits up to five seconds of looper time for an activity of the given class. It fails if a
     * different activity is reached, so each step checks its screen before using that screen's
     * views.
     */
    private Activity open(Class<? extends Activity> screen) throws Exception {
        Activity activity = driver.runUntil(screen, Duration.ofSeconds(5));
        assertEquals(screen, activity.getClass());
        return activity;
    }

    @Test
    public void theSpecialsListOpensASpecialWhoseBooksOpenTheirDetails() throws Exception {
        LandUtil.dispatch(driver.current(), AppDriver.landingModel(24, 0, "", ""));
        Activity specials = open(SpecialBookListActivity.class);
        List<String> texts = driver.runUntilShown("星际书单");
        assertTrue(texts.toString(), texts.contains("经典随笔") && texts.contains("待补书单"));

        // Tapping the first special opens its books, whose list contains 山海图志. Tapping the first
        // book must then open that book's details.
        AppDriver.tapItem((ListView) specials.findViewById(R.id.act_book_list_view), 0);
        Activity books = open(SpecialBookDetailsActivity.class);
        texts = driver.runUntilShown("山海图志");
        assertTrue(texts.toString(), texts.contains("经典随笔") && texts.contains("城南旧事"));
        AppDriver.tapItem((ListView) books.findViewById(R.id.act_book_list_view), 0);
        open(BookDetailsActivity.class);
    }

    @Test
    public void aRewardSpecialOpensABooksRewardRankingAndAnEmptyListShowsNoBooks() throws Exception {
        // Landing type 20, subtype 2, id sr2 opens a special's books directly; in this special a
        // book tap opens a reward ranking rather than book details.
        LandUtil.dispatch(driver.current(), AppDriver.landingModel(20, 2, "sr2", "星际书单"));
        Activity books = open(SpecialBookDetailsActivity.class);
        // The message shown on failure is the list runUntilShown returned; the check itself reads
        // the texts visible afterwards.
        assertTrue(driver.runUntilShown("星河长歌").toString(), driver.visibleTexts().contains("星河长歌"));
        AppDriver.tapItem((ListView) books.findViewById(R.id.act_book_list_view), 0);
        open(GrantedUploadBookPersonActivity.class);

        // The call a web page makes through the host SDK opens special sr3, which has no books.
        // The screen shows its empty text and its adapter has zero rows.
        HostSdkScope.openBookListDetail(new WebView(driver.current()), "sr3");
        Activity empty = open(SpecialBookDetailsActivity.class);
        assertTrue(driver.runUntilShown("暂无书籍").contains("书单详情"));
        assertEquals(0, ((ListView) empty.findViewById(R.id.act_book_list_view)).getAdapter().getCount());
    }

    @Test
    public void theVouchersListTheCouponsTheUserGotByMonth() throws Exception {
        // logged out, the screen asks for the login first and loads once it is back
        Context app = RuntimeEnvironment.getApplication();
        // The device account and the account cache are both cleared so that the landing finds no
        // logged-in user.
        AccountManager.get(app).removeAccountExplicitly(AccountCache.getAccount(app));
        AccountCache.reset();
        LandUtil.dispatch(driver.current(), AppDriver.landingModel(19, 0, "", ""));
        // The vouchers screen opens first and starts the login over itself, which makes it the
        // second-to-last activity opened.
        Activity login = open(LoginActivityNew.class);
        Activity vouchers = driver.opened().get(driver.opened().size() - 2);
        assertEquals(MyVouchersActivity.class, vouchers.getClass());
        ((EditText) login.findViewById(R.id.act_login_phone)).setText("13800000002");
        ((EditText) login.findViewById(R.id.act_login_pwd)).setText("secret2");
        // After one second of looper time the submitted login must have finished itself, leaving
        // the vouchers screen under it.
        login.findViewById(R.id.act_login_submit).performClick();
        driver.runFor(Duration.ofSeconds(1));
        assertTrue(login.isFinishing());
        // back in front
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(vouchers);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(vouchers);
        View empty = vouchers.findViewById(R.id.act_book_list_empty_tv);
        // The empty text turns visible only once the load has answered with no coupons; polled up
        // to 25 × 200 ms.
        for (int i = 0; i < 25 && empty.getVisibility() != View.VISIBLE; i++) {
            driver.runFor(Duration.ofMillis(200));
        }
        assertEquals("暂无礼券", ((TextView) empty).getText().toString());
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(0, ((ListView) vouchers.findViewById(R.id.act_book_list_view)).getAdapter().getCount());

        // A server-side sign-in for 10002 adds today's row. A second landing 19 reloads the list.
        // The row reads date, two spaces, 签到, two spaces, +10. It sits under its month heading,
        // the first seven characters of yyyy-MM-dd, that is yyyy-MM.
        new UserApi().sign("10002");
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        LandUtil.dispatch(driver.current(), AppDriver.landingModel(19, 0, "", ""));
        driver.runFor(Duration.ofMillis(200));
        List<String> texts = driver.runUntilShown(today + "  签到  +10");
        assertTrue(texts.toString(), texts.contains(today.substring(0, 7)));
    }

    @Test
    public void theUsersChosenCategoriesAreSavedAndListTheirBooks() throws Exception {
        // the cards of this preference list 都市 twice (男频分类, VIP分类): it is listed once
        UserUtil.setPerfId(2);
        // With preference 2 set, the host-SDK call opens the user's category choice.
        HostSdkScope.openUserCategory(new WebView(driver.current()));
        Activity custom = open(PersonalityRecommendCustomActivity.class);
        List<String> texts = driver.runUntilShown("春日来信");
        assertTrue(texts.toString(), texts.contains("城南旧事") && texts.contains("玄幻") && !texts.contains("山海图志"));
        ListView categories = custom.findViewById(R.id.act_personality_custom_categories);
        // Three rows though 都市 appears on two cards; only the first starts checked.
        assertEquals(3, categories.getAdapter().getCount());
        assertTrue(categories.isItemChecked(0));
        assertFalse(categories.isItemChecked(1));

        // One tap on each of the three rows and a save. The books change, and the server then
        // holds exactly ["12"] for 10002.
        AppDriver.tapItem(categories, 0);
        AppDriver.tapItem(categories, 1);
        AppDriver.tapItem(categories, 2);
        custom.findViewById(R.id.act_personality_custom_save).performClick();
        texts = driver.runUntilShown("雨巷旧梦");
        assertTrue(texts.toString(), texts.contains("山海图志") && !texts.contains("城南旧事"));
        assertEquals(Arrays.asList("12"), new UserApi().getUserCategories("10002"));
        AppDriver.tapItem((ListView) custom.findViewById(R.id.act_personality_custom_books), 0);
        open(BookDetailsActivity.class);

        // Finishing the book details brings the choice screen back. One more tap on the second row
        // and a save leave a choice whose book list empties, polled up to 25 × 200 ms.
        driver.current().finish();
        AppDriver.tapItem(categories, 1);
        custom.findViewById(R.id.act_personality_custom_save).performClick();
        for (int i = 0; i < 25 && bookCount(custom) > 0; i++) {
            driver.runFor(Duration.ofMillis(200));
        }
        assertEquals(0, bookCount(custom));
    }

    @Test
    public void theRecommendedShelfStacksTheRecommendedBooksBetweenTheGuideAndTheEndCard() throws Exception {
        // Landing type 28, subtype 1, id "1" opens the recommended shelf, whose cards are added
        // after a load, so the group is polled until it has children.
        LandUtil.dispatch(driver.current(), AppDriver.landingModel(28, 1, "1", ""));
        Activity shelf = open(BookShelfRecommendActivity.class);
        ViewGroup cards = shelf.findViewById(R.id.act_bf_recommend_cards);
        for (int i = 0; i < 25 && cards.getChildCount() == 0; i++) {
            driver.runFor(Duration.ofMillis(200));
        }
        // The guide card is on top first; a click on it leaves the first recommended book on top.
        assertEquals(RecommendGuideItem.BF_GUIDE_TAG, top(cards).getTag());
        top(cards).performClick();
        assertEquals("星河长歌", ((TextView) top(cards).findViewById(R.id.item_bf_recommend_tv)).getText().toString());
        assertEquals("连载中的星际长篇。", ((TextView) top(cards).findViewById(R.id.item_bf_recommend_desc)).getText().toString());
        // A click on a book card opens that book's details.
        top(cards).performClick();
        BookDetailsActivity details = (BookDetailsActivity) open(BookDetailsActivity.class);
        assertTrue(driver.runUntilShown("云中客").contains("云中客"));

        // Once the details are closed, iv_del and iv_love each take the top book off the stack.
        // After three books the end card is left on top.
        details.finish();
        top(cards).findViewById(R.id.iv_del).performClick();
        assertEquals("城南旧事", ((TextView) top(cards).findViewById(R.id.item_bf_recommend_tv)).getText().toString());
        top(cards).findViewById(R.id.iv_love).performClick();
        assertEquals("长安十二时", ((TextView) top(cards).findViewById(R.id.item_bf_recommend_tv)).getText().toString());
        top(cards).findViewById(R.id.iv_love).performClick();
        assertEquals(RecommendEmptyItem.BF_EMPTY_TAG, top(cards).getTag());
        assertEquals("没有更多推荐了",
                ((TextView) top(cards).findViewById(R.id.id_item_bf_recommend_empty_desc)).getText().toString());
    }

    /**
     * The last child is drawn over the others, so it is the card on top; with no children
     * getChildAt(-1) returns null.
     */
    private static View top(ViewGroup cards) {
        return cards.getChildAt(cards.getChildCount() - 1);
    }

    /**
     * Row count of the choice screen's book list adapter.
     */
    private static int bookCount(Activity custom) {
        return ((ListView) custom.findViewById(R.id.act_personality_custom_books)).getAdapter().getCount();
    }
}
