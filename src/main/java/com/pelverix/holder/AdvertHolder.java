/*
 * Binds an AdvertLocationItem to a list cell. It sizes the cell's single ImageView to a column
 * width and to a height taken from the advert's own aspect ratio, then passes the cover URL to
 * ImageLoader. The base class drives the lifecycle, and onBindItem is the only hook that does
 * work. The width computed on the first bind is cached in the holder and reused for every later
 * bind.
 */
package com.pelverix.holder;

import android.content.Context;
import android.view.Display;
import android.view.View;
import android.widget.ImageView;

import com.core.sdk.ui.holder.BaseViewHolder;
import com.core.sdk.utils.ImageUtil;
import com.core.sdk.utils.ScreenUtil;
import com.pelverix.R;
import com.pelverix.model.AdvertLocationItem;
import com.pelverix.util.ImageLoader;

/**
 * 广告holder
 */
public class AdvertHolder extends
        BaseViewHolder<AdvertLocationItem, Void> {

    private final String tag = AdvertHolder.class.getSimpleName();

    ImageView image;

    /**
     * Number of columns in the list. Only the constructor sets it, and it is read only when
     * itemWidth is first computed.
     */
    int columnCount = 1;

    /**
     * Cached pixel width of one cell; 0 means it has not been computed yet.
     */
    private int itemWidth=0;

    public AdvertHolder(View itemView, Context context, int columnCount) {
        super(itemView, context);
        this.columnCount = columnCount;
    }

    @Override
    protected void onInitViews(View v) {
        image = (ImageView) find(R.id.item_advert_location_item_iv);
    }

    @Override
    protected void onResetViews() {

    }

    @Override
    protected void onBindItem() {
        bindCover();
    }

    @Override
    protected void onRecycleItem() {

    }

    @Override
    protected void onRefreshView() {

    }

    @Override
    protected void onDestroy() {
        onRecycleItem();
        this.image = null;
    }

    private void bindCover() {
        AdvertLocationItem advert = getItem().getData();
        // Width is computed only on the first bind of this holder; the height follows each
        // advert's aspect ratio.
        if(this.itemWidth==0){
            Display dp= ScreenUtil.getDisplay(getMyContext());
            int screenW = dp.getWidth();
            int margin = ScreenUtil.dip2px(getMyContext(), 10 * 2);
            int padding = margin / 2;
            int itemW = 0;
            if (this.columnCount > 1) {
                // Example: screenW 1080, margin 60 (so padding 30) and 2 columns give (1080 - 60 -
                // 30) / 2 = 495. An advert of 600 by 300 then gets height round(495 * 300 / 600) =
                // 248, and so does an advert with no size, through the half-width fallback.
                itemW = (screenW - margin - padding * (columnCount - 1)) / columnCount;
            } else {
                itemW = screenW;
            }
            this.itemWidth=itemW;
        }
        int itemH=0;
        if(advert.getWidth()>0&&advert.getHeight()>0){
            itemH= Math.round(this.itemWidth*advert.getHeight()*1.0f/advert.getWidth());
        }else{
            itemH= Math.round(this.itemWidth*0.5f);
        }
        ImageUtil.setLayoutParamsByPX(this.image, this.itemWidth, itemH);
        ImageLoader.displayImage(advert.getCoverUrl(),advert,this.image);
    }
}
