/*
 * Wraps a reply's list of ReadFontItem entries, returned as stored, possibly null.
 */
package com.pelverix.http.resp;

import com.pelverix.model.ReadFontItem;

import java.util.List;

public class RespReadFontItem {

    private List<ReadFontItem> fonts;

    public List<ReadFontItem> getFonts() {
        return fonts;
    }
}
