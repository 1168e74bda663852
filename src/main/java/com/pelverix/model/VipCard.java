package com.pelverix.model;

/**
 * A VIP card on sale (VipCardListTask): so many days of VIP for so much gold, or for money.
 */
public class VipCard {

    private String title;

    private int days;

    private int gold;

    private float payMoney;

    public String getTitle() {
        return title;
    }

    public int getDays() {
        return days;
    }

    public int getGold() {
        return gold;
    }

    public float getPayMoney() {
        return payMoney;
    }
}
