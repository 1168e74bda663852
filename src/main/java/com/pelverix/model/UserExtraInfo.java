/*
 * Wraps one VipInfo behind a getter; there is no setter.
 */
package com.pelverix.model;

public class UserExtraInfo {

    private VipInfo vipInfo;

    public VipInfo getVipInfo() {
        return vipInfo;
    }
}
