package com.pelverix.model;

/**
 * What a sign-in gave the user (read with Gson): the coupons won and the user's coupons after.
 */
public class Coupon {

    private int couponNum;

    private int total;

    public int getCouponNum() {
        return couponNum;
    }

    public int getTotal() {
        return total;
    }
}
