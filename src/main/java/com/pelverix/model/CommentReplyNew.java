package com.pelverix.model;

import java.util.List;

/**
 * A page of replies to a book comment (read with Gson).
 */
public class CommentReplyNew {

    private boolean end;

    private List<CommentReplyItem> replies;

    public boolean isEnd() {
        return end;
    }

    public List<CommentReplyItem> getReplies() {
        return replies;
    }
}
