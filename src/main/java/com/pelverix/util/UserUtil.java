package com.pelverix.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.core.sdk.utils.GsonUtil;
import com.pelverix.base.SupperApplication;
import com.pelverix.model.UmengAllConfig;
import com.pelverix.model.User;
import com.pelverix.model.VipInfo;

import java.util.Map;

import api.BackgroundWarmer;

/**
 * The saved user and his VIP info, the online config, and the app's small saved values (flags,
 * reading preference, device identity), all kept in the app's SharedPreferences.
 */
public class UserUtil {

    private static final String PREFS_NAME = "user_util";

    private static final String KEY_USER = "user";
    private static final String KEY_VIP_INFO = "vip_info_";
    private static final String KEY_HTTPS = "https_enabled";
    private static final String KEY_PERF_ID = "perf_id";
    private static final String KEY_PERF_ID_SET = "perf_id_set";
    private static final String KEY_PERF_ID_SOURCE = "perf_id_source";
    private static final String KEY_GUIDE_FLAG = "guide_flag";
    private static final String KEY_FIRST_ACTIVITY_VERSION = "first_activity_version";
    private static final String KEY_LAST_READ_BOOK_ID = "last_read_book_id";
    private static final String KEY_SEND_LOG_DISABLED = "send_log_disabled";
    private static final String KEY_DEVICE_ID = "device_id";
    private static final String KEY_DEVICE_TOKEN = "device_token";
    private static final String KEY_MAC = "mac";
    private static final String KEY_LAST_DEVICE_UPLOAD_TIME = "last_device_upload_time";
    private static final String KEY_JG_UPLOAD = "jg_upload";
    private static final String KEY_BOOKS_MIGRATED = "books_migrated_";

    private static final String CHINA_AREA_CODE = "86";

