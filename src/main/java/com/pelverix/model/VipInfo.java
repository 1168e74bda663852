package com.pelverix.model;

/**
 * A user's VIP state: the VIP time left (VIP is active while it is above 0) and the gold balance
 * after a VIP purchase.
 */
public class VipInfo {

    private String userID;

    private long vipFreeTime;

    private float gold;

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public long getVipFreeTime() {
        return vipFreeTime;
    }

    public float getGold() {
        return gold;
    }
}
