package com.pelverix.exception;

/**
 * The user's gold balance does not cover a purchase.
 */
public class GoldCoinTooLittleException extends Exception {

    public GoldCoinTooLittleException(String message) {
        super(message);
    }
}
