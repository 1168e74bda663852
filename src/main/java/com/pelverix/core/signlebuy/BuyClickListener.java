package com.pelverix.core.signlebuy;

import android.view.View;

import com.pelverix.model.OnLineChapterInfo;

/**
 * What the screen showing a BuyView does with its buttons.
 */
public interface BuyClickListener {

    /**
     * Buy this chapter (or top up first when the balance does not cover it).
     *
     * @param extra extra data of the purchase, null when there is none
     */
    void onBuy(View view, OnLineChapterInfo chapter, Object extra);

    void onOpenVip(OnLineChapterInfo chapter);

    /** Buy several chapters from this one on. */
    void onBatchDownload(OnLineChapterInfo chapter);

    /** The user switched buying the next paid chapters automatically on or off. */
    void onAutoBuyChanged(boolean autoBuy);
}
