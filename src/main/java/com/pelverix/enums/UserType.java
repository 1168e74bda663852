package com.pelverix.enums;

/**
 * Account kind sent with payments: name() is the value ("temp" or "bind").
 */
public enum UserType {
    /** temporary (device) account */
    temp,
    /** account bound to a phone number or third-party login */
    bind
}
