// Stand-in for the com.core.sdk framework (not served by any registry): a list that loads more at either end.
package com.core.sdk.ui.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * A ListView that asks its {@link OnRefreshListener} to reload when the user pulls down at the top, and to load
 * more when the last row comes into view or the user pulls up at the bottom. Each request stays open until the matching
 * {@link #setTopRefreshComplete()} / {@link #setBottomRefreshComplete()}.
 */
public class PullToRefreshListView extends ListView {

    public interface OnRefreshListener {
        void onTopRefresh();

        /** @return true if a load was started (the list then waits for setBottomRefreshComplete) */
        boolean onBottomRefresh();
    }

    private OnRefreshListener onRefreshListener;

    private boolean topRefreshing = false;

    private boolean bottomRefreshing = false;

    private float downY = -1;

    public PullToRefreshListView(Context context) {
        super(context);
        init();
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PullToRefreshListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        super.setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount
                        && visibleItemCount < totalItemCount) {
                    requestBottomRefresh();
                }
            }
        });
    }

    public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
        this.onRefreshListener = onRefreshListener;
    }

    public void setTopRefreshComplete() {
        topRefreshing = false;
    }

    public void setBottomRefreshComplete() {
        bottomRefreshing = false;
    }

    private void requestBottomRefresh() {
        if (onRefreshListener != null && !bottomRefreshing && !topRefreshing) {
            bottomRefreshing = onRefreshListener.onBottomRefresh();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = isAtTop() || isAtBottom() ? ev.getY() : -1;
                break;
            case MotionEvent.ACTION_UP:
                float pull = downY < 0 ? 0 : ev.getY() - downY;
                float distance = ViewConfiguration.get(getContext()).getScaledTouchSlop() * 4;
                downY = -1;
                if (pull > distance && isAtTop() && onRefreshListener != null && !topRefreshing) {
                    topRefreshing = true;
                    onRefreshListener.onTopRefresh();
                } else if (-pull > distance && isAtBottom()) {
                    requestBottomRefresh();
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }

    private boolean isAtBottom() {
        int last = getChildCount() - 1;
        return last >= 0 && getLastVisiblePosition() == getCount() - 1
                && getChildAt(last).getBottom() <= getHeight() - getPaddingBottom();
    }

    private boolean isAtTop() {
        return getFirstVisiblePosition() == 0 && (getChildCount() == 0 || getChildAt(0).getTop() >= getPaddingTop());
    }
}
