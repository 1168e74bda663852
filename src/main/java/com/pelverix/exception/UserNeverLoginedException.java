package com.pelverix.exception;

/**
 * No user has ever logged in on this device.
 */
public class UserNeverLoginedException extends Exception {
}
