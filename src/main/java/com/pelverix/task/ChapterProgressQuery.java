package com.pelverix.task;

import android.content.Context;

import com.pelverix.base.SupperApplication;

/**
 * How far each chapter has been read, a percentage (0..100) saved in the preferences under the
 * chapter's key (ChapterInfo.getChapterKey()).
 */
public class ChapterProgressQuery {

    private static final String PREFS_NAME = "chapter_progress";

    /** The saved progress of the chapter, 0 when it has not been read. */
    public static int getProgress(String chapterKey) {
        return SupperApplication.getInstance().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .getInt(chapterKey, 0);
    }

    /** Saves how far the chapter has been read (the reader saves it with each page shown). */
    public static void save(String chapterKey, int progress) {
        SupperApplication.getInstance().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .edit().putInt(chapterKey, progress).apply();
    }
}
