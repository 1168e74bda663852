package com.pelverix.util;

import android.util.Base64;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-256 encryption of request payloads: AES/CBC/PKCS5Padding with a zero IV, Base64 output.
 * A key of 32 bytes (UTF-8) is used as it is; any other key is hashed to 32 bytes with SHA-256.
 */
public class AES256Cipher {

    private static final byte[] IV = new byte[16];

    public static String encrypt(String plainText, String key) throws Exception {
        byte[] keyBytes = key.getBytes("UTF-8");
        if (keyBytes.length != 32) {
            keyBytes = MessageDigest.getInstance("SHA-256").digest(keyBytes);
        }
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(keyBytes, "AES"), new IvParameterSpec(IV));
        return Base64.encodeToString(cipher.doFinal(plainText.getBytes("UTF-8")), Base64.NO_WRAP);
    }
}
