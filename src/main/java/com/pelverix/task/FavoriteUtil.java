package com.pelverix.task;

import android.content.Context;
import android.content.SharedPreferences;

import com.pelverix.base.SupperApplication;

import java.util.HashSet;
import java.util.Set;

/**
 * The device's record of which books each user has made favourites (kept after the server has taken the change),
 * read and written for the logged-in user.
 */
public class FavoriteUtil {

    private static final String PREFS_NAME = "favorite";
    private static final String KEY_BOOK_IDS = "book_ids";

    private static SharedPreferences prefs() {
        return SupperApplication.getInstance().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /** The record of the logged-in account. */
    private static String key() {
        return KEY_BOOK_IDS + "_" + SupperApplication.getLoginUserId();
    }

    public static synchronized void addFavorite(String bookId) {
        Set<String> ids = new HashSet<String>(prefs().getStringSet(key(), new HashSet<String>()));
        if (ids.add(bookId)) {
            prefs().edit().putStringSet(key(), ids).apply();
        }
    }

    public static synchronized boolean isFavorite(String bookId) {
        return prefs().getStringSet(key(), new HashSet<String>()).contains(bookId);
    }

    public static synchronized void removeFavorite(String bookId) {
        Set<String> ids = new HashSet<String>(prefs().getStringSet(key(), new HashSet<String>()));
        if (ids.remove(bookId)) {
            prefs().edit().putStringSet(key(), ids).apply();
        }
    }
}
