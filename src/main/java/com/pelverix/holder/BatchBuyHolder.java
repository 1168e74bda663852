/*
 * Renders one selectable batch-purchase option: its text, a border and check box that follow the
 * selected flag of the row's BatchBuyState, and one of two discount labels. Binding an item sets
 * the text and the state views. A refresh re-applies only bindState, so a caller can toggle a
 * BatchBuyState and refresh the row without rebinding its data.
 */
package com.pelverix.holder;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.core.sdk.ui.holder.BaseViewHolder;
import com.pelverix.R;
import com.pelverix.model.BatchBuyItem;

public class BatchBuyHolder extends BaseViewHolder<BatchBuyItem, BatchBuyState> {

    TextView titleText;
    CheckBox checkBox;
    TextView discountText;
    TextView discountBakText;
    View contentLayout;

    public BatchBuyHolder(View v, Context context) {
        super(v, context);
    }

    @Override
    protected void onInitViews(View v) {
        this.titleText = (TextView) find(R.id.item_batch_buy_tv);
        this.checkBox = (CheckBox) find(R.id.item_batch_buy_cb);
        this.discountText = (TextView) find(R.id.item_batch_buy_discount);
        this.contentLayout = find(R.id.item_batch_buy_content_layout);
        this.discountBakText = (TextView) find(R.id.item_batch_buy_discount_bak);
    }

    @Override
    protected void onBindItem() {
        bindState();
        bindImage();
    }

    @Override
    protected void onResetViews() {

    }

    @Override
    protected void onRecycleItem() {

    }

    /**
     * Runs only bindState, which also resets the title text before applying the selection and
     * discount views.
     */
    @Override
    protected void onRefreshView() {
        bindState();
    }

    @Override
    protected void onDestroy() {

    }


    private void bindImage() {
        BatchBuyItem bbi = getItem().getData();
        if (bbi.getImgResourceId() != 0) {
        }
    }

    /**
     * A null state counts as unselected with no discount shown. All the state-driven view updates
     * sit in one try block. If one throws, the views already updated keep their new values, and
     * the exception is only printed.
     */
    private void bindState() {
        BatchBuyItem bbi = getItem().getData();
        titleText.setText(bbi.getText());

        try {
            BatchBuyState state = getItem().getState();
            boolean showIndicate = false;
            if (state != null) {
                showIndicate = state.isSelected();
            }
            contentLayout.setBackgroundResource(showIndicate ? R.drawable.sh_layout_batch_buy_border_only_selected : R.drawable.sh_layout_batch_buy_border_only);

            checkBox.setChecked(showIndicate);
            checkBox.setVisibility(showIndicate ? View.VISIBLE : View.GONE);

            // Discount labels: when shown and selected, the alternate label appears; when shown
            // and unselected, the normal label appears; otherwise both are hidden. At most one of
            // the two is ever visible.
            if (state != null && state.isDiscountShown()) {
                if (showIndicate) {
                    discountText.setVisibility(View.GONE);
                    discountBakText.setVisibility(View.VISIBLE);
                } else {
                    discountText.setVisibility(View.VISIBLE);
                    discountBakText.setVisibility(View.GONE);
                }
            } else {
                discountText.setVisibility(View.GONE);
                discountBakText.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
