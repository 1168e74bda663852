// Stand-in for the Umeng push SDK (not served by any registry): no push service is reached, so no device is registered.
package com.umeng.message;

import android.content.Context;

public class PushAgent {

    private static PushAgent instance;

    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null) {
            instance = new PushAgent();
        }
        return instance;
    }

    /** The push token; empty, as this device never registered with the push service. */
    public String getRegistrationId() {
        return "";
    }
}
