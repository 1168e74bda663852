package com.pelverix.model;

import java.util.List;

/**
 * A page of replies to a book comment (read with Gson).
 */
public class CommentReplyNew {

    private boolean end;

    /** The counts of the discussion replied to: all its replies and its praises. */
    private int replyCount;

    private int praiseCount;

    private List<CommentReplyItem> replies;

    public boolean isEnd() {
        return end;
    }

    public int getReplyCount() {
        return replyCount;
    }

    public int getPraiseCount() {
        return praiseCount;
    }

    public List<CommentReplyItem> getReplies() {
        return replies;
    }
}
