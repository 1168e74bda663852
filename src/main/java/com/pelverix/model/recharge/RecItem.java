package com.pelverix.model.recharge;

import com.pelverix.model.PayType;
import com.pelverix.pay.PAY_TYPE;

import java.io.Serializable;

/**
 * One recharge level: gold for money (yuan). platform is a bitmask of the payment methods
 * (PAY_TYPE.platformFlag) that may pay for it.
 */
public class RecItem implements Serializable {

    private static final long serialVersionUID = 1L;

    private int platform;

    private int gold;

    private float money;

    public int getPlatform() {
        return platform;
    }

    public int getGold() {
        return gold;
    }

    public float getMoney() {
        return money;
    }

    /** The payment-method row for a payment method, or null when there is none. */
    public static PayType getPayType(PAY_TYPE payType) {
        if (payType == null) {
            return null;
        }
        return new PayType(payType);
    }
}
