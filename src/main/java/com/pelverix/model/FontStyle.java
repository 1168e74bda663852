package com.pelverix.model;

import android.content.Context;
import android.graphics.Typeface;

import com.pelverix.core.ReaderStyle;

import java.io.File;

/**
 * A reader font: its label (the font's Chinese name, e.g. 方正黑体) and its font file.
 */
public class FontStyle {

    private static final String DEFAULT_LABLE = "默认";

    private String lable;

    /** the font file; null for the system font */
    private String path;

    /**
     * The typeface of {@code fontStyle}: its font file, or the system font when there is none or it
     * cannot be loaded.
     */
    public static Typeface getTypeface(FontStyle fontStyle, Context context) {
        if (fontStyle == null || fontStyle.path == null || !new File(fontStyle.path).isFile()) {
            return Typeface.DEFAULT;
        }
        try {
            return Typeface.createFromFile(fontStyle.path);
        } catch (RuntimeException e) {
            return Typeface.DEFAULT;
        }
    }

    /**
     * The label of the style's font, {@link #DEFAULT_LABLE} for the system font.
     */
    public static String getFontStyleLable(ReaderStyle readerStyle) {
        if (readerStyle == null || readerStyle.getFontStyle() == null) {
            return DEFAULT_LABLE;
        }
        String lable = readerStyle.getFontStyle().lable;
        if (lable == null || lable.length() == 0) {
            return DEFAULT_LABLE;
        }
        return lable;
    }
}
