/*
 * Holds a reply's bigTagType number, which stays 0 when the field is never filled.
 */
package com.pelverix.http.resp;

public class RespTemp {

    private int bigTagType;

    public int getBigTagType() {
        return bigTagType;
    }
}
