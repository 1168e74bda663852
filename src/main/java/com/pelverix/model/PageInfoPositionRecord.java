/*
 * Stores a chapter range as a start pair and an end pair of ints (showable index, index of
 * showable), plus the chapter and the page start it was made on. The constructor fixes these
 * positions, and they have no setters. The id, book, action type, texts, sync state and times are
 * set afterwards. clone gives a copy whose settable fields can change without touching the
 * original.
 */
package com.pelverix.model;

import java.io.Serializable;

/**
 * A range of a chapter: the span of a laid-out page, or a user's highlight or note (then with its
 * selected text, remark and sync state).
 */
public class PageInfoPositionRecord implements Serializable, Cloneable {

    private static final long serialVersionUID = 1L;

    /**
     * Null until setRid is called, because the constructor never sets it.
     */
    private String rid;

    /** the book the highlight or note belongs to */
    private String bookId;

    /**
     * Starts the range as a pair with startIndexOfShowable; the end pair below has the same form.
     */
    private int startShowableIndex;

    private int startIndexOfShowable;

    private int endShowableIndex;

    private int endIndexOfShowable;

    private int chapterIndex;

    /** start of the page the range was made on */
    private int pageStartShowableIndex;

    private int pageStartIndexOfShowable;

    /** 1 note, -1 deleted, otherwise a plain highlight */
    private int actionType;

    /**
     * Null until setOriginalText is called, as for a plain page span built only by the
     * constructor.
     */
    private String originalText;

    private String remarksText;

    /** sync state; 1 = changed, to be updated */
    private int opState;

    /**
     * Both times stay 0 until set, because the class never stamps them itself; callers must set
     * them.
     */
    private long createTime;

    private long lastModifyTime;

    public PageInfoPositionRecord(int startShowableIndex, int startIndexOfShowable, int endShowableIndex,
                                  int endIndexOfShowable, int chapterIndex, int pageStartShowableIndex,
                                  int pageStartIndexOfShowable) {
        this.startShowableIndex = startShowableIndex;
        this.startIndexOfShowable = startIndexOfShowable;
        this.endShowableIndex = endShowableIndex;
        this.endIndexOfShowable = endIndexOfShowable;
        this.chapterIndex = chapterIndex;
        this.pageStartShowableIndex = pageStartShowableIndex;
        this.pageStartIndexOfShowable = pageStartIndexOfShowable;
    }

    /**
     * super.clone copies every field; all of them are primitives or immutable Strings, so the copy
     * shares nothing mutable with the original.
     */
    @Override
    public PageInfoPositionRecord clone() {
        try {
            return (PageInfoPositionRecord) super.clone();
        } catch (CloneNotSupportedException e) {
            // This cannot happen because the class implements Cloneable; wrapping it in an
            // AssertionError spares callers a checked exception.
            throw new AssertionError(e);
        }
    }

    public String getRid() {
        return rid;
    }

    public void setRid(String rid) {
        this.rid = rid;
    }

    public String getBookId() {
        return bookId;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public int getStartShowableIndex() {
        return startShowableIndex;
    }

    public int getStartIndexOfShowable() {
        return startIndexOfShowable;
    }

    public int getEndShowableIndex() {
        return endShowableIndex;
    }

    public int getEndIndexOfShowable() {
        return endIndexOfShowable;
    }

    public int getChapterIndex() {
        return chapterIndex;
    }

    public int getPageStartShowableIndex() {
        return pageStartShowableIndex;
    }

    public int getPageStartIndexOfShowable() {
        return pageStartIndexOfShowable;
    }

    public int getActionType() {
        return actionType;
    }

    public void setActionType(int actionType) {
        this.actionType = actionType;
    }

    public String getOriginalText() {
        return originalText;
    }

    public void setOriginalText(String originalText) {
        this.originalText = originalText;
    }

    public String getRemarksText() {
        return remarksText;
    }

    public void setRemarksText(String remarksText) {
        this.remarksText = remarksText;
    }

    public void setOpState(int opState) {
        this.opState = opState;
    }

    public int getOpState() {
        return opState;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setLastModifyTime(long lastModifyTime) {
        this.lastModifyTime = lastModifyTime;
    }

    public long getLastModifyTime() {
        return lastModifyTime;
    }
}
