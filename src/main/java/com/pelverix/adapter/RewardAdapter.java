/*
 * Draws each reward as a two-line platform row and takes the rank from the row's position, so rows
 * must be added in ranking order.
 */
package com.pelverix.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelverix.model.ExcetionalSeries;

/**
 * The rows of a book's reward ranking: each shows the rank, the reader's name and the gold he gave.
 */
public class RewardAdapter extends ItemAdapter<ExcetionalSeries, Object> {

    public RewardAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = inflater.inflate(android.R.layout.simple_list_item_2, parent, false);
        }
        // The rank is the position plus one, so the first row reads "1. " followed by the name.
        ExcetionalSeries reward = getItem(position).getData();
        // A reward with no user shows an empty name after its rank.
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
