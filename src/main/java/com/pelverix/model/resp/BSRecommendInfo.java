package com.pelverix.model.resp;

import com.core.sdk.ui.adapter.AdapterEntity;

/**
 * A book the server recommends in a bookshelf cell: its title and cover image.
 */
public class BSRecommendInfo implements AdapterEntity {

    private String title;

    private String imageUrl;

    public String getTitle() {
        return title;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