    private static SharedPreferences prefs() {
        return SupperApplication.getInstance().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /** The saved user (a temporary user too), or null when nobody has logged in. */
    public static User getUser() {
        String json = prefs().getString(KEY_USER, null);
        if (json == null) {
            return null;
        }
        try {
            return GsonUtil.getGson().fromJson(json, User.class);
        } catch (Exception e) {
            return null;
        }
    }

    /** Saves the user who has just logged in; getUser returns him from now on. */
    public static void saveUser(User user) {
        prefs().edit().putString(KEY_USER, GsonUtil.getGson().toJson(user)).apply();
    }

    /** The saved user's id as a number, or 0 without a user or with a non-numeric id. */
    public static int getUserId() {
        User user = getUser();
        if (user == null || user.getUserID() == null) {
            return 0;
        }
        try {
            return Integer.parseInt(user.getUserID().trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** The VIP info saved for the current user, or null when he has none (or nobody is logged in). */
    public static VipInfo getVipInfo() {
        User user = getUser();
        if (user == null) {
            return null;
        }
        String json = prefs().getString(KEY_VIP_INFO + user.getUserID(), null);
        if (json == null) {
            return null;
        }
        try {
            return GsonUtil.getGson().fromJson(json, VipInfo.class);
        } catch (Exception e) {
            return null;
        }
    }

    /** Saves VIP info for the current user; without a logged-in user nothing is saved. */
    public static void saveVipInfo(VipInfo vipInfo) {
        User user = getUser();
        if (user == null) {
            return;
        }
        prefs().edit().putString(KEY_VIP_INFO + user.getUserID(), GsonUtil.getGson().toJson(vipInfo)).apply();
    }

    /**
     * The online config: the remote app configs fetched last (BackgroundWarmer keeps them), each value under its
     * field's name; the defaults for values the server has not given or gave in a wrong form.
     */
    public static UmengAllConfig getUmengAllConfig() {
        Map<String, ?> configs = SupperApplication.getInstance()
                .getSharedPreferences(BackgroundWarmer.PREFS_NAME, Context.MODE_PRIVATE).getAll();
        try {
            return GsonUtil.getGson().fromJson(GsonUtil.getGson().toJsonTree(configs), UmengAllConfig.class);
        } catch (Exception e) {
            return new UmengAllConfig();
        }
    }

    public static boolean isHttpsEnabled() {
        return prefs().getBoolean(KEY_HTTPS, false);
    }

    /** The chosen reading preference (the hobby / big tag id), 0 before one is chosen. */
    public static int getPerfId() {
        return prefs().getInt(KEY_PERF_ID, 0);
    }

    public static void setPerfId(int perfId) {
        prefs().edit().putInt(KEY_PERF_ID, perfId).apply();
    }

    /** Whether a reading preference has been chosen (on the preference screen or from the server). */
    public static boolean isPerfIdSet() {
        return prefs().getBoolean(KEY_PERF_ID_SET, false);
    }

    /** Marks the preference as chosen or not; source names who set it. */
    public static void setPerfIdSet(boolean set, String source) {
        prefs().edit().putBoolean(KEY_PERF_ID_SET, set).putString(KEY_PERF_ID_SOURCE, source).apply();
    }

    /** 0 until the guide screens have been shown. */
    public static int getGuideFlag() {
        return prefs().getInt(KEY_GUIDE_FLAG, 0);
    }

    public static void setGuideFlag(int flag) {
        prefs().edit().putInt(KEY_GUIDE_FLAG, flag).apply();
    }

    public static int getFirstActivityVersion() {
        return prefs().getInt(KEY_FIRST_ACTIVITY_VERSION, 0);
    }

    public static void setFirstActivityVersion(int versionCode) {
        prefs().edit().putInt(KEY_FIRST_ACTIVITY_VERSION, versionCode).apply();
    }

    /** The id of the book read last, "" when none. */
    public static String getLastReadBookId() {
        return prefs().getString(KEY_LAST_READ_BOOK_ID, "");
    }

    public static void setLastReadBookId(String bookId) {
        prefs().edit().putString(KEY_LAST_READ_BOOK_ID, bookId).apply();
    }

    public static boolean isSendLogDisabled() {
        return prefs().getBoolean(KEY_SEND_LOG_DISABLED, false);
    }

    public static String getSavedDeviceId() {
        return prefs().getString(KEY_DEVICE_ID, "");
    }

    public static void saveDeviceId(String deviceId) {
        prefs().edit().putString(KEY_DEVICE_ID, deviceId).apply();
    }

    public static String getSavedDeviceToken() {
        return prefs().getString(KEY_DEVICE_TOKEN, "");
    }

    public static void saveDeviceToken(String deviceToken) {
        prefs().edit().putString(KEY_DEVICE_TOKEN, deviceToken).apply();
    }

    public static String getSavedMac() {
        return prefs().getString(KEY_MAC, "");
    }

    public static void saveMac(String mac) {
        prefs().edit().putString(KEY_MAC, mac).apply();
    }

    public static long getLastDeviceUploadTime() {
        return prefs().getLong(KEY_LAST_DEVICE_UPLOAD_TIME, 0L);
    }

    public static void setLastDeviceUploadTime(long time) {
        prefs().edit().putLong(KEY_LAST_DEVICE_UPLOAD_TIME, time).apply();
    }

    /** Whether push (JPush) messages are switched on for this device. */
    public static boolean isJgUpload() {
        return prefs().getBoolean(KEY_JG_UPLOAD, true);
    }

    /** Whether the legacy books have been migrated for this app type. */
    public static boolean isBooksMigrated(PathUtil.AppType appType) {
        return prefs().getBoolean(KEY_BOOKS_MIGRATED + appType.name(), false);
    }

    public static void setBooksMigrated(PathUtil.AppType appType, boolean migrated) {
        prefs().edit().putBoolean(KEY_BOOKS_MIGRATED + appType.name(), migrated).apply();
    }

    /** True for an area code outside mainland China (not "86"); such numbers are verified through ShareSDK. */
    public static boolean isOverseasAreaCode(String areaCode) {
        return areaCode != null && !CHINA_AREA_CODE.equals(areaCode.trim().replace("+", ""));
    }
}
