package com.pelverix.util;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * Statistics events with a readable name, an event id and parameters, sent through Umeng.
 */
public class StatisticsUtil {

    public static void onEvent(Context context, String name, String eventId, Map<String, String> params) {
        Map<String, String> values = new HashMap<String, String>(params);
        values.put("name", name);
        MobclickAgent.onEvent(context, eventId, values);
    }
}
