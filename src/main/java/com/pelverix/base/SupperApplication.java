package com.pelverix.base;

import android.accounts.Account;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.core.sdk.core.BaseApplication;
import com.pelverix.account.AccountCache;
import com.pelverix.service.SettingService;
import com.umeng.message.PushAgent;

/**
 * The manifest's application. RoboGuice builds its injector with the module named in res/values/roboguice.xml
 * (com.pelverix.roboguice.GuiceModule, also in the manifest's roboguice.modules meta-data). It holds what the rest of the app
 * reads statically: the instance, the screen size, the channel, the process name, the logged-in user id, the push
 * agent and (from BaseApplication) the event sender.
 */
public class SupperApplication extends BaseApplication {

    /** The manifest meta-data naming the distribution channel. */
    private static final String CHANNEL_META_DATA = "UMENG_CHANNEL";

    private static volatile SupperApplication instance;

    private static volatile String channel;

    private static volatile boolean launched = false;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // the background service runs with the app
        startService(new Intent(this, SettingService.class));
    }

    public static SupperApplication getInstance() {
        return instance;
    }

    public static int getScreenWidth() {
        return instance == null ? 0 : instance.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return instance == null ? 0 : instance.getResources().getDisplayMetrics().heightPixels;
    }

    /** The distribution channel, from the manifest meta-data UMENG_CHANNEL ("" when it is not set). */
    public static String getChannel() {
        if (channel == null && instance != null) {
            String value = "";
            try {
                ApplicationInfo info = instance.getPackageManager()
                        .getApplicationInfo(instance.getPackageName(), PackageManager.GET_META_DATA);
                Bundle meta = info.metaData;
                if (meta != null && meta.get(CHANNEL_META_DATA) != null) {
                    value = String.valueOf(meta.get(CHANNEL_META_DATA));
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            channel = value;
        }
        return channel == null ? "" : channel;
    }

    /** Marks the app as launched through its launcher screen. */
    public static void setFlag(boolean flag) {
        launched = flag;
    }

    /** The name of the process the context runs in. */
    public static String getCurrentProcessName(Context context) {
        int pid = android.os.Process.myPid();
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am != null && am.getRunningAppProcesses() != null) {
            for (ActivityManager.RunningAppProcessInfo p : am.getRunningAppProcesses()) {
                if (p.pid == pid) {
                    return p.processName;
                }
            }
        }
        return context.getApplicationInfo().processName;
    }

    /** The id of the logged-in user, or null when nobody is logged in. */
    public static String getLoginUserId() {
        if (instance == null) {
            return null;
        }
        Account account = AccountCache.getAccount(instance);
        return account == null ? null : account.name;
    }

    public static PushAgent getPushAgent() {
        return PushAgent.getInstance(instance);
    }
}
