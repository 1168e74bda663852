package com.pelverix.model;

/**
 * Screen area (px) of one highlight or note on a page, for hit-testing taps: an underlined line
 * part, or the note's tag icon.
 */
public class HighXYPosition {

    private final float x1;

    private final float x2;

    private final float y1;

    private final float y2;

    private final PageInfoPositionRecord record;

    private final boolean iconArea;

    public HighXYPosition(float x1, float x2, float y1, float y2, PageInfoPositionRecord record, boolean iconArea) {
        this.x1 = x1;
        this.x2 = x2;
        this.y1 = y1;
        this.y2 = y2;
        this.record = record;
        this.iconArea = iconArea;
    }
}
