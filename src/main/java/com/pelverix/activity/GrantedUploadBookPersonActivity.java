/*
 * Shows a book's reward ranking in a pull-to-refresh list and lets the user reward the book with
 * gold coins. The Book comes from the launching intent and is read in onActionBarCreate; onCreate
 * stops early while it is still null. Pages of rewards arrive through RewardsLoadTask, where page
 * 1 replaces the list and later pages append, guarded by the shared loading flag. An amount from
 * the dice or the text box is checked in onClick and sent by submitReward. A successful reward
 * lowers the cached balance, broadcasts an event, reloads page 1 and fetches the user again.
 */
package com.pelverix.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.pelverix.task.RewardsLoadTask;

import com.core.sdk.core.ActionBarMenu;
import com.core.sdk.core.BaseEvent;
import com.core.sdk.core.Location;
import com.core.sdk.ui.listview.PullToRefreshListView;
import com.core.sdk.utils.StringUtil;
import com.core.sdk.utils.ToastUtil;
import com.pelverix.R;
import com.pelverix.adapter.RewardAdapter;
import com.pelverix.base.SupperActivity;
import com.pelverix.base.SupperApplication;
import com.pelverix.model.Book;
import com.pelverix.model.BookRewards;
import com.pelverix.model.ExcetionalSeries;
import com.pelverix.model.User;
import com.pelverix.service.SettingService;
import com.pelverix.task.RewardBookTask;
import com.pelverix.task.UserFetchTask;
import com.pelverix.util.KeyBoardManager;
import com.pelverix.util.UserUtil;
import com.pelverix.util.AnalyticsUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Random;

import roboguice.inject.InjectView;

/**
 * 书籍打赏榜Activity
 */
public class GrantedUploadBookPersonActivity extends SupperActivity implements View.OnClickListener, PullToRefreshListView.OnRefreshListener {

    /**
     * Rewards list; initFooter adds a footer holding the totals for count and gold.
     */
    @InjectView(R.id.act_special_bla_listView)
    PullToRefreshListView listView;

    private RewardAdapter adapter;
    private Book book;
    /**
     * Balance read once from the local user in onCreate and lowered after each successful reward;
     * onClick checks amounts against it. It stays 0 with no local user, so any amount goes to
     * onGoldNotEnough.
     */
    private int goldNum;

    @InjectView(R.id.layout_special_for_dialog_balance)
    TextView balanceView;

    @InjectView(R.id.layout_special_for_dialog_balance_layout)
    View balanceLayout;

    @InjectView(R.id.layout_special_for_dialog_editNum)
    EditText editNum;

    @InjectView(R.id.layout_special_for_dialog_dice)
    View diceView;

    @InjectView(R.id.layout_special_for_dialog_cancel)
    TextView cancelView;

    private TextView totalPersonView;

    private TextView totalGoldView;

    /**
     * Last totals written to the footer, compared with each response so unchanged totals are not
     * rewritten; both start at 0, so a first response with zero count and zero gold leaves the
     * footer text as inflated.
     */
    private int rewardGold;

    private int rewardCount;

    /**
     * True from onPreExecute until onFinally of a page load; loadRewards returns at once while it
     * is set, so the extra request is dropped, not queued.
     */
    private boolean loading = false;

    private boolean userLoading = false;

    /**
     * Copied from the last response; once true, onBottomRefresh stops asking for more pages.
     */
    private boolean rewardsEnd = false;

    /**
     * Last page that returned items, starting at 1; a page that comes back empty leaves it
     * unchanged.
     */
    private int page = 1;

    /**
     * The Book travels as the intent's extra data and is read back in onActionBarCreate.
     */
    public static Intent createIntent(Context context, Book book) {
        Intent intent = new Intent(context, GrantedUploadBookPersonActivity.class);
        putExtraData(intent, book);
        return intent;
    }

    @Override
    protected int getContentView() {
        return R.layout.act_special_book_granted;
    }

