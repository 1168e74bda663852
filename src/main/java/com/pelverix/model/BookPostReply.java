package com.pelverix.model;

/**
 * The replies to a book club post (read with Gson).
 */
public class BookPostReply {
}
