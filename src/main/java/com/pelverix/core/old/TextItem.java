package com.pelverix.core.old;

import java.util.Map;

/**
 * A paragraph of a chapter, or one drawn line of a page.
 */
public class TextItem extends ContentItem {

    /** 0 body text, 1 running header, 2 bold chapter title */
    private int textStyle;

    /** book and chapter details of the line (book_id, chapter_id, ...) */
    private Map<String, String> extras;

    public TextItem(String text) {
        super(text);
    }

    @Override
    public int getType() {
        return 1;
    }

    public int getTextStyle() {
        return textStyle;
    }

    public void setTextStyle(int textStyle) {
        this.textStyle = textStyle;
    }

    public void setExtras(Map<String, String> extras) {
        this.extras = extras;
    }
}
