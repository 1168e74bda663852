package com.pelverix.enums;

/**
 * Whether the book being read is on the shelf (stored in the book table).
 */
public enum BookDBStatus {
    exists,
    unexists
}
