package com.pelverix.model;

import java.io.Serializable;

/**
 * A sub-category cell in a category block. The display flags (filler cell, hot, last row, VIP,
 * cartoon) are set on the client when the block is laid out.
 */
public class SmallCategory implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;

    private String name;

    private boolean isNull;

    private boolean hot;

    private boolean hideBaseLine;

    private boolean vip;

    private boolean cartoon;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isNull() {
        return isNull;
    }

    public void setNull(boolean isNull) {
        this.isNull = isNull;
    }

    public boolean isHot() {
        return hot;
    }

    public void setHot(boolean hot) {
        this.hot = hot;
    }

    public boolean isHideBaseLine() {
        return hideBaseLine;
    }

    public void setHideBaseLine(boolean hideBaseLine) {
        this.hideBaseLine = hideBaseLine;
    }

    public boolean isVip() {
        return vip;
    }

    public void setVip(boolean vip) {
        this.vip = vip;
    }

    public void setCartoon(boolean cartoon) {
        this.cartoon = cartoon;
    }

    /** The name, as a list row shows it. */
    @Override
    public String toString() {
        return name;
    }
}
