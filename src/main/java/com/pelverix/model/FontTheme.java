package com.pelverix.model;

/**
 * Day colours of a reader theme: text colour, and a background that is an image file, a drawable
 * or a plain colour (tried in that order).
 */
public class FontTheme {

    private int textColor;

    /** background image file; may be null */
    private String bgLocalPath;

    /** background drawable; 0 for none */
    private int bgRes;

    private int bgColor;

    public int getTextColor() {
        return textColor;
    }

    public String getBgLocalPath() {
        return bgLocalPath;
    }

    public int getBgRes() {
        return bgRes;
    }

    public int getBgColor() {
        return bgColor;
    }
}
