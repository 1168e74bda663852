/*
 * Keeps the rows in one ordered list; subclasses read it through items and getItem and draw it in
 * getView with the shared inflater.
 */
package com.pelverix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import com.core.sdk.ui.adapter.AdapterItem;

import java.util.ArrayList;
import java.util.List;

/**
 * A list adapter over AdapterItem rows (each the row's data with its state); subclasses draw the rows.
 */
public abstract class ItemAdapter<T, S> extends BaseAdapter {

    protected final LayoutInflater inflater;

    protected final List<AdapterItem<T, S>> items = new ArrayList<>();

    protected ItemAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
    }

    public void addItem(T data, S state) {
        items.add(new AdapterItem<T, S>(data, state, this));
    }

    /**
     * This does not notify the list; a caller must call notifyDataSetChanged before the list
     * redraws.
     */
    public void clearItems() {
        items.clear();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public AdapterItem<T, S> getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so it follows the row's place, not its data.
        return position;
    }
}
