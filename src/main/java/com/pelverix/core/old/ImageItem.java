package com.pelverix.core.old;

/**
 * An image of a chapter; its text is the image's URL or local path.
 */
public class ImageItem extends ContentItem {

    public ImageItem(String path) {
        super(path);
    }

    @Override
    public int getType() {
        return 2;
    }
}
