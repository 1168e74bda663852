package com.pelverix.exception;

/**
 * A chapter could not be loaded; {@link #getErrorCode()} tells whether a retry can help.
 */
public class LoadChapterException extends Exception {

    private final ErrorCode errorCode;

    public LoadChapterException(ErrorCode errorCode, Throwable cause) {
        super(cause);
        this.errorCode = errorCode;
    }

    public ErrorCode getErrorCode() {
        return errorCode;
    }
}
