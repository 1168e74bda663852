package com.pelverix.model;

/**
 * An account: the guest account made for the device, or one the user logged in to (phone,
 * WeChat, QQ, Weibo). Balance is gold (fractional on the server) plus coupons.
 */
public class User {

    private String userID;

    private String nickName;

    private float androidGoldNum;

    private int coupon;

    /** Third-party platform the account logged in with ("weixin", "qq", "sina"); empty for none. */
    private String platform;

    /** Union id of the third-party login. */
    private String lgaxy;

    private String extra2;

    /** "true" once the account is a logged-in (registered or bound) account. */
    private String isLogin;

    /** "true" when the server moved the guest account's gold to this account at login. */
    private String isSuccess;

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public float getAndroidGoldNum() {
        return androidGoldNum;
    }

    public void setAndroidGoldNum(float androidGoldNum) {
        this.androidGoldNum = androidGoldNum;
    }

    public int getCoupon() {
        return coupon;
    }

    public void setCoupon(int coupon) {
        this.coupon = coupon;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public String getPlatform() {
        return platform;
    }

    public void setLgaxy(String lgaxy) {
        this.lgaxy = lgaxy;
    }

    public String getLgaxy() {
        return lgaxy;
    }

    public void setExtra2(String extra2) {
        this.extra2 = extra2;
    }

    public String getExtra2() {
        return extra2;
    }

    public void setIsLogin(String isLogin) {
        this.isLogin = isLogin;
    }

    public String getIsLogin() {
        return isLogin;
    }

    public String getIsSuccess() {
        return isSuccess;
    }

    public void setIsSuccess(String isSuccess) {
        this.isSuccess = isSuccess;
    }

    /** A guest account: never logged in with an account of its own. */
    public boolean isTempUser() {
        return !"true".equalsIgnoreCase(isLogin);
    }

    /** A guest account that no third-party login is attached to either. */
    public boolean isReallyTempUser() {
        return isTempUser() && (platform == null || platform.trim().length() == 0);
    }

    /** The nick name, or for an account without one a guest name made from its id. */
    public String getTempNickNameBy() {
        if (nickName != null && nickName.trim().length() > 0) {
            return nickName;
        }
        return "游客" + (userID == null ? "" : userID);
    }
}
