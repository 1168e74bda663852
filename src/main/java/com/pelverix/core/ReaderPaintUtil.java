package com.pelverix.core;

import android.content.Context;
import android.graphics.Paint;
import android.os.Build;

import com.pelverix.model.FontStyle;

/**
 * The reader's text paint and the row measures derived from a paint's font metrics (all in px),
 * and the traditional-character form of a text.
 */
public class ReaderPaintUtil {

    private static android.icu.text.Transliterator toTraditional;

    /**
     * The body text paint of a style: its text size, its font and bold.
     */
    public static Paint createPaint(ReaderStyle style, Context context) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(style.getFontSize());
        paint.setTypeface(FontStyle.getTypeface(style.getFontStyle(), context));
        paint.setFakeBoldText(style.isBold());
        return paint;
    }

    public static Paint.FontMetrics getFontMetrics(Paint paint) {
        return paint.getFontMetrics();
    }

    /**
     * Height of a full row, font padding included (top to bottom).
     */
    public static float getRowHeight(Paint.FontMetrics fm) {
        return fm.bottom - fm.top;
    }

    /**
     * Height of the glyphs (ascent to descent).
     */
    public static float getFontHeight(Paint.FontMetrics fm) {
        return fm.descent - fm.ascent;
    }

    /**
     * Distance from one line's baseline to the next one's: the font height plus the font's leading.
     */
    public static float getLineHeight(Paint.FontMetrics fm) {
        return getLineHeight(fm, 1.0F);
    }

    /**
     * The line distance times a spacing multiplier (1 for single spacing).
     */
    public static float getLineHeight(Paint.FontMetrics fm, float multiplier) {
        return (fm.descent - fm.ascent + fm.leading) * multiplier;
    }

    /**
     * Baseline of the first line, measured from the top of the text.
     */
    public static float getBaseline(Paint.FontMetrics fm) {
        return getBaseline(fm, 1);
    }

    /**
     * Baseline of line {@code row} (1 = first), measured from the top of the text, lines spaced by
     * getLineHeight.
     */
    public static float getBaseline(Paint.FontMetrics fm, int row) {
        return -fm.ascent + (row - 1) * getLineHeight(fm);
    }

    /**
     * The text in traditional Chinese characters. Before Android 7.0 (no ICU transliterator) the
     * text is returned as it is.
     */
    public static synchronized String convertText(String text) {
        if (text == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return text;
        }
        if (toTraditional == null) {
            toTraditional = android.icu.text.Transliterator.getInstance("Simplified-Traditional");
        }
        return toTraditional.transliterate(text);
    }
}
