package com.pelverix.model;

import com.core.sdk.ui.adapter.AdapterEntity;

/**
 * An advert shown as a row or a shelf cell (read with Gson; the field names are the JSON keys).
 * imgResId is a local drawable for built-in adverts, 0 for one whose cover is loaded from coverUrl.
 */
public class AdvertLocationItem implements AdapterEntity {

    private String title;
    private String coverUrl;
    private int imgResId;
    private int width;
    private int height;

    public String getTitle() {
        return title;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public int getImgResId() {
        return imgResId;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
