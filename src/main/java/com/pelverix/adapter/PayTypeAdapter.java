/*
 * Shows each payment method as one line of the platform's one-line list row, with its label picked
 * from the method's type.
 */
package com.pelverix.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelverix.holder.BatchBuyState;
import com.pelverix.model.PayType;

/**
 * The payment method rows of the recharge page: each shows the name of its PayType.
 */
public class PayTypeAdapter extends ItemAdapter<PayType, BatchBuyState> {

    public PayTypeAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The platform row holds only text1, so a recycled view just gets its text set again.
        View view = convertView;
        if (view == null) {
            view = inflater.inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        ((TextView) view.findViewById(android.R.id.text1)).setText(getName(getItem(position).getData()));
        return view;
    }

    /**
     * Maps the type to a fixed label; any type without a case of its own falls to the default
     * label.
     */
    private static String getName(PayType payType) {
        switch (payType.getType()) {
            case alipay:
                return "支付宝";
            case wechat:
                return "微信支付";
            case sms:
                return "话费支付";
            case wechat_web:
                return "在线充值";
            default:
                return "QQ钱包";
        }
    }

    /**
     * Clears the rows and notifies the list, so it redraws empty.
     */
    public void destory() {
        items.clear();
        notifyDataSetChanged();
    }
}
