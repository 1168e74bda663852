package com.pelverix.core.wdiget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.pelverix.core.PageInfo;

/**
 * The reader's page view: it draws the page bitmap of the shown page, stretched to the view. A tap
 * on the left third turns back, on the right third forward, in the middle asks for the menu; a long press
 * asks for what the text under it offers.
 */
public class SimpleReaderView extends View {

    /**
     * A page before the shown one, the shown one, or the one after it.
     */
    public enum PageIndex {
        PREVIOUS, CURRENT, NEXT
    }

    /** What the reader does on a tap. */
    public interface OnPageTapListener {

        void onPageTap(PageIndex index);
    }

    /** What the reader does on a long press: x and y are on the page's bitmap. */
    public interface OnPageLongPressListener {

        void onPageLongPress(float x, float y);
    }

    private PageInfo pageInfo;

    private OnPageTapListener listener;

    private OnPageLongPressListener longPressListener;

    private float downX;

    private float downY;

    /** True once the touch held down has been taken as a long press, so its release is no tap. */
    private boolean longPressed;

    private final Runnable longPress = new Runnable() {
        @Override
        public void run() {
            longPressed = true;
            Bitmap bitmap = pageInfo == null ? null : pageInfo.getBitmap();
            if (longPressListener != null && bitmap != null && getWidth() > 0 && getHeight() > 0) {
                longPressListener.onPageLongPress(downX * bitmap.getWidth() / getWidth(), downY * bitmap.getHeight() / getHeight());
            }
        }
    };

    private final Rect dst = new Rect();

    public SimpleReaderView(Context context) {
        this(context, null);
    }

    public SimpleReaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnPageTapListener(OnPageTapListener listener) {
        this.listener = listener;
    }

    public void setOnPageLongPressListener(OnPageLongPressListener longPressListener) {
        this.longPressListener = longPressListener;
    }

    public PageInfo getPageInfo() {
        return pageInfo;
    }

    /** Shows the page; the bitmap of the page shown before is recycled. */
    public void setPageInfo(PageInfo page) {
        PageInfo old = this.pageInfo;
        this.pageInfo = page;
        if (old != null && old != page && old.getBitmap() != null && !old.getBitmap().isRecycled()) {
            old.getBitmap().recycle();
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Bitmap bitmap = pageInfo == null ? null : pageInfo.getBitmap();
        if (bitmap != null && !bitmap.isRecycled()) {
            dst.set(0, 0, getWidth(), getHeight());
            canvas.drawBitmap(bitmap, null, dst, null);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            longPressed = false;
            downX = event.getX();
            downY = event.getY();
            postDelayed(longPress, ViewConfiguration.getLongPressTimeout());
        } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            removeCallbacks(longPress);
        }
        if (event.getAction() == MotionEvent.ACTION_UP && listener != null && !longPressed) {
            float x = event.getX();
            if (x < getWidth() / 3f) {
                listener.onPageTap(PageIndex.PREVIOUS);
            } else if (x > getWidth() * 2 / 3f) {
                listener.onPageTap(PageIndex.NEXT);
            } else {
                listener.onPageTap(PageIndex.CURRENT);
            }
        }
        return true;
    }
}
