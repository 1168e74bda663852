package com.pelverix.model;

import java.io.Serializable;

/**
 * A book series (book list): its id, name, cover and the user who made it.
 */
public class Special implements Serializable {

    private static final long serialVersionUID = 1L;

    private String seriesID;

    private String seriesName;

    private String imageUrl;

    private String createUserID;

    public Special() {
    }

    public Special(String seriesID, String seriesName) {
        this.seriesID = seriesID;
        this.seriesName = seriesName;
    }

    public String getSeriesID() {
        return seriesID;
    }

    public void setSeriesID(String seriesID) {
        this.seriesID = seriesID;
    }

    public void setSeriesName(String seriesName) {
        this.seriesName = seriesName;
    }

    public String getSeriesName() {
        return seriesName;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getCreateUserID() {
        return createUserID;
    }

    /** The name, as a list row shows it. */
    @Override
    public String toString() {
        return seriesName;
    }
}
