package com.pelverix.model;

/**
 * A full-width banner image on the hot page (read with Gson).
 */
public class JXBanner {

    private String img;

    public String getImg() {
        return img;
    }
}
