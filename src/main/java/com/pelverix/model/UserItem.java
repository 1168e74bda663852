package com.pelverix.model;

/**
 * The author of a comment or reply as comment lists send it.
 */
public class UserItem {

    private String id;

    private String nick;

    private String icon;

    public String getId() {
        return id;
    }

    public String getNick() {
        return nick;
    }

    public String getIcon() {
        return icon;
    }
}
