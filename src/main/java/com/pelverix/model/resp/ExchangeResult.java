package com.pelverix.model.resp;

/**
 * What a redeem code gave: gold and coupons.
 */
public class ExchangeResult {

    private int gold;

    private int coupon;

    public int getGold() {
        return gold;
    }

    public int getCoupon() {
        return coupon;
    }
}
