package com.pelverix.holder;

import android.view.View;

/**
 * A row that binds one piece of data to its views: initViews once for the row's root, then setData,
 * then bindContent (texts) and bindImages (image loads).
 */
public interface BindableHolder<T> {

    void initViews(View root);

    void bindContent();

    void bindImages();

    void setData(T t);

    /** Marks the bound data as old. */
    void markStale();

    /** Whether obj is other data than the data bound now. */
    boolean isDataChanged(T obj);
}
