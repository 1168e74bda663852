package com.pelverix.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.inject.Inject;
import com.pelverix.model.User;

/**
 * The accounts used on this device, in the table "user", keyed by user id (the account name).
 */
public class UserDao {

    @Inject
    DbHelper dbHelper;

    /** The stored user with this id, or null. */
    public User getUser(String userId) {
        Cursor c = dbHelper.getReadableDatabase().query("user",
                new String[]{"user_id", "nick_name", "android_gold_num", "coupon", "platform", "lgaxy", "extra2", "is_login"},
                "user_id=?", new String[]{userId}, null, null, null);
        try {
            if (!c.moveToFirst()) {
                return null;
            }
            User user = new User();
            user.setUserID(c.getString(0));
            user.setNickName(c.getString(1));
            user.setAndroidGoldNum(c.getFloat(2));
            user.setCoupon(c.getInt(3));
            user.setPlatform(c.getString(4));
            user.setLgaxy(c.getString(5));
            user.setExtra2(c.getString(6));
            user.setIsLogin(c.getString(7));
            return user;
        } finally {
            c.close();
        }
    }

    /** Stores the user, replacing the row of the same id. */
    public void saveUser(User user) {
        ContentValues v = new ContentValues();
        v.put("user_id", user.getUserID());
        v.put("nick_name", user.getNickName());
        v.put("android_gold_num", user.getAndroidGoldNum());
        v.put("coupon", user.getCoupon());
        v.put("platform", user.getPlatform());
        v.put("lgaxy", user.getLgaxy());
        v.put("extra2", user.getExtra2());
        v.put("is_login", user.getIsLogin());
        dbHelper.getWritableDatabase().insertWithOnConflict("user", null, v, SQLiteDatabase.CONFLICT_REPLACE);
    }
}
