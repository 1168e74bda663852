package com.pelverix.holder;

import android.content.Context;
import android.view.View;

import com.core.sdk.ui.adapter.AdapterItem;

/**
 * Holds one row view of a list. The adapter calls {@link #bind} for each item: the first bind runs
 * {@link #initViews} (so a holder can be configured between construction and its first bind),
 * then every bind runs {@link #onResetViews} and {@link #bindData}. {@link #refresh} rebinds
 * without new data, {@link #recycle} frees the row, {@link #destroy} ends it.
 */
public abstract class BaseCategoryHolder {

    private final View rootView;

    private final Context context;

    private AdapterItem<Object, Object> item;

    private boolean initialized = false;

    /** The position of the bound item in the adapter. */
    protected int position;

    public BaseCategoryHolder(View v, Context context) {
        this.rootView = v;
        this.context = context;
    }

    public void bind(AdapterItem<Object, Object> item, int position) {
        if (!initialized) {
            initialized = true;
            initViews(rootView);
        }
        this.item = item;
        this.position = position;
        onResetViews();
        bindData();
    }

    public void refresh() {
        onRefreshView();
    }

    public void recycle() {
        onRecycleItem();
    }

    public void destroy() {
        onDestroy();
    }

    protected View findView(int id) {
        return rootView.findViewById(id);
    }

    public View getRootView() {
        return rootView;
    }

    public AdapterItem<Object, Object> getItem() {
        return item;
    }

    public Context getContext() {
        return context;
    }

    protected abstract void initViews(View v);

    protected abstract void bindData();

    protected abstract void onResetViews();

    protected abstract void onRefreshView();

    protected void onRecycleItem() {
    }

    protected void onDestroy() {
    }
}
