package com.pelverix.core;

import com.pelverix.model.OnLineChapterInfo;

/**
 * One chapter of a book in the reader's table of contents. A local (UMD) chapter is a range of
 * the book's text; an online chapter carries the server's chapter info.
 */
public class ChapterInfo {

    private String bookID;

    private String title;

    /** first char of the chapter in the book's text */
    private int offset;

    /** chars in the chapter */
    private int length;

    private OnLineChapterInfo onLineChapterInfo;

    public void setBookID(String bookID) {
        this.bookID = bookID;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public void setLength(int length) {
        this.length = length;
    }

    /**
     * The server's chapter info, or null for a chapter of a local book.
     */
    public OnLineChapterInfo getOnLineChapterInfo() {
        return onLineChapterInfo;
    }

    public void setOnLineChapterInfo(OnLineChapterInfo onLineChapterInfo) {
        this.onLineChapterInfo = onLineChapterInfo;
    }

    /**
     * Key of the chapter's stored read/download progress: the online chapter id, or for a local
     * chapter the book id and the chapter's offset in the book's text.
     */
    public String getChapterKey() {
        if (onLineChapterInfo != null) {
            return onLineChapterInfo.getId();
        }
        return bookID + "_" + offset;
    }
}
