/*
 * Checked exception that callers must declare or catch, made with or without a detail message.
 */
package com.pelverix.exception;

/**
 * No network connection is available.
 */
public class NetworkInvalableException extends Exception {

    /**
     * Without a message, getMessage() returns null.
     */
    public NetworkInvalableException() {
        super();
    }

    public NetworkInvalableException(String message) {
        super(message);
    }
}
