package com.pelverix.widget.cardview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * One card of a stacked card view: it makes its own view.
 */
public abstract class StacksCardViewItem {

    protected Context mContext;

    public StacksCardViewItem(Context context) {
        this.mContext = context;
    }

    public abstract View getView(View convertView, ViewGroup parent);
}
