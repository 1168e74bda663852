package com.pelverix.util;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * Reports what the user does with books (shelf status, favourites, purchases) for the book
 * recommendations, as analytics events through Umeng. Events carry the id of the user given to
 * initForUser.
 */
public class BookStatusUtil {

    private static final String PREFS_NAME = "book_status";

    private static final String KEY_UID = "uid";

    private static final String EVENT_BOOK_STATUS = "BookStatus";

    /** Remembers the logged-in user, whose id goes with every later event. */
    public static void initForUser(Context context, String userId) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putString(KEY_UID, userId).apply();
    }

    /** A book's status changed (status 1: on the shelf). */
    public static void updateBookStatus(Context context, String bookId, float score, int status) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("iid", bookId);
        params.put("score", String.valueOf(score));
        params.put("status", String.valueOf(status));
        send(context, EVENT_BOOK_STATUS, params);
    }

    /** A user action on a book, such as "MAddFav" or "MRmFav". */
    public static void trackAction(Context context, String action, Map<String, Object> params) {
        Map<String, String> values = new HashMap<String, String>();
        for (Map.Entry<String, Object> e : params.entrySet()) {
            values.put(e.getKey(), String.valueOf(e.getValue()));
        }
        send(context, action, values);
    }

    /** A named event (e.g. 书籍购买) with its event id and parameters. */
    public static void trackEvent(Context context, String name, String eventId, Map<String, String> params) {
        Map<String, String> values = new HashMap<String, String>(params);
        values.put("name", name);
        send(context, eventId, values);
    }

    private static void send(Context context, String eventId, Map<String, String> params) {
        String uid = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(KEY_UID, null);
        if (uid != null && !params.containsKey("uid")) {
            params.put("uid", uid);
        }
        MobclickAgent.onEvent(context, eventId, params);
    }
}
