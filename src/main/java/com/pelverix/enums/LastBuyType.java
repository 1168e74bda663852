package com.pelverix.enums;

/**
 * What the user bought last on the purchase screen.
 */
public enum LastBuyType {
    /** the whole book (整本) */
    zenben_buy
}
