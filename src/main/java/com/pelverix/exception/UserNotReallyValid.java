package com.pelverix.exception;

/**
 * The server rejected the current user as invalid (reply code 3001).
 */
public class UserNotReallyValid extends Exception {
}
