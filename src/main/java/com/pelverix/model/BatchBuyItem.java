package com.pelverix.model;

/**
 * One option on the batch-buy screen: its label and icon (a drawable id, 0 for none).
 */
public class BatchBuyItem {

    private String text;
    private int imgResourceId;

    public BatchBuyItem(String text, int imgResourceId) {
        this.text = text;
        this.imgResourceId = imgResourceId;
    }

    public String getText() {
        return text;
    }

    public int getImgResourceId() {
        return imgResourceId;
    }
}
