package com.pelverix.model;

/**
 * The signed-in user's balance as the server reports it (read with Gson): gold and coupons.
 */
public class UserBalance {

    private float androidGoldNum;
    private int coupon;

    public float getAndroidGoldNum() {
        return androidGoldNum;
    }

    public int getCoupon() {
        return coupon;
    }
}
