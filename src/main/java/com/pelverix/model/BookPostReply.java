package com.pelverix.model;

import java.util.List;

/**
 * The replies to a book club post (read with Gson).
 */
public class BookPostReply {

    private boolean end;

    /** The counts of the discussion replied to: all its replies and its praises. */
    private int replyCount;

    private int praiseCount;

    private List<BookPostReplyItem> replies;

    public boolean isEnd() {
        return end;
    }

    public int getReplyCount() {
        return replyCount;
    }

    public int getPraiseCount() {
        return praiseCount;
    }

    public List<BookPostReplyItem> getReplies() {
        return replies;
    }
}
