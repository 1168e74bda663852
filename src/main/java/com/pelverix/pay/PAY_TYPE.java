package com.pelverix.pay;

/**
 * A payment method. code is how the recharge config names it in its platform list; platformFlag is
 * its bit in a recharge level's platform mask. sms is carrier billing (SmsOrderTask), wechat_web the
 * web top-up (ScorePurchaseTask).
 */
public enum PAY_TYPE {

    alipay(1, 1), wechat(2, 2), qq_pay(3, 4), sms(4, 8), wechat_web(5, 16);

    public final int code;

    public final int platformFlag;

    PAY_TYPE(int code, int platformFlag) {
        this.code = code;
        this.platformFlag = platformFlag;
    }

    /** The method with this code, or null for a code the app does not offer. */
    public static PAY_TYPE fromCode(int code) {
        for (PAY_TYPE type : values()) {
            if (type.code == code) {
                return type;
            }
        }
        return null;
    }
}
