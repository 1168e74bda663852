package com.pelverix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.core.sdk.ui.adapter.AdapterItem;
import com.pelverix.holder.BatchBuyState;
import com.pelverix.model.PayType;

import java.util.ArrayList;
import java.util.List;

/**
 * The payment method rows of the recharge page: each shows the name of its PayType.
 */
public class PayTypeAdapter extends BaseAdapter {

    private final LayoutInflater inflater;

    private final List<AdapterItem<PayType, BatchBuyState>> items = new ArrayList<>();

    public PayTypeAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
    }

    public void addItem(PayType payType, BatchBuyState state) {
        items.add(new AdapterItem<PayType, BatchBuyState>(payType, state, this));
    }

    public void clearItems() {
        items.clear();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public AdapterItem<PayType, BatchBuyState> getItem(int position) {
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
            view = inflater.inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        ((TextView) view.findViewById(android.R.id.text1)).setText(getName(getItem(position).getData()));
        return view;
    }

    private static String getName(PayType payType) {
        switch (payType.getType()) {
            case alipay:
                return "支付宝";
            case wechat:
                return "微信支付";
            default:
                return "QQ钱包";
        }
    }

    public void destory() {
        items.clear();
        notifyDataSetChanged();
    }
}
