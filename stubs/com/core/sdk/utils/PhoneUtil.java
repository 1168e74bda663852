// Stand-in for the com.core.sdk framework (not served by any registry): device ids from TelephonyManager.
package com.core.sdk.utils;

import android.content.Context;
import android.telephony.TelephonyManager;

public class PhoneUtil {

    /**
     * The IMEI/MEID as TelephonyManager reports it (null without permission or phone).
     * Throws SecurityException when the permission is missing, as the system does.
     */
    public static String getIMEI(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return tm == null ? null : tm.getDeviceId();
    }

    /**
     * The IMSI as TelephonyManager reports it (null without SIM).
     */
    public static String getSubscriberId(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return tm == null ? null : tm.getSubscriberId();
    }
}
