package com.pelverix.model;

/**
 * Local record of a purchase paid in gold: who, what (a book id or another product id), how much
 * and a title for the record list.
 */
public class BuyRecord {

    private String userId;
    private String productId;
    private int goldNum;
    private String title;

    public BuyRecord(String userId, String productId, int goldNum, String title) {
        this.userId = userId;
        this.productId = productId;
        this.goldNum = goldNum;
        this.title = title;
    }

    public String getUserId() {
        return userId;
    }

    public String getProductId() {
        return productId;
    }

    public int getGoldNum() {
        return goldNum;
    }

    public String getTitle() {
        return title;
    }
}
