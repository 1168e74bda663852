package com.pelverix.holder;

import android.content.Context;
import android.view.View;

import com.core.sdk.ui.adapter.AdapterItem;

/**
 * Holds one row or cell view that shows a cover. The adapter calls {@link #bind} for each item: the
 * first bind runs {@link #initViews}, then every bind runs {@link #onResetViews} and
 * {@link #bindItem}. {@link #refresh} redraws the row without new data (the cover stays),
 * {@link #recycle} frees the row (its cover image), {@link #destroy} ends it.
 */
public abstract class BaseCoverHolder {

    private final View rootView;

    private final Context context;

    private AdapterItem<Object, Object> item;

    private boolean initialized = false;

    public BaseCoverHolder(View itemView, Context context) {
        this.rootView = itemView;
        this.context = context;
    }

    public void bind(AdapterItem<Object, Object> item) {
        if (!initialized) {
            initialized = true;
            initViews(rootView);
        }
        this.item = item;
        onResetViews();
        bindItem();
    }

    public void refresh() {
        refreshItem();
    }

    public void recycle() {
        recycleItem();
    }

    public void destroy() {
        destroyItem();
    }

    protected View findView(int id) {
        return rootView.findViewById(id);
    }

    /** The bound item, or null before the first bind. */
    public AdapterItem<Object, Object> getItem() {
        return item;
    }

    public Context getContext() {
        return context;
    }

    protected abstract void initViews(View itemView);

    protected abstract void bindItem();

    protected abstract void recycleItem();

    protected abstract void destroyItem();

    protected void onResetViews() {
    }

    protected void refreshItem() {
    }
}
