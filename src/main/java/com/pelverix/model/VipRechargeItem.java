package com.pelverix.model;

/**
 * One VIP offer: days of VIP, its price in gold and its price in money.
 */
public class VipRechargeItem {

    private int dayNum;

    private int goldNum;

    private float newPrice;

    public int getDayNum() {
        return dayNum;
    }

    public int getGoldNum() {
        return goldNum;
    }

    public float getNewPrice() {
        return newPrice;
    }
}
