package com.pelverix.fragment;

import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A list adapter whose rows are {@link Item}s: a row's data (of any type) with its state.
 */
public abstract class BaseItemAdapter extends BaseAdapter {

    /** One row: its data and its state. */
    public static class Item {

        private final Object data;

        private final Object state;

        public Item(Object data, Object state) {
            this.data = data;
            this.state = state;
        }

        public Object getData() {
            return data;
        }

        public Object getState() {
            return state;
        }
    }

    private final List<Item> items = new ArrayList<>();

    public void add(Object data, Object state) {
        items.add(new Item(data, state));
    }

    public void clear() {
        items.clear();
    }

    /** The row at position, or null when there is none. */
    public Item getListItem(int position) {
        return position >= 0 && position < items.size() ? items.get(position) : null;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return getListItem(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /** Drops the rows; the adapter is not used again. */
    public void release() {
        items.clear();
        notifyDataSetChanged();
    }
}
