package com.pelverix.model;

/**
 * A page of replies to a book comment (read with Gson).
 */
public class CommentReplyNew {
}
