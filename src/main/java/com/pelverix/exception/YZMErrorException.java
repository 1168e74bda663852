package com.pelverix.exception;

/**
 * The verification code (验证码) entered was wrong or has expired.
 */
public class YZMErrorException extends Exception {

    public YZMErrorException(String message) {
        super(message);
    }
}
