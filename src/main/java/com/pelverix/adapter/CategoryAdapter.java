package com.pelverix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.core.sdk.ui.adapter.AdapterItem;
import com.pelverix.R;
import com.pelverix.model.SmallCategory;

import java.util.ArrayList;
import java.util.List;

/**
 * The sub-category cells of a category block: each shows its name, a hot mark and a VIP mark as
 * flagged, and a base line unless it is in the last row. A filler cell shows nothing.
 */
public class CategoryAdapter extends BaseAdapter {

    private final LayoutInflater inflater;

    private final List<AdapterItem<SmallCategory, Object>> items = new ArrayList<>();

    public CategoryAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
    }

    public void addItem(SmallCategory category, Object state) {
        items.add(new AdapterItem<SmallCategory, Object>(category, state, this));
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public AdapterItem<SmallCategory, Object> getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = inflater.inflate(R.layout.item_category_grid, parent, false);
        }
        SmallCategory category = getItem(position).getData();
        boolean filler = category.isNull();
        ((TextView) view.findViewById(R.id.item_category_grid_name_tv)).setText(filler ? "" : category.getName());
        view.findViewById(R.id.item_category_grid_hot_tv).setVisibility(!filler && category.isHot() ? View.VISIBLE : View.GONE);
        view.findViewById(R.id.item_category_grid_vip_tv).setVisibility(!filler && category.isVip() ? View.VISIBLE : View.GONE);
        view.findViewById(R.id.item_category_grid_line).setVisibility(category.isHideBaseLine() ? View.INVISIBLE : View.VISIBLE);
        return view;
    }
}
