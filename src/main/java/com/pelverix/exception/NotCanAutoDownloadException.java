package com.pelverix.exception;

import com.pelverix.model.OnLineChapterInfo;

/**
 * A paid chapter cannot be fetched without the user (not logged in, too little gold, whole-book
 * purchase needed: the state from DownloadOnLineFreeBookTask.getChapterState). Unchecked, because
 * the reader's chapter-load thread rethrows it to its uncaught-exception handler.
 */
public class NotCanAutoDownloadException extends RuntimeException {

    private final int chapterIndex;

    public NotCanAutoDownloadException(int state, OnLineChapterInfo chapterInfo, int chapterIndex) {
        super("chapter " + chapterIndex + (chapterInfo != null ? " (" + chapterInfo.getName() + ")" : "")
                + " cannot be downloaded automatically, state=" + state);
        this.chapterIndex = chapterIndex;
    }

    public int getChapterIndex() {
        return chapterIndex;
    }
}
