package com.pelverix.util;

import android.content.Context;
import android.os.Build;

import com.pelverix.base.SupperApplication;
import com.pelverix.model.Book;
import com.umeng.analytics.MobclickAgent;

import java.util.Map;

/**
 * Analytics events, sent through Umeng (MobclickAgent).
 */
public class AnalyticsUtil {

    public static void onEvent(Context context, String eventId, Map<String, String> params) {
        MobclickAgent.onEvent(context, eventId, params);
    }

    public static void onEvent(String eventId) {
        MobclickAgent.onEvent(SupperApplication.getInstance(), eventId);
    }

    /** An event with one label, e.g. the button that was tapped. */
    public static void onEvent(String eventId, String label) {
        MobclickAgent.onEvent(SupperApplication.getInstance(), eventId, label);
    }

    /** The book part of an event label: "[title]bookId", or "" without a book. */
    public static String getBookLabel(Book book) {
        if (book == null) {
            return "";
        }
        return "[" + book.getBookTitle() + "]" + book.getBookID();
    }

    /** The window's status bar colour can be set from Android 5.0 (API 21) on. */
    public static boolean canSetStatusBarColor() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }
}
