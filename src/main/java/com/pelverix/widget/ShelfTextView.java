/*
 * Custom view that shows a text, such as a book name, as at most two left-aligned lines. setText
 * or setText_old splits the text into strList and calls invalidate. onDraw then draws each stored
 * line and resizes the view's layout height to the line count times the line height. The paint set
 * up in init is shared by the measuring in setText and by the drawing.
 */
package com.pelverix.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.core.sdk.utils.ScreenUtil;
import com.pelverix.core.ReaderPaintUtil;

import java.util.ArrayList;
import java.util.List;

public class ShelfTextView extends View {

    private String text;
    List<String> strList = new ArrayList<String>();

    private Paint mTextPaint;

    public ShelfTextView(Context context) {
        this(context, null);
    }

    public ShelfTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShelfTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        // The application context is passed up and used for init instead of the caller's context.
        super(context.getApplicationContext(), attrs, defStyleAttr);
        init(context.getApplicationContext());
    }

    private void init(Context context) {
        mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mTextPaint.setTextAlign(Paint.Align.LEFT);
        float textSize = ScreenUtil.dip2px(context, 14.0F);
        mTextPaint.setTextSize(textSize);
        mTextPaint.setColor(0xFF353C46);
    }


    /**
     * 设置书籍名称<br/>
     * 每行最多6个字符,最多2行<br/>
     * 超过2行时在第2行末尾显示:...<br/>
     *
     * @param text
     */
    public void setText_old(String text) {
        this.text = text;
        int index = 0;
        int limit = 6;
        try {
            // Dividing by fixed character count: with 14 characters, line one is chars 0–5; line
            // two is chars 6–11, cut to their first 5 plus "..." because more text remains. With
            // 10 characters, line two is chars 6–9 with no ellipsis.
            strList.clear();
            int len = text.length();
            while (index < text.length() && true) {
                int end_index = index + limit;
                end_index = end_index < len ? end_index : len;
                String str = text.substring(index, end_index);
                if (strList.size() >= 1 && end_index < len) {
                    str = str.substring(0, 5) + "...";
                }
                strList.add(str);
                index = index + limit;
                if (end_index >= len || strList.size() >= 2) {
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        invalidate();
    }

    public void setText(String text) {
        this.text = text;
        try {
            strList.clear();

            // breakText requires an output array, but the measured width written into it is not
            // read.
            float[] outWidths = new float[]{1};

            // The line width limit is the pixel width of a fixed six-character sample string in
            // the current paint, so lines split by measured width rather than character count.
            int maxWidth = (int) mTextPaint.measureText("六个字的中文");

            int idx = 0;
            while (true) {
                if (idx >= text.length()) {
                    break;
                }
                int n = mTextPaint.breakText(text, idx, text.length(), true, maxWidth, outWidths);
                // Stops when not even one character fits, so idx always advances and the loop
                // cannot spin forever.
                if (n <= 0) {
                    break;
                }
                String str = text.substring(idx, idx + n);
                strList.add(str);
                idx += n;

                // Text left after the second line is dropped without any ellipsis.
                if (strList.size() >= 2) {
                    break;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        invalidate();
    }

    public String getText() {
        return text;
    }

    private float punctuationWidth(char c) {
        String cs = String.valueOf(c);
        float ff = 0;
        if (cs.equals("，") || cs.equals("。") || cs.equals("：") || cs.equals("！")) {
            ff = 0.5f;
        } else if (cs.equals("“") || cs.equals("”") || cs.equals("？")) {
            ff = 0.4f;
        }
        return ff;
    }

    /**
     * Remembers the last height applied, so setLayoutParams, which requests a new layout, runs
     * only when the line count changes and not on every draw.
     */
    private int lastViewHeight = 0;

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (getBackground() instanceof ColorDrawable) {
            ColorDrawable cd = (ColorDrawable) getBackground();
            if (cd != null) {
                canvas.drawColor(cd.getColor());
            }
        }
        if (strList == null || strList.size() == 0) return;
        int vw = canvas.getWidth() - getPaddingLeft() - getPaddingRight();
        float startX = getPaddingLeft();
        Paint.FontMetrics fms = ReaderPaintUtil.getFontMetrics(mTextPaint);
        // The first baseline is offset from the top padding; each later line moves down by one
        // lineHeight.
        float startY = (int) ReaderPaintUtil.getBaseline(fms) + getPaddingTop();
        int lineHeight = (int) ReaderPaintUtil.getLineHeight(fms, 1.0F);
        ViewGroup.LayoutParams lp = getLayoutParams();
        int calcHeight = strList.size() * lineHeight;
        if (calcHeight != lastViewHeight) { // 调整高度
            lp.height = calcHeight;
            setLayoutParams(lp);
            lastViewHeight = calcHeight;
        }
        for (String str : strList) {
            canvas.drawText(str, startX, startY, mTextPaint);
            startY = lineHeight + startY;
        }
    }


}
