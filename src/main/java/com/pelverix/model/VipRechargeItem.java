package com.pelverix.model;

/**
 * One VIP offer: days of VIP, its price in gold and its price in money.
 */
public class VipRechargeItem {

    private int dayNum;

    private int goldNum;

    private float newPrice;

    public VipRechargeItem(int dayNum, int goldNum, float newPrice) {
        this.dayNum = dayNum;
        this.goldNum = goldNum;
        this.newPrice = newPrice;
    }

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
