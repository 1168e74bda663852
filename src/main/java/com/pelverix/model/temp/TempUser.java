package com.pelverix.model.temp;

import com.pelverix.model.User;

/**
 * The account as the login reply sends it, with the reading preference (big tag) the server has
 * for it.
 */
public class TempUser {

    private String userID;

    private String nickName;

    private float androidGoldNum;

    private int coupon;

    private String isLogin;

    private int bigTagType;

    public int getBigTagType() {
        return bigTagType;
    }

    public User toUser() {
        User user = new User();
        user.setUserID(userID);
        user.setNickName(nickName);
        user.setAndroidGoldNum(androidGoldNum);
        user.setCoupon(coupon);
        user.setIsLogin(isLogin);
        return user;
    }
}
