package com.pelverix.wxapi;

/**
 * Keeps the WeChat pay order that waits for WeChat's answer (WeChat answers in a separate screen).
 */
public class WXPayOrderTask {

    private static WXOrderInfo pendingOrder;

    /**
     * The order sent to WeChat last; it replaces the one kept before.
     */
    public static synchronized void cacheOrder(WXOrderInfo orderInfo) {
        pendingOrder = orderInfo;
    }
}
