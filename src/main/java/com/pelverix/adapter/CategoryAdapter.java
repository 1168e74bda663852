package com.pelverix.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelverix.R;
import com.pelverix.model.SmallCategory;

/**
 * The sub-category cells of a category block: each shows its name, a hot mark and a VIP mark as
 * flagged, and a base line unless it is in the last row. A filler cell shows nothing.
 */
public class CategoryAdapter extends ItemAdapter<SmallCategory, Object> {

    public CategoryAdapter(Context context) {
        super(context);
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
