/*
 * Runs the daily sign-in: it builds the three panels, loads the week's sign-in record on every
 * resume and the recommended books once, and answers the panels' Signer questions from that state.
 * Panel taps arrive through onClickEvent, which starts a background task (sign, make up, draw) or
 * another screen. Each task's success rebinds a panel, and sign-ins then reload the week in
 * onFinally so the answers stay in step with the server. The shared state is week, prizeName,
 * couponCount and recommendBooks, written only in task callbacks.
 */
package com.pelverix.activity.sign;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.ViewGroup;

import com.core.sdk.core.ActionBarMenu;
import com.google.inject.Inject;
import com.pelverix.R;
import com.pelverix.activity.LoginActivityNew;
import com.pelverix.activity.OpenVipActivity;
import com.pelverix.activity.R1Activity;
import com.pelverix.activity.ShareHelper;
import com.pelverix.base.BaseTask;
import com.pelverix.base.SupperActivity;
import com.pelverix.exception.UserNeverLoginedException;
import com.pelverix.model.Coupon;
import com.pelverix.model.PunchPrize;
import com.pelverix.model.PunchWeek;
import com.pelverix.model.RecommendBook;
import com.pelverix.model.Result;
import com.pelverix.model.User;
import com.pelverix.model.VipInfo;
import com.pelverix.model.bookdetail.BookItem;
import com.pelverix.util.UserUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import api.ApiClient;
import api.UserApi;

/**
 * The daily sign-in screen, host of the sign-in panels. The week is the last 7 days (today and the 6 before),
 * the days the server lets a user make up (a VIP for free, others at the server's price); signing in all 7 lets
 * the user draw the week's prize; the reward recommends the server's books. Without a
 * logged-in user the info panel offers the login screen.
 */
public class SignActivity extends SupperActivity implements Signer {

    public static Intent createIntent(Context context) {
        return new Intent(context, SignActivity.class);
    }

    @Inject
    UserApi userApi;

    private SignInfoView infoView;
    private SignRepairView repairView;
    private SignAwardView awardView;

    /**
     * Null before the first load and after a failed one; every Signer answer treats null as
     * nothing signed.
     */
    private PunchWeek week;
    /** The prize drawn here; the server keeps it, this screen knows it once drawn. */
    private String prizeName;
    /**
     * Coupons won by the last sign-in or make-up, shown by the award panel.
     */
    private int couponCount;
    private List<BookItem> recommendBooks;

    @Override
    protected int getContentView() {
        return R.layout.act_sign;
    }

    @Override
    protected ActionBarMenu onActionBarCreate() {
        return new ActionBarMenu("每日签到");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Panels are added in this order, so later ones draw over the info panel; only the make-up
        // panel starts hidden.
        ViewGroup root = (ViewGroup) find(R.id.act_sign_root);
        infoView = SignInfoView.create(this);
        repairView = SignRepairView.create(this);
        awardView = SignAwardView.create(this);
        root.addView(infoView.getView());
        root.addView(repairView.getView());
        root.addView(awardView.getView());
        repairView.hide();
        loadRecommendBooks();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // also after the login, VIP and recharge screens
        loadWeek();
    }

    @Override
    protected void onDestroy() {
        infoView.release();
        repairView.release();
        awardView.release();
        super.onDestroy();
    }

    private void loadWeek() {
        infoView.showLoading();
        new BaseTask<PunchWeek>(this) {
            @Override
            public PunchWeek call() throws Exception {
                // With no logged-in user currentUser throws, and onException shows that error in
                // the info panel.
                Result result = userApi.getSignDetails(currentUser().getUserID());
                return (PunchWeek) result.getReturnJSON();
            }

            @Override
            protected boolean showLoading() {
                return false;
            }

            @Override
            protected void onSuccess(PunchWeek punchWeek) throws Exception {
                super.onSuccess(punchWeek);
                week = punchWeek;
                infoView.bind(SignActivity.this);
            }

            @Override
            protected void onException(Exception e) throws RuntimeException {
                super.onException(e);
                // Clearing the week makes getNextAction answer SIGNING until a load succeeds.
                week = null;
                infoView.showError(SignActivity.this, e);
            }
        }.execute();
    }

