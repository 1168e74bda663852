// Stand-in for the com.core.sdk framework (not served by any registry): the row view holder of framework lists.
package com.core.sdk.ui.holder;

import android.content.Context;
import android.view.View;

import com.core.sdk.ui.adapter.AdapterItem;

/**
 * Holds one row view. The adapter calls {@link #bind} for each item: the first bind runs {@link #onInitViews},
 * then every bind runs {@link #onResetViews} and {@link #onBindItem}. {@link #refresh} rebinds without new data,
 * {@link #recycle} frees the row, {@link #destroy} ends it.
 */
public abstract class BaseViewHolder<T, E> {

    private final View rootView;

    private final Context myContext;

    private AdapterItem<T, E> item;

    private boolean initialized = false;

    protected int posIndex;

    public BaseViewHolder(View itemView, Context context) {
        this.rootView = itemView;
        this.myContext = context;
    }

    public void bind(AdapterItem<T, E> item, int position) {
        if (!initialized) {
            initialized = true;
            onInitViews(rootView);
        }
        this.item = item;
        this.posIndex = position;
        onResetViews();
        onBindItem();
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

    protected View find(int id) {
        return rootView.findViewById(id);
    }

    public View getRootView() {
        return rootView;
    }

    public AdapterItem<T, E> getItem() {
        return item;
    }

    public Context getMyContext() {
        return myContext;
    }

    protected abstract void onInitViews(View v);

    protected abstract void onBindItem();

    protected abstract void onResetViews();

    protected abstract void onRecycleItem();

    protected abstract void onRefreshView();

    protected abstract void onDestroy();
}
