package com.pelverix.activity;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelverix.AppDriver;
import com.pelverix.R;
import com.pelverix.account.AccountCache;
import com.pelverix.common.HostSdkScope;
import com.pelverix.db.UserDao;
import com.pelverix.model.MsgLandModel;
import com.pelverix.model.RecommendEmptyItem;
import com.pelverix.model.RecommendGuideItem;
import com.pelverix.model.User;
import com.pelverix.util.LandUtil;
import com.pelverix.util.UserUtil;

import org.junit.After;
import org.junit.Before;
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
import bookserver.BookServer;
import roboguice.RoboGuice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The specials, a special's books, the recommended shelf, the user's vouchers and chosen categories, opened by landings. */
@RunWith(RobolectricTestRunner.class)
public class SpecialsAndUserListsTest {

    private final Context app = RuntimeEnvironment.getApplication();

    private final AppDriver driver = new AppDriver();

    @Before
    public void logInAtTheMainScreen() throws Exception {
        BookServer.start();
        UserUtil.setGuideFlag(1);
        UserUtil.setPerfIdSet(true, "test");
        User user = new User();
        user.setUserID("10002");
        user.setIsLogin("true");
        UserUtil.saveUser(user);
        RoboGuice.getInjector(app).getInstance(UserDao.class).saveUser(user);
        AccountManager.get(app).addAccountExplicitly(new Account("10002", AccountCache.getAccountType(app)), "secret", null);
        driver.launch();
        driver.runUntil(MainActivity.class, Duration.ofSeconds(10));
    }

    @After
    public void stopServer() {
        BookServer.stop();
        AccountCache.reset();
    }

    private static MsgLandModel model(int type, int paramCount, String param1, String param2) {
        MsgLandModel model = new MsgLandModel();
        model.setLandType(type);
        model.setParamCount(paramCount);
        model.setParam1(param1);
        model.setParam2(param2);
        return model;
    }

    private Activity open(Class<? extends Activity> screen) throws Exception {
        Activity activity = driver.runUntil(screen, Duration.ofSeconds(5));
        assertEquals(screen, activity.getClass());
        return activity;
    }

    private List<String> runUntilShown(String text) throws Exception {
        for (int i = 0; i < 50 && !driver.visibleTexts().contains(text); i++) {
            driver.runFor(Duration.ofMillis(200));
        }
        return driver.visibleTexts();
    }

    private static void click(ListView list, int position) {
        list.performItemClick(list.getChildAt(position), position, position);
    }

    @Test
    public void theSpecialsListOpensASpecialWhoseBooksOpenTheirDetails() throws Exception {
        LandUtil.dispatch(driver.current(), model(24, 0, "", ""));
        Activity specials = open(SpecialBookListActivity.class);
        List<String> texts = runUntilShown("星际书单");
        assertTrue(texts.toString(), texts.contains("经典随笔") && texts.contains("待补书单"));

        click((ListView) specials.findViewById(R.id.act_book_list_view), 0);
        Activity books = open(SpecialBookDetailsActivity.class);
        texts = runUntilShown("山海图志");
        assertTrue(texts.toString(), texts.contains("经典随笔") && texts.contains("城南旧事"));
        click((ListView) books.findViewById(R.id.act_book_list_view), 0);
        open(BookDetailsActivity.class);
    }

    @Test
    public void aRewardSpecialOpensABooksRewardRankingAndAnEmptyListShowsNoBooks() throws Exception {
        LandUtil.dispatch(driver.current(), model(20, 2, "sr2", "星际书单"));
        Activity books = open(SpecialBookDetailsActivity.class);
        assertTrue(runUntilShown("星河长歌").toString(), driver.visibleTexts().contains("星河长歌"));
        click((ListView) books.findViewById(R.id.act_book_list_view), 0);
        open(GrantedUploadBookPersonActivity.class);

        HostSdkScope.openBookListDetail(new WebView(driver.current()), "sr3");
        Activity empty = open(SpecialBookDetailsActivity.class);
        assertTrue(runUntilShown("暂无书籍").contains("书单详情"));
        assertEquals(0, ((ListView) empty.findViewById(R.id.act_book_list_view)).getAdapter().getCount());
    }

