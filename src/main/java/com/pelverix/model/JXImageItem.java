package com.pelverix.model;

/**
 * A feature tile on the hot page (read with Gson): image, title and where a tap leads.
 */
public class JXImageItem {

    private String img;
    private String title;
    private MsgLandModel land;

    public String getImg() {
        return img;
    }

    public String getTitle() {
        return title;
    }

    public MsgLandModel getLand() {
        return land;
    }
}
