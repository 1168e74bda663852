package com.pelverix.core;

import android.graphics.Bitmap;

import com.pelverix.core.old.ContentItem;
import com.pelverix.model.HighXYPosition;
import com.pelverix.model.PageInfoPositionRecord;

import java.util.ArrayList;

/**
 * One laid-out reader page: its lines and images, its drawing, where it is in the book, and the
 * tap areas of its highlights and notes.
 */
public class PageInfo {

    private final ArrayList<ContentItem> contents = new ArrayList<ContentItem>();

    private final ArrayList<HighXYPosition> highXYPositions = new ArrayList<HighXYPosition>();

    /** baseline of a body row within its row, px */
    private int rowStart;

    /** baseline of a chapter-title row within its row, px */
    private int titleRowStart;

    /** height of the body font, px */
    private int lineDesc;

    private int drawableWidth;

    private int paddingLeft;

    private int paddingRight;

    /** true once the page has no room for more lines */
    private boolean filled;

    private ReadRecord readRecord;

    private PageInfoPositionRecord positionRecord;

    private Bitmap bitmap;

    private boolean firstPage;

    private boolean lastPage;

    private boolean hasChapterTitle;

    public ArrayList<ContentItem> getContents() {
        return contents;
    }

    public void setRowStart(int rowStart) {
        this.rowStart = rowStart;
    }

    public void setTitleRowStart(int titleRowStart) {
        this.titleRowStart = titleRowStart;
    }

    public int getLineDesc() {
        return lineDesc;
    }

    public void setLineDesc(int lineDesc) {
        this.lineDesc = lineDesc;
    }

    public void setDrawableWidth(int drawableWidth) {
        this.drawableWidth = drawableWidth;
    }

    public void setPaddingLeft(int paddingLeft) {
        this.paddingLeft = paddingLeft;
    }

    public void setPaddingRight(int paddingRight) {
        this.paddingRight = paddingRight;
    }

    public boolean isFilled() {
        return filled;
    }

    public void setFilled(boolean filled) {
        this.filled = filled;
    }

    public void setReadRecord(ReadRecord readRecord) {
        this.readRecord = readRecord;
    }

    public PageInfoPositionRecord getPositionRecord() {
        return positionRecord;
    }

    public void setPositionRecord(PageInfoPositionRecord positionRecord) {
        this.positionRecord = positionRecord;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public void setFirstPage(boolean firstPage) {
        this.firstPage = firstPage;
    }

    public void setLastPage(boolean lastPage) {
        this.lastPage = lastPage;
    }

    public void setHasChapterTitle(boolean hasChapterTitle) {
        this.hasChapterTitle = hasChapterTitle;
    }

    public ArrayList<HighXYPosition> getHighXYPositions() {
        return highXYPositions;
    }

    public void addHighXYPosition(HighXYPosition position) {
        highXYPositions.add(position);
    }
}