    @Test
    public void theVouchersListTheCouponsTheUserGotByMonth() throws Exception {
        LandUtil.dispatch(driver.current(), model(19, 0, "", ""));
        Activity vouchers = open(MyVouchersActivity.class);
        driver.runFor(Duration.ofSeconds(1));
        assertEquals(0, ((ListView) vouchers.findViewById(R.id.act_book_list_view)).getAdapter().getCount());

        new UserApi().sign("10002");
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        LandUtil.dispatch(driver.current(), model(19, 0, "", ""));
        driver.runFor(Duration.ofMillis(200));
        List<String> texts = runUntilShown(today + "  签到  +10");
        assertTrue(texts.toString(), texts.contains(today.substring(0, 7)));
    }

    @Test
    public void theUsersChosenCategoriesAreSavedAndListTheirBooks() throws Exception {
        HostSdkScope.openUserCategory(new WebView(driver.current()));
        Activity custom = open(PersonalityRecommendCustomActivity.class);
        List<String> texts = runUntilShown("春日来信");
        assertTrue(texts.toString(), texts.contains("城南旧事") && texts.contains("玄幻") && !texts.contains("山海图志"));
        ListView categories = custom.findViewById(R.id.act_personality_custom_categories);
        assertTrue(categories.isItemChecked(0));
        assertFalse(categories.isItemChecked(1));

        click(categories, 0);
        click(categories, 1);
        custom.findViewById(R.id.act_personality_custom_save).performClick();
        texts = runUntilShown("雨巷旧梦");
        assertTrue(texts.toString(), texts.contains("山海图志") && !texts.contains("城南旧事"));
        assertEquals(Arrays.asList("12"), new UserApi().getUserCategories("10002"));
        click((ListView) custom.findViewById(R.id.act_personality_custom_books), 0);
        open(BookDetailsActivity.class);

        driver.current().finish();
        click(categories, 1);
        custom.findViewById(R.id.act_personality_custom_save).performClick();
        for (int i = 0; i < 25 && bookCount(custom) > 0; i++) {
            driver.runFor(Duration.ofMillis(200));
        }
        assertEquals(0, bookCount(custom));
    }

    @Test
    public void theRecommendedShelfStacksTheRecommendedBooksBetweenTheGuideAndTheEndCard() throws Exception {
        LandUtil.dispatch(driver.current(), model(28, 1, "1", ""));
        Activity shelf = open(BookShelfRecommendActivity.class);
        ViewGroup cards = shelf.findViewById(R.id.act_bf_recommend_cards);
        for (int i = 0; i < 25 && cards.getChildCount() == 0; i++) {
            driver.runFor(Duration.ofMillis(200));
        }
        assertEquals(RecommendGuideItem.BF_GUIDE_TAG, top(cards).getTag());
        top(cards).performClick();
        assertEquals("星河长歌", ((TextView) top(cards).findViewById(R.id.item_bf_recommend_tv)).getText().toString());
        assertEquals("连载中的星际长篇。", ((TextView) top(cards).findViewById(R.id.item_bf_recommend_desc)).getText().toString());
        top(cards).performClick();
        BookDetailsActivity details = (BookDetailsActivity) open(BookDetailsActivity.class);
        assertTrue(runUntilShown("云中客").contains("云中客"));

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

    private static View top(ViewGroup cards) {
        return cards.getChildAt(cards.getChildCount() - 1);
    }

    private static int bookCount(Activity custom) {
        return ((ListView) custom.findViewById(R.id.act_personality_custom_books)).getAdapter().getCount();
    }
}
