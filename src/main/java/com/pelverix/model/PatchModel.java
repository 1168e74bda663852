package com.pelverix.model;

/**
 * A hot patch the server offers for one app version.
 */
public class PatchModel {

    private final int patchVer;

    private final String patchUrl;

    private final int appVer;

    public PatchModel(int patchVer, String patchUrl, int appVer) {
        this.patchVer = patchVer;
        this.patchUrl = patchUrl;
        this.appVer = appVer;
    }
}
