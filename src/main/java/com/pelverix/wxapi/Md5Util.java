package com.pelverix.wxapi;

import java.security.MessageDigest;

/**
 * MD5 for WeChat pay's request signature.
 */
public class Md5Util {

    /**
     * The MD5 digest of data as 32 lower-case hex digits.
     */
    public static String md5Hex(byte[] data) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(data);
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
