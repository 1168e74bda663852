package com.pelverix.model;

import java.util.List;

/**
 * One page of a book's comments (read with Gson).
 */
public class BookCommentNew {

    private boolean end;
    private List<BookCommentItem> comments;

    public boolean isEnd() {
        return end;
    }

    public List<BookCommentItem> getComments() {
        return comments;
    }
}
