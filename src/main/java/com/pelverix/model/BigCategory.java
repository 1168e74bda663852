package com.pelverix.model;

import java.util.List;

/**
 * A top-level store category with its sub-categories (read with Gson; the field names are the JSON
 * keys). typeName is the reader group it belongs to: 男频, 女频, 出版 or 漫画.
 */
public class BigCategory {

    private String id;
    private String name;
    private String typeName;
    private boolean vip;
    private List<SmallCategory> cats;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean isVip() {
        return vip;
    }

    public List<SmallCategory> getCats() {
        return cats;
    }

    /** The hobby id of typeName: 男频 1, 女频 2, 出版 22, 漫画 4; 0 for anything else. */
    public int getHobbyIdByTypename() {
        if ("男频".equals(typeName)) {
            return 1;
        } else if ("女频".equals(typeName)) {
            return 2;
        } else if ("出版".equals(typeName)) {
            return 22;
        } else if ("漫画".equals(typeName)) {
            return 4;
        }
        return 0;
    }
}
