package com.pelverix.model;

import java.util.List;

/**
 * A page of what a user wrote, his comments on books (read with Gson); total is the number of all of them.
 */
public class PersonHomePageListResult {

    private int total;

    private List<BookCommentItem> dynamics;

    public int getTotal() {
        return total;
    }

    public List<BookCommentItem> getDynamics() {
        return dynamics;
    }
}
