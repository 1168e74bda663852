package com.pelverix.model;

import java.io.Serializable;

/**
 * A book tag; a book list can be opened for it.
 */
public class BookTag implements Serializable {

    private static final long serialVersionUID = 1L;

    private String tagID;
    private String tagName;

    public void setTagID(String tagID) {
        this.tagID = tagID;
    }

    public void setTagName(String tagName) {
        this.tagName = tagName;
    }

    public String getTagID() {
        return tagID;
    }

    public String getTagName() {
        return tagName;
    }
}