    private void loadRecommendBooks() {
        new BaseTask<List<RecommendBook>>(this) {
            @Override
            public List<RecommendBook> call() throws Exception {
                return userApi.getRecommendBooks();
            }

            @Override
            protected boolean showLoading() {
                return false;
            }

            @Override
            protected void onSuccess(List<RecommendBook> books) throws Exception {
                super.onSuccess(books);
                // RecommendBook is a BookItem subtype, which lets the list be copied as BookItems;
                // a null answer keeps the list null.
                recommendBooks = books == null ? null : new ArrayList<BookItem>(books);
            }
        }.execute();
    }

    /**
     * Reads the stored user on each call; callers inside call() turn a missing login into the
     * task's failure.
     */
    private static User currentUser() throws UserNeverLoginedException {
        User user = UserUtil.getUser();
        if (user == null) {
            throw new UserNeverLoginedException();
        }
        return user;
    }

    /** Signs in today, or makes up every missed day of the week (repair); then shows the coupons won. */
    private void sign(final boolean repair) {
        // The missed days and the VIP flag are taken on the main thread before the task starts,
        // from the week as loaded at that moment.
        final List<String> days = repair ? missedDays() : null;
        final boolean vip = isVip();
        new BaseTask<Coupon>(this) {
            private int won;

            @Override
            public Coupon call() throws Exception {
                String userId = currentUser().getUserID();
                if (!repair) {
                    Coupon coupon = userApi.sign(userId);
                    won = coupon.getCouponNum();
                    return coupon;
                }
                Coupon coupon = null;
                for (String day : days) {
                    // Sends one request per missed day, oldest first. won sums each day's coupons,
                    // while the returned coupon is the last day's, and its total is the one
                    // stored. With no missed days nothing is sent and null comes back.
                    coupon = userApi.repairSign(userId, day, vip);
                    won += coupon.getCouponNum();
                }
                return coupon;
            }

            @Override
            protected void onSuccess(Coupon coupon) throws Exception {
                super.onSuccess(coupon);
                User user = UserUtil.getUser();
                // A null coupon (no days to make up) leaves the stored user's coupon total as it
                // was.
                if (user != null && coupon != null) {
                    user.setCoupon(coupon.getTotal());
                    UserUtil.saveUser(user);
                }
                couponCount = won;
                repairView.hide();
                awardView.bind(SignActivity.this);
                awardView.show();
            }

            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
                // Reloads on success and failure alike, so the info panel shows the server's
                // record after every attempt.
                loadWeek();
            }
        }.execute();
    }

    private void drawPrize() {
        new BaseTask<PunchPrize>(this) {
            @Override
            public PunchPrize call() throws Exception {
                return userApi.getSignLuckyDetail(currentUser().getUserID());
            }

            @Override
            protected void onSuccess(PunchPrize prize) throws Exception {
                super.onSuccess(prize);
                // With the name set, getNextAction moves from DRAWER to SHARE, and the rebind
                // shows that.
                prizeName = prize.getPrizeName();
                infoView.bind(SignActivity.this);
            }
        }.execute();
    }

    private void share() {
        ShareHelper helper = new ShareHelper(this, true);
        // NextAction.SHARE is offered only once prizeName is set, so the text names the drawn
        // prize.
        helper.setShareInfo("每日签到", "我签满 7 天抽得" + prizeName, null, null, ApiClient.getBaseUrl(), null);
        helper.show2();
    }

    /** The days of the week, oldest first, today last. */
    private static List<String> weekDays() {
        SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd");
        Calendar day = Calendar.getInstance();
        // Starts six days back and steps forward a day at a time; Calendar.add carries across
        // month and year ends, so the 7 strings are consecutive days.
        day.add(Calendar.DAY_OF_MONTH, -6);
        List<String> days = new ArrayList<>(7);
        for (int i = 0; i < 7; i++) {
            days.add(fmt.format(day.getTime()));
            day.add(Calendar.DAY_OF_MONTH, 1);
        }
        return days;
    }

    /** The days before today in the week not signed in. */
    private List<String> missedDays() {
        List<String> days = weekDays();
        // Index 6 is today, which is signed in normally, not made up.
        days.remove(6);
        List<String> missed = new ArrayList<>();
        for (String day : days) {
            // Days match as yyyy-MM-dd strings, so the server's sign days must use that format;
            // with no week, each of the 6 days counts as missed.
            if (week == null || week.getSignDays() == null || !week.getSignDays().contains(day)) {
                missed.add(day);
            }
        }
        return missed;
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public void close() {
        // Only the make-up and award panels close; the info panel stays.
        repairView.hide();
        awardView.hide();
    }

    @Override
    public void onClickEvent(ClickEvent event) {
        switch (event) {
            case EVENT_SIGNING:
                sign(false);
                break;
            case EVENT_OPEN_REPAIR:
                // Bound before showing so the panel lists the current missed days and price.
                repairView.bind(this);
                repairView.show();
                break;
            case EVENT_REPAIR:
                sign(true);
                break;
            case EVENT_DRAWER:
                drawPrize();
                break;
            case EVENT_SHARE:
                share();
                break;
            case EVENT_RELOAD_INFO:
                loadWeek();
                break;
            case EVENT_JUMP_LOGIN:
                startActivity(LoginActivityNew.createIntent(this));
                break;
            case EVENT_OPEN_VIP:
                startActivity(OpenVipActivity.createIntent(this));
                break;
            case EVENT_RECHARGE:
                startActivity(R1Activity.createIntentFrom(this, "每日签到"));
                break;
        }
    }

    @Override
    public NextAction getNextAction() {
        // Example: today signed with 2 days missed gives 5 signed days and REPAIR; with none
        // missed, 7 days give DRAWER, then SHARE after the draw.
        if (week == null || !week.isTodaySigned()) {
            return NextAction.SIGNING;
        }
        if (getSignedDays() == 7) {
            return prizeName == null ? NextAction.DRAWER : NextAction.SHARE;
        }
        return getRepairableDays() > 0 ? NextAction.REPAIR : NextAction.SIGNED;
    }

    @Override
    public int getSignedDays() {
        // Counts the six earlier days minus the missed ones, plus today if signed: 2 missed with
        // today unsigned gives 7 - 2 - 1 = 4.
        return 7 - missedDays().size() - (week != null && week.isTodaySigned() ? 0 : 1);
    }

    @Override
    public int getRepairableDays() {
        return missedDays().size();
    }

    /** The server's price of a missed day for every day to make up. */
    @Override
    public int getRepairPrice() {
        // Example: a server price of 10 with 3 missed days gives 30; no week gives 0.
        return week == null ? 0 : week.getRepairPrice() * getRepairableDays();
    }

    /** Every day made up earns its sign-in coupons. */
    @Override
    public boolean hasRepairReward() {
        return getRepairableDays() > 0;
    }

    @Override
    public String getPrizeName() {
        return prizeName;
    }

    @Override
    public boolean isVip() {
        VipInfo vipInfo = UserUtil.getVipInfo();
        // VIP here means a positive free time in the stored VIP info; with no VIP info stored, the
        // user is not VIP.
        return vipInfo != null && vipInfo.getVipFreeTime() > 0;
    }

    @Override
    public int getCouponCount() {
        return couponCount;
    }

    /** The books the server recommends, once they came. */
    @Override
    public List<BookItem> getRecommendBooks() {
        return recommendBooks;
    }

    @Override
    public int[] getScreenSize() {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        return new int[]{metrics.widthPixels, metrics.heightPixels};
    }
}
