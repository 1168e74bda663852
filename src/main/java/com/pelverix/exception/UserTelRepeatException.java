package com.pelverix.exception;

/**
 * The phone number is already used by another account.
 */
public class UserTelRepeatException extends Exception {

    public UserTelRepeatException(String message) {
        super(message);
    }
}
