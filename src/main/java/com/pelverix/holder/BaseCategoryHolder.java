package com.pelverix.holder;

import android.content.Context;
import android.view.View;

import com.core.sdk.ui.adapter.AdapterItem;
import com.core.sdk.ui.holder.BaseViewHolder;

/**
 * The framework's row holder under the names these rows use: the first bind runs {@link #initViews}
 * (so a holder can be configured between construction and its first bind), then every bind runs
 * {@link #onResetViews} and {@link #bindData}.
 */
public abstract class BaseCategoryHolder extends BaseViewHolder<Object, Object> {

    /** The position of the bound item in the adapter. */
    protected int position;

    public BaseCategoryHolder(View v, Context context) {
        super(v, context);
    }

    @Override
    public void bind(AdapterItem<Object, Object> item, int position) {
        this.position = position;
        super.bind(item, position);
    }

    @Override
    protected final void onInitViews(View v) {
        initViews(v);
    }

    @Override
    protected final void onBindItem() {
        bindData();
    }

    protected View findView(int id) {
        return find(id);
    }

    public Context getContext() {
        return getMyContext();
    }

    protected abstract void initViews(View v);

    protected abstract void bindData();

    @Override
    protected void onRecycleItem() {
    }

    @Override
    protected void onDestroy() {
    }
}
