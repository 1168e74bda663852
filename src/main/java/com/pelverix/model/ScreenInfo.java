package com.pelverix.model;

/**
 * A splash screen the server offers, with the page a tap on it opens.
 */
public class ScreenInfo {

    private String id;

    private String imageUrl;

    private MsgLandModel land;

    public String getId() {
        return id;
    }

    /** The splash image, an absolute URL or a path on the resource host. */
    public String getImageUrl() {
        return imageUrl;
    }

    public MsgLandModel getLand() {
        return land;
    }
}
