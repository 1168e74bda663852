// Stand-in for com.ckdroid.lz77 (not served by any registry): the app's key holder; the real keys are hidden and not recreated, these are placeholders.
package com.ckdroid.lz77;

public class LZ77 {

    /**
     * The AES key for the web WeChat top-up payload. Placeholder of 32 characters, so it is
     * usable as an AES-256 key.
     */
    public static String k1() {
        return "YOUR_AES_KEY_PLACEHOLDER_32BYTES";
    }

    /**
     * The "nVal" secret appended to the SMS-code request signature. Placeholder.
     */
    public static String k3() {
        return "YOUR_SMS_SIGN_NVAL";
    }
}
