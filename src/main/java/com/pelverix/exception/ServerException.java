package com.pelverix.exception;

/**
 * An API call failed: the request could not be made, or the server's reply was missing or unusable.
 */
public class ServerException extends Exception {

    public ServerException(String method, String message) {
        super(method + ": " + message);
    }

    public ServerException(String method, Exception cause) {
        super(method + ": " + cause.getMessage(), cause);
    }
}
