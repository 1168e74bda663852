package com.pelverix.wxapi;

/**
 * A WeChat pay order sent to WeChat: its prepay id, trade number, what it buys, its price in yuan
 * and the kind of product (2: VIP days).
 */
public class WXOrderInfo {

    private final String prepayId;

    private final String outTradeNo;

    private final String tags;

    private final float price;

    private final int productType;

    public WXOrderInfo(String prepayId, String outTradeNo, String tags, float price, int productType) {
        this.prepayId = prepayId;
        this.outTradeNo = outTradeNo;
        this.tags = tags;
        this.price = price;
        this.productType = productType;
    }
}
