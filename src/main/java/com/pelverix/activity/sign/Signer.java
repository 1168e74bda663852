package com.pelverix.activity.sign;

import android.content.Context;

import com.pelverix.model.bookdetail.BookItem;

import java.util.List;

/**
 * The host of the sign-in panels: it holds the week's sign-in state, answers the panels' questions
 * about it and carries out what the user taps ({@link ClickEvent}).
 */
public interface Signer {

    /** What the main sign-in button does next; code is the tag SignInfoView keeps on the button. */
    enum NextAction {
        /** not signed in today */
        SIGNING(0),
        /** signed in today, nothing left to do */
        SIGNED(1),
        /** days of this week can be made up */
        REPAIR(2),
        /** all 7 days signed, the prize can be drawn */
        DRAWER(3),
        /** the prize is drawn and can be shared */
        SHARE(4);

        public final int code;

        NextAction(int code) {
            this.code = code;
        }
    }

    Context getContext();

    /** Closes the sign-in panels. */
    void close();

    void onClickEvent(ClickEvent event);

    NextAction getNextAction();

    /** Days signed this week (0..7). */
    int getSignedDays();

    /** Missed days of this week that can still be made up. */
    int getRepairableDays();

    /** Gold a make-up costs now. */
    int getRepairPrice();

    /** Whether making up the missed days earns a coupon reward. */
    boolean hasRepairReward();

    /** Name of the prize drawn this week. */
    String getPrizeName();

    boolean isVip();

    /** Coupons the sign-in gave. */
    int getCouponCount();

    /** Books recommended with the reward; may be null. */
    List<BookItem> getRecommendBooks();

    /** Screen width and height in pixels. */
    int[] getScreenSize();
}
