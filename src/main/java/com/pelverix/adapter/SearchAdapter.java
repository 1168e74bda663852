package com.pelverix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.core.sdk.ui.adapter.AdapterItem;
import com.core.sdk.ui.holder.BaseViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * One list of the search screen (hot keywords, suggestions, history or results): each row is inflated from the
 * given layout and shown by the holder {@link #createHolder} makes for it.
 */
public abstract class SearchAdapter<T> extends BaseAdapter {

    private final Context context;

    private final LayoutInflater inflater;

    private final int layoutId;

    private final List<AdapterItem<T, Void>> items = new ArrayList<>();

    public SearchAdapter(Context context, int layoutId) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.layoutId = layoutId;
    }

    protected abstract BaseViewHolder<T, Void> createHolder(View view, Context context);

    /** Shows these rows in place of the ones shown. */
    public void setItems(List<? extends T> rows) {
        items.clear();
        for (T row : rows) {
            items.add(new AdapterItem<T, Void>(row, null, this));
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public T getItem(int position) {
        return items.get(position).getData();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    @SuppressWarnings("unchecked")
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = inflater.inflate(layoutId, parent, false);
            view.setTag(createHolder(view, context));
        }
        ((BaseViewHolder<T, Void>) view.getTag()).bind(items.get(position), position);
        return view;
    }
}
