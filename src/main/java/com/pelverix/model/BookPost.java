package com.pelverix.model;

import java.util.List;

/**
 * One page of a book club's posts (read with Gson).
 */
public class BookPost {

    private boolean end;
    private List<BookPostItem> posts;

    public boolean isEnd() {
        return end;
    }

    public List<BookPostItem> getPosts() {
        return posts;
    }
}
