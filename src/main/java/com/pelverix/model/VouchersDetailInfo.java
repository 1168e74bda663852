package com.pelverix.model;

/**
 * Coupons the user got at one time: the day, what for and how many.
 */
public class VouchersDetailInfo {

    private String date;

    private String title;

    private int amount;

    public String getDate() {
        return date;
    }

    public String getTitle() {
        return title;
    }

    public int getAmount() {
        return amount;
    }
}
