/*
 * A card that shows two guide images given by drawable resource ids. Its view is tagged with
 * BF_GUIDE_TAG, so tag checks can tell it from book and empty cards.
 */
package com.pelverix.model;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.pelverix.R;
import com.pelverix.widget.cardview.StacksCardViewItem;

public class RecommendGuideItem extends StacksCardViewItem {

    /**
     * Drawable resource id for the first image view; resId3 feeds the second.
     */
    private int resId1;

    private int resId3;

    public static final String BF_GUIDE_TAG="start guide";

    public RecommendGuideItem(Context context,int resId1,int resId3){
        super(context);
        this.resId1=resId1;
        this.resId3=resId3;
    }

    @Override
    public View getView(View convertView, ViewGroup parent) {
        View retView = View.inflate(mContext, R.layout.item_bf_recommend_guide, null);
        ImageView guideIv1=(ImageView)retView.findViewById(R.id.id_bfr_guide_iv1);
        ImageView guideIv3=(ImageView)retView.findViewById(R.id.id_bfr_guide_iv3);

        guideIv1.setImageResource(resId1);
        guideIv3.setImageResource(resId3);

        // This string tag, not a ViewHolder, is what identifies a guide card's view.
        retView.setTag(BF_GUIDE_TAG);
        return retView;
    }
}