    @Override
    protected ActionBarMenu onActionBarCreate() {
        book = (Book) getExtraData();
        return new ActionBarMenu("打赏榜");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a book nothing below runs: no adapter, listeners or first load.
        if (book == null)
            return;
        initLayout();
        initFooter();
        adapter = new RewardAdapter(this);
        listView.setAdapter(adapter);
        listView.setOnRefreshListener(this);
        cancelView.setOnClickListener(this);
        diceView.setOnClickListener(this);
        balanceLayout.setOnClickListener(this);
        loadRewards(1, true);

        User localUser = UserUtil.getUser();
        if (localUser != null) {
            // The balance is cast to int before it is shown and stored.
            this.goldNum = (int) localUser.getAndroidGoldNum();
            if (goldNum > 0) {
                String str = goldNum + " 金币";
                balanceView.setText(str);
            } else {
                balanceView.setText("无可用金币，请充值");
            }
        } else {
            balanceView.setText("");
        }
        // The editor action only hides the keyboard; returning true consumes it so the default
        // action does not run.
        editNum.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                KeyBoardManager.getInstance(GrantedUploadBookPersonActivity.this).hideSoftInputFromView(editNum);
                return true;
            }
        });

        // Taps anywhere else on the screen reach the last branch of onClick, which hides the
        // keyboard.
        getGlobalView().setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {

        if (view == diceView) {
            Random random = new Random();
            // nextInt(191) gives 0 to 190, so the suggestion ranges from 10 to 200 inclusive.
            int i = random.nextInt(191) + 10;
            editNum.setText(String.valueOf(i));
            trackClick("书籍-随机金额");
        } else if (view == cancelView) {
            String textString = editNum.getText().toString().trim();
            if (StringUtil.isEmpty(textString)) {
                ToastUtil.show(this, "请输入打赏金额");
            } else {
                int index = 0;
                try {
                    // Text that is not a number, or one beyond int range such as "99999999999",
                    // throws and is rejected here.
                    index = Integer.parseInt(textString);
                } catch (Exception e) {
                    ToastUtil.show(this, "输入不合法");
                    return;
                }
                if (index <= 0) {
                    ToastUtil.show(this, "打赏金币数必须>0");
                    return;
                }
                if (index > this.goldNum) {
                    onGoldNotEnough();
                    return;
                }
                // The analytics event is logged when the request starts, before its result is
                // known.
                this.submitReward(index);
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("Reward_Done", "书籍-打赏金额 = " + index);
                AnalyticsUtil.onEvent(this, "Reward_Done", map);
                KeyBoardManager.getInstance(this).hideSoftInputFromView(editNum);
            }
        } else if (view == balanceLayout) {
            startActivity(R1Activity.createIntentFrom(this, "打赏"));
            trackClick("书籍-充值");
        } else {
            KeyBoardManager.getInstance(this).hideSoftInputFromView(editNum);
        }
    }

    private void trackClick(String buttonName) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("Reward_Click", buttonName);
        AnalyticsUtil.onEvent(this, "Reward_Click", map);
    }

    private void initFooter() {
        View footView = layoutInflater.inflate(R.layout.layout_granted_footer, null);
        totalPersonView = (TextView) footView.findViewById(R.id.layout_granted_footer_total_pnumber);
        totalGoldView = (TextView) footView.findViewById(R.id.layout_granted_footer_total_gnumber);
        listView.addFooterView(footView);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (adapter != null) {
            adapter.release();
        }
    }

    /**
     * The page parameter shadows the field; the field is updated only in handleRewards once items
     * arrive. Example: with page 2 loaded, a bottom refresh passes 3, and a non-empty response
     * sets the field to 3.
     */
    private void loadRewards(final int page, final boolean showDialog) {
        if (loading)
            return;
        if (showDialog)
            showProgressDialog("加载中...");
        new RewardsLoadTask(this, book.getBookID(), page) {

            @Override
            protected void onSuccess(Object t) throws Exception {
                this.handleRewards((BookRewards) t);
            }

            @Override
            protected void onPreExecute() throws Exception {
                super.onPreExecute();
                GrantedUploadBookPersonActivity.this.loading = true;
            }

            // Called from onSuccess with the response; super.onSuccess still runs first.
            protected void handleRewards(BookRewards rewards) throws Exception {
                super.onSuccess(rewards);
                if (rewards != null) {
                    rewardsEnd = rewards.isEnd();
                    if (rewards.getCount() != rewardCount || rewards.getNum() != rewardGold) {
                        rewardCount = rewards.getCount();
                        rewardGold = rewards.getNum();
                        String pStr = "共" + rewardCount + "人打赏";
                        String gStr = "获得 " + rewardGold + "金币";
                        totalPersonView.setText(pStr);
                        totalGoldView.setText(gStr);
                    }
                    List<ExcetionalSeries> rewardsList = rewards.getRewards();
                    if (rewardsList != null && rewardsList.size() != 0) {
                        // Page 1 clears the adapter so a refresh replaces the list, while later
                        // pages append to it.
                        if (this.getPage() == 1) adapter.clearItems();
                        GrantedUploadBookPersonActivity.this.page = this.getPage();
                        for (ExcetionalSeries reward : rewardsList) {
                            adapter.addItem(reward, null);
                        }
                    }
                }
            }

            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
                GrantedUploadBookPersonActivity.this.closeProgressDialog();
                GrantedUploadBookPersonActivity.this.loading = false;
                GrantedUploadBookPersonActivity.this.listView.setTopRefreshComplete();
                GrantedUploadBookPersonActivity.this.listView.setBottomRefreshComplete();
                GrantedUploadBookPersonActivity.this.adapter.notifyDataSetChanged();
            }
        }.execute();
    }

    /**
     * The balance is checked again against the stored user. With no user the check is skipped and
     * the task gets a null user ID.
     */
    private void submitReward(final int rewardNum) {
        User user = UserUtil.getUser();
        if (user != null) {
            if (user.getAndroidGoldNum() < rewardNum) {
                onGoldNotEnough();
                return;
            }
        }
        // The submit view stays disabled until onFinally, so a second tap cannot start another
        // reward while one is in flight.
        cancelView.setEnabled(false);
        new RewardBookTask(this, book.getBookID(), user == null ? null : user.getUserID(), rewardNum) {

            @Override
            protected void onSuccess(Object t) throws Exception {
                this.handleReward((Boolean) t);
            }

            protected void handleReward(Boolean result) throws Exception {
                super.onSuccess(result);
                ToastUtil.show(SupperApplication.getInstance(), "打赏成功");
                editNum.setText("");
                // The shown balance is lowered locally by the amount rather than read from the
                // server.
                GrantedUploadBookPersonActivity.this.goldNum -= rewardNum;
                String str = GrantedUploadBookPersonActivity.this.goldNum + " 金币";
                balanceView.setText(str);
                BaseEvent evt = new BaseEvent(Location.any, SettingService.EVENT_215);
                GrantedUploadBookPersonActivity.this.sendEvent(evt);
                // Reloads page 1 with a dialog; if a page load is still running, this request is
                // dropped by the loading guard.
                refresh();
                User user = UserUtil.getUser();
                if (user != null) {
                    loadUser(user.getUserID());
                }
            }

            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
                GrantedUploadBookPersonActivity.this.cancelView.setEnabled(true);
            }
        }.execute();
    }

    private void refresh() {
        loadRewards(1, true);
    }

    /**
     * Guarded by userLoading so only one fetch runs at a time; onFinally clears the flag whatever
     * the outcome.
     */
    private void loadUser(final String userID) {
        if (userLoading)
            return;
        userLoading = true;
        new UserFetchTask(this, userID) {

            @Override
            protected void onSuccess(Object t) throws Exception {
                this.handleUser((User) t);
            }

            protected void handleUser(User user) throws Exception {
            }

            @Override
            protected void onException(Exception e) throws RuntimeException {
                super.onException(e);
            }

            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
                GrantedUploadBookPersonActivity.this.userLoading = false;
            }

        }.execute();
    }

    @Override
    public void onTopRefresh() {
        refresh();
    }

    /**
     * Returns whether a next-page load was started; no request is made at the end of the list or
     * while a load is running.
     */
    @Override
    public boolean onBottomRefresh() {
        if (!rewardsEnd && !loading) {
            // Later pages load without the progress dialog, since the list shows its own bottom
            // indicator.
            this.loadRewards(page + 1, false);
            return true;
        }
        return false;
    }

}
