package com.pelverix.core.old;

/**
 * One entry of a laid-out chapter or page: a line or paragraph of text ({@link TextItem}) or an
 * image ({@link ImageItem}, whose text is the image's URL or local path).
 */
public abstract class ContentItem {

    private String text;

    /** 0 paragraph, 1 chapter-end line, 2 retry line, 3 chapter heading */
    private int lineType;

    private int chapterIndex;

    private int showableIndex;

    /** offset of the first char of this line in its showable */
    private int startIndex;

    /** offset just past the last char of this line in its showable */
    private int endIndex;

    private float top;

    private float bottom;

    private float charSpacing;

    protected ContentItem(String text) {
        this.text = text;
    }

    /**
     * 1 for text, 2 for an image.
     */
    public abstract int getType();

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public int getLineType() {
        return lineType;
    }

    public void setLineType(int lineType) {
        this.lineType = lineType;
    }

    public int getChapterIndex() {
        return chapterIndex;
    }

    public void setChapterIndex(int chapterIndex) {
        this.chapterIndex = chapterIndex;
    }

    public int getShowableIndex() {
        return showableIndex;
    }

    public void setShowableIndex(int showableIndex) {
        this.showableIndex = showableIndex;
    }

    public int getStartIndex() {
        return startIndex;
    }

    public void setStartIndex(int startIndex) {
        this.startIndex = startIndex;
    }

    public int getEndIndex() {
        return endIndex;
    }

    public void setEndIndex(int endIndex) {
        this.endIndex = endIndex;
    }

    public float getTop() {
        return top;
    }

    public void setTop(float top) {
        this.top = top;
    }

    public void setBottom(float bottom) {
        this.bottom = bottom;
    }

    public float getCharSpacing() {
        return charSpacing;
    }

    public void setCharSpacing(float charSpacing) {
        this.charSpacing = charSpacing;
    }
}
