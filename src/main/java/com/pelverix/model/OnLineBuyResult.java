package com.pelverix.model;

import java.util.List;

/**
 * Reply to a chapter purchase: the bought chapters' text and the gold charged.
 */
public class OnLineBuyResult {

    private List<OnLineChapterContent> contentlist;

    private int buyCoin;

    public List<OnLineChapterContent> getContentlist() {
        return contentlist;
    }

    public int getBuyCoin() {
        return buyCoin;
    }
}
