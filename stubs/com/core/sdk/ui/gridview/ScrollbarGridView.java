// Stand-in for the com.core.sdk framework (not served by any registry): a grid that sits inside a scrolling list.
package com.core.sdk.ui.gridview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

/** A GridView that takes the full height of its rows, so the enclosing list or scroll view does the scrolling. */
public class ScrollbarGridView extends GridView {

    public ScrollbarGridView(Context context) {
        super(context);
    }

    public ScrollbarGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrollbarGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int expandSpec = View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, View.MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
