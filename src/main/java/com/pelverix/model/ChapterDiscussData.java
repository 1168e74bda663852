package com.pelverix.model;

import java.util.List;

/**
 * A page of discussions about a chapter (read with Gson): total is the number of all of them.
 */
public class ChapterDiscussData {

    private int total;

    private List<DiscussResult> discusses;

    public int getTotal() {
        return total;
    }

    public List<DiscussResult> getDiscusses() {
        return discusses;
    }
}
