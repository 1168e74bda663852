package com.pelverix.model;

import java.util.List;

/**
 * The replies to a book club post (read with Gson).
 */
public class BookPostReply {

    private boolean end;

    private List<BookPostReplyItem> replies;

    public boolean isEnd() {
        return end;
    }

    public List<BookPostReplyItem> getReplies() {
        return replies;
    }
}
