/*
 * Holds one URL string from a reply, null until the field is filled.
 */
package com.pelverix.http.resp;

public class RespShareUrl {

    private String url;

    public String getUrl() {
        return url;
    }
}
