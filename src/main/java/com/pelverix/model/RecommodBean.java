package com.pelverix.model;

import java.io.Serializable;

/**
 * A recommendation line on the hot page: title with a description on the right.
 */
public class RecommodBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private String title;

    private String desc;

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }
}
