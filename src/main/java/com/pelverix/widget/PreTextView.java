/*
 * setText stores the chapter name and body and schedules a redraw. onDraw runs drawWrapped for the
 * name with titlePaint, leaves half a title line of space, then runs it for each newline-separated
 * paragraph with textPaint. Each call advances a running y and stops at the padded bottom.
 */
package com.pelverix.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.core.sdk.utils.ScreenUtil;

/**
 * The preview of a chapter: its name in bold, then its text in paragraphs, wrapped to the view's
 * width and cut off at the view's bottom.
 */
public class PreTextView extends View {

    private String text;

    private String chapterName;

    private final Paint textPaint;

    private final Paint titlePaint;

    public PreTextView(Context context) {
        this(context, null);
    }

    public PreTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The sizes come from dp values. titlePaint copies textPaint and then overrides size, bold
        // and colour.
        textPaint.setTextSize(ScreenUtil.dip2px(context, 16.0F));
        textPaint.setColor(0xFF919191);
        titlePaint = new Paint(textPaint);
        titlePaint.setTextSize(ScreenUtil.dip2px(context, 20.0F));
        titlePaint.setFakeBoldText(true);
        titlePaint.setColor(0xFF353C46);
    }

    public void setText(String text, String chapterName) {
        this.text = text;
        this.chapterName = chapterName;
        invalidate();
    }

    /** The text last set, as it was given. */
    public String getText() {
        return text;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float bottom = getHeight() - getPaddingBottom();
        float y = getPaddingTop();
        // Before layout the width is zero. Drawing then would fit no character per line, so
        // nothing is drawn.
        if (width <= 0) {
            return;
        }
        if (chapterName != null && chapterName.length() > 0) {
            y = drawWrapped(canvas, chapterName, titlePaint, width, y, bottom);
            y += titlePaint.getFontSpacing() / 2;
        }
        if (text != null) {
            for (String paragraph : text.split("\n")) {
                // Once a paragraph has reached the bottom, the remaining paragraphs are skipped.
                if (y >= bottom) {
                    break;
                }
                y = drawWrapped(canvas, paragraph, textPaint, width, y, bottom);
            }
        }
    }

    /** Draws the text in lines from top y while they fit above bottom; returns the y below them. */
    private float drawWrapped(Canvas canvas, String s, Paint paint, float width, float y, float bottom) {
        Paint.FontMetrics fm = paint.getFontMetrics();
        float lineHeight = paint.getFontSpacing();
        int index = 0;
        do {
            // A line that would cross the bottom is not drawn. Returning bottom makes the caller's
            // y >= bottom check stop. Example: bottom 100, line height 24, y 80 gives 104 > 100,
            // so it returns 100.
            if (y + lineHeight > bottom) {
                return bottom;
            }
            // An empty paragraph (a blank line) draws nothing but still takes one line height,
            // because the do-while body runs once.
            int n = s.length() == 0 ? 0 : paint.breakText(s, index, s.length(), true, width, null);
            if (n <= 0 && s.length() > 0) {
                // If not even one character fits the width, the loop stops instead of repeating
                // without progress.
                break;
            }
            // Ascent is negative, so the baseline y - ascent puts the top of the line at y.
            canvas.drawText(s, index, index + n, getPaddingLeft(), y - fm.ascent, paint);
            index += n;
            y += lineHeight;
        } while (index < s.length());
        return y;
    }
}
