package com.pelverix.model;

/**
 * The header of a hot page card (read with Gson): title, right-hand text and an ARGB colour.
 */
public class HotModelByCardTitle {

    private String title;
    private String rightText;
    private int textColor;

    public String getTitle() {
        return title;
    }

    public String getRightText() {
        return rightText;
    }

    public int getTextColor() {
        return textColor;
    }
}
