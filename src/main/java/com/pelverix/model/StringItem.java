package com.pelverix.model;

import com.core.sdk.ui.adapter.AdapterEntity;

/**
 * A list row that is just one string (a search keyword, a tip, a section title).
 */
public class StringItem implements AdapterEntity {

    private final String str;

    public StringItem(String str) {
        this.str = str;
    }

    public String getStr() {
        return str;
    }
}
