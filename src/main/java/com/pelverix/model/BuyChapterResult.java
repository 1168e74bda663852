package com.pelverix.model;

/**
 * What a purchase cost (read with Gson): gold and coupons spent.
 */
public class BuyChapterResult {

    private int buyCoin;
    private int buyCoupon;

    public int getBuyCoin() {
        return buyCoin;
    }

    public int getBuyCoupon() {
        return buyCoupon;
    }
}
