package com.pelverix.exception;

/**
 * Classification of a chapter-load failure: CODE_001 is a network call made on the main thread,
 * which retrying cannot fix.
 */
public enum ErrorCode {
    CODE_NORMAL,
    CODE_001
}
