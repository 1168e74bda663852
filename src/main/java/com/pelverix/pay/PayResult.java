package com.pelverix.pay;

/**
 * The Alipay SDK's answer to a payment, "resultStatus={...};memo={...};result={...}". resultStatus
 * "9000" means paid; it is null when the answer has no resultStatus.
 */
public class PayResult {

    public String resultStatus;

    public PayResult(String rawResult) {
        String start = "resultStatus={";
        int from = rawResult.indexOf(start);
        if (from >= 0) {
            from += start.length();
            int end = rawResult.indexOf('}', from);
            if (end >= 0) {
                resultStatus = rawResult.substring(from, end);
            }
        }
    }
}
