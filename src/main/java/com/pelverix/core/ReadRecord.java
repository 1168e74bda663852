/*
 * Holds a reader's position in one book as plain fields. create starts a fresh record and copy
 * makes a separate snapshot, so a caller can change the copy while the original stays as it was.
 * Each other field is read and written through its own getter and setter.
 */
package com.pelverix.core;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Where a user is in a book: chapter, showable (paragraph) and char offset of the page start, and
 * how far through the book that is.
 */
public class ReadRecord {

    /**
     * Has no setter, so only create and copy set it.
     */
    private String bookId;

    /**
     * Null in a record from create until setUserId is called.
     */
    private String userId;

    private int chapterIndex;

    private int startShowableIndex;

    private int startIndexOfShowable;

    private float readPercent;

    /** when the record was made, "yyyy-MM-dd HH:mm:ss" */
    private String dateString;

    /**
     * A record at the start of the book, dated now.
     */
    public static ReadRecord create(String bookId) {
        ReadRecord record = new ReadRecord();
        record.bookId = bookId;
        // The fixed locale keeps the text format the same whatever the device locale is, while the
        // time zone is the device's own.
        record.dateString = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
        return record;
    }

    /**
     * Copies every field into a new record, so setters called on the copy leave this record
     * unchanged.
     */
    public ReadRecord copy() {
        ReadRecord record = new ReadRecord();
        record.bookId = bookId;
        record.userId = userId;
        record.chapterIndex = chapterIndex;
        record.startShowableIndex = startShowableIndex;
        record.startIndexOfShowable = startIndexOfShowable;
        record.readPercent = readPercent;
        // Keeps the original's date, so a copy does not count as a new record in time.
        record.dateString = dateString;
        return record;
    }

    public String getBookId() {
        return bookId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public int getChapterIndex() {
        return chapterIndex;
    }

    public void setChapterIndex(int chapterIndex) {
        this.chapterIndex = chapterIndex;
    }

    public int getStartShowableIndex() {
        return startShowableIndex;
    }

    public void setStartShowableIndex(int startShowableIndex) {
        this.startShowableIndex = startShowableIndex;
    }

    public int getStartIndexOfShowable() {
        return startIndexOfShowable;
    }

    public void setStartIndexOfShowable(int startIndexOfShowable) {
        this.startIndexOfShowable = startIndexOfShowable;
    }

    public float getReadPercent() {
        return readPercent;
    }

    public void setReadPercent(float readPercent) {
        this.readPercent = readPercent;
    }

    public String getDateString() {
        return dateString;
    }

    public void setDateString(String dateString) {
        this.dateString = dateString;
    }
}
