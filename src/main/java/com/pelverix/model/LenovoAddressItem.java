package com.pelverix.model;

import com.core.sdk.ui.adapter.AdapterEntity;

/**
 * Search suggestion row naming the source a search result comes from.
 */
public class LenovoAddressItem implements AdapterEntity {

    private final String from;

    public LenovoAddressItem(String from) {
        this.from = from;
    }

    public String getFrom() {
        return from;
    }
}
