/*
 * A card that only shows a description text. Its view is tagged with BF_EMPTY_TAG, so code that
 * checks tags can tell it from book cards, which carry a ViewHolder tag.
 */
package com.pelverix.model;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelverix.R;
import com.pelverix.widget.cardview.StacksCardViewItem;

public class RecommendEmptyItem extends StacksCardViewItem {

    private String desc="";

    /**
     * Tag value that marks views built by this item.
     */
    public static final String BF_EMPTY_TAG="data finish";

    public RecommendEmptyItem(Context context,String desc){
        super(context);
        this.desc=desc;
    }

    @Override
    public View getView(View convertView, ViewGroup parent) {
        View retView = View.inflate(mContext, R.layout.item_bf_recommend_empty, null);
        TextView tvDesc=(TextView)retView.findViewById(R.id.id_item_bf_recommend_empty_desc);
        tvDesc.setText(desc);
        retView.setTag(BF_EMPTY_TAG);
        return retView;
    }
}
