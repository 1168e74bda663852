/*
 * Shows one import option row: a title, a description and an icon, all taken from a
 * DataLineImportItem. Binding fills the three views, and a refresh changes nothing.
 */
package com.pelverix.holder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelverix.R;
import com.pelverix.model.DataLineImportItem;

public class DataLineImportHolder extends BaseCategoryHolder {

    private TextView titleText;

    private TextView descText;

    private ImageView iconImage;


    public DataLineImportHolder(View v, Context context) {
        super(v, context);
    }

    @Override
    protected void initViews(View v) {
        titleText = (TextView) findView(R.id.item_data_line_title);
        descText = (TextView) findView(R.id.item_data_line_title_desc);
        iconImage= (ImageView) findView(R.id.item_data_line_img);
    }

    @Override
    protected void bindData() {
        // The data must be a DataLineImportItem, because the cast is not checked. The icon is set
        // from a resource id, so that id must name a drawable.
        DataLineImportItem dataLineImportItem = (DataLineImportItem) getItem().getData();
        titleText.setText(dataLineImportItem.getTitle());
        descText.setText(dataLineImportItem.getTitleDesc());
        iconImage.setImageResource(dataLineImportItem.getImgId());


    }

    @Override
    protected void onResetViews() {

    }

    @Override
    protected void onRefreshView() {

    }

    @Override
    protected void onDestroy() {

    }
}
