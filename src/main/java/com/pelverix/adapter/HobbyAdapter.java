/*
 * Draws one checkbox row per BookHobby, reusing a recycled view and setting its name and checked
 * state again on every call.
 */
package com.pelverix.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.core.sdk.ui.adapter.AdapterItem;
import com.pelverix.R;
import com.pelverix.holder.BatchBuyState;
import com.pelverix.model.BookHobby;

import java.util.List;

/**
 * The reading preference rows: each shows a BookHobby's name and is checked while its state is
 * selected.
 */
public class HobbyAdapter extends ItemAdapter<BookHobby, BatchBuyState> {

    public HobbyAdapter(Context context) {
        super(context);
    }

    /**
     * Returns the adapter's own list, not a copy, so callers read and change the rows' states
     * through it.
     */
    public List<AdapterItem<BookHobby, BatchBuyState>> getItems() {
        return items;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = inflater.inflate(R.layout.item_hobby, parent, false);
        }
        AdapterItem<BookHobby, BatchBuyState> item = getItem(position);
        ((TextView) view.findViewById(R.id.item_hobby_name_tv)).setText(item.getData().getName());
        // A row with no state shows unchecked, the same as one whose state is not selected.
        BatchBuyState state = item.getState();
        ((CheckBox) view.findViewById(R.id.item_hobby_cb)).setChecked(state != null && state.isSelected());
        return view;
    }

    /**
     * Clears the rows and notifies the list, so it redraws empty.
     */
    public void destory() {
        items.clear();
        notifyDataSetChanged();
    }
}
