package com.pelverix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.core.sdk.ui.adapter.AdapterItem;
import com.pelverix.model.ExcetionalSeries;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of a book's reward ranking: each shows the rank, the reader's name and the gold he gave.
 */
public class RewardAdapter extends BaseAdapter {

    private final LayoutInflater inflater;

    private final List<AdapterItem<ExcetionalSeries, Object>> items = new ArrayList<>();

    public RewardAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
    }

    public void addItem(ExcetionalSeries reward, Object state) {
        items.add(new AdapterItem<ExcetionalSeries, Object>(reward, state, this));
    }

    public void clearItems() {
        items.clear();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public AdapterItem<ExcetionalSeries, Object> getItem(int position) {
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
            view = inflater.inflate(android.R.layout.simple_list_item_2, parent, false);
        }
        ExcetionalSeries reward = getItem(position).getData();
        String name = reward.getUser() != null ? reward.getUser().getNick() : "";
        ((TextView) view.findViewById(android.R.id.text1)).setText((position + 1) + ". " + name);
        ((TextView) view.findViewById(android.R.id.text2)).setText("打赏 " + reward.getGold() + " 金币");
        return view;
    }

    public void release() {
        items.clear();
        notifyDataSetChanged();
    }
}
