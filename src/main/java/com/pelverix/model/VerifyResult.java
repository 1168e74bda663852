package com.pelverix.model;

/**
 * Reply to a verify-code request: resultType 0 = sent, 1 = bad phone number, 2 = daily limit
 * reached, 3 = asked again too soon, 4 = sending failed.
 */
public class VerifyResult {

    private int resultType;

    public int getResultType() {
        return resultType;
    }
}
