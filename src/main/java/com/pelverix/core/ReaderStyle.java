package com.pelverix.core;

import com.pelverix.model.FontStyle;

import theme.ThemeManager;

/**
 * The reader's look: theme, margins (px), font, text size (px) and line spacing.
 */
public class ReaderStyle {

    private String themeKey = "default";

    private int paddingTop = 36;

    private int paddingBottom = 36;

    private int paddingLeft = 36;

    private int paddingRight = 36;

    /** text size in px; 54 adds no extra row spacing */
    private int fontSize = 54;

    /** 10.1..11.1, each 0.1 away from 10.6 moves the rows 1dp */
    private float lineSpacing = 10.6f;

    /** null for the default font */
    private FontStyle fontStyle;

    private boolean bold;

    /** false shows the text in traditional characters */
    private boolean simplified = true;

    /**
     * True while the app's theme is the night theme.
     */
    public static boolean isNightMode() {
        return "night".equals(ThemeManager.getInstance().getThemeName());
    }

    public String getThemeKey() {
        return themeKey;
    }

    public void setThemeKey(String themeKey) {
        this.themeKey = themeKey;
    }

    public int getPaddingTop() {
        return paddingTop;
    }

    public int getPaddingBottom() {
        return paddingBottom;
    }

    public int getPaddingLeft() {
        return paddingLeft;
    }

    public int getPaddingRight() {
        return paddingRight;
    }

    public int getFontSize() {
        return fontSize;
    }

    public void setFontSize(int fontSize) {
        this.fontSize = fontSize;
    }

    public float getLineSpacing() {
        return lineSpacing;
    }

    public void setLineSpacing(float lineSpacing) {
        this.lineSpacing = lineSpacing;
    }

    public FontStyle getFontStyle() {
        return fontStyle;
    }

    public boolean isBold() {
        return bold;
    }

    public boolean isSimplified() {
        return simplified;
    }
}
