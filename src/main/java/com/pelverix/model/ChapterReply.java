package com.pelverix.model;

import java.util.List;

/**
 * A page of replies to a chapter discussion (read with Gson): the discussion, the number of all its
 * replies and the replies of the page.
 */
public class ChapterReply {

    private DiscussResult discuss;

    private int total;

    private List<DiscussResult.ListEntity> replies;

    public DiscussResult getDiscuss() {
        return discuss;
    }

    public int getTotal() {
        return total;
    }

    public List<DiscussResult.ListEntity> getReplies() {
        return replies;
    }
}
