/*
 * setProgress clamps the value and redraws only when it changes. onDraw paints the grey track over
 * the padded area, then the blue fill from the bottom up to a height proportional to progress.
 */
package com.pelverix.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A thin vertical bar that fills from the bottom up with the progress, a percentage (0..100).
 */
public class VerticalProgressBar extends View {

    private static final int MAX = 100;

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private int progress = 0;

    public VerticalProgressBar(Context context) {
        this(context, null);
    }

    public VerticalProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        trackPaint.setColor(0xffe5e5e5);
        fillPaint.setColor(0xff529bff);
    }

    /** Sets the progress; values outside 0..100 are clamped. */
    public void setProgress(int progress) {
        // For example, 150 becomes 100 and -5 becomes 0.
        int p = Math.max(0, Math.min(MAX, progress));
        if (p != this.progress) {
            this.progress = p;
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int left = getPaddingLeft();
        int top = getPaddingTop();
        int right = getWidth() - getPaddingRight();
        int bottom = getHeight() - getPaddingBottom();
        canvas.drawRect(left, top, right, bottom, trackPaint);
        // Example: top 0, bottom 200, progress 30 gives fillTop = 200 - 200 * 30 / 100 = 140. At 0
        // progress fillTop equals bottom, so the fill is empty.
        float fillTop = bottom - (bottom - top) * progress / (float) MAX;
        canvas.drawRect(left, fillTop, right, bottom, fillPaint);
    }
}
