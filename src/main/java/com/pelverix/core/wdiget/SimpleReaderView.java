package com.pelverix.core.wdiget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.pelverix.core.PageInfo;

/**
 * The reader's page view: it draws the page bitmap of the shown page, stretched to the view. A tap
 * on the left third turns back, on the right third forward, in the middle asks for the menu.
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

    private PageInfo pageInfo;

    private OnPageTapListener listener;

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
        if (event.getAction() == MotionEvent.ACTION_UP && listener != null) {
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
