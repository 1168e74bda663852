package com.pelverix.holder;

import android.content.Context;
import android.view.View;

import com.core.sdk.ui.adapter.AdapterItem;
import com.core.sdk.ui.holder.BaseViewHolder;

/**
 * The framework's row holder under the names the cover rows use: the first bind runs {@link #initViews},
 * then every bind runs {@link #onResetViews} and {@link #bindItem}. {@link #refresh} redraws the row without
 * new data (the cover stays), {@link #recycle} frees the row (its cover image), {@link #destroy} ends it.
 */
public abstract class BaseCoverHolder extends BaseViewHolder<Object, Object> {

    public BaseCoverHolder(View itemView, Context context) {
        super(itemView, context);
    }

    public void bind(AdapterItem<Object, Object> item) {
        bind(item, 0);
    }

    @Override
    protected final void onInitViews(View v) {
        initViews(v);
    }

    @Override
    protected final void onBindItem() {
        bindItem();
    }

    @Override
    protected final void onRefreshView() {
        refreshItem();
    }

    @Override
    protected final void onRecycleItem() {
        recycleItem();
    }

    @Override
    protected final void onDestroy() {
        destroyItem();
    }

    @Override
    protected void onResetViews() {
    }

    protected View findView(int id) {
        return find(id);
    }

    public Context getContext() {
        return getMyContext();
    }

    protected abstract void initViews(View itemView);

    protected abstract void bindItem();

    protected abstract void recycleItem();

    protected abstract void destroyItem();

    protected void refreshItem() {
    }
}
