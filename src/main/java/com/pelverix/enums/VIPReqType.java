package com.pelverix.enums;

/**
 * Kind of VIP book list to request; {@link #value} is what the list screen and the request carry.
 */
public enum VIPReqType {
    /** VIP books of one sub-category */
    Category(1);

    public final int value;

    VIPReqType(int value) {
        this.value = value;
    }
}
