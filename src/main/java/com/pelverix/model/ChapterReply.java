package com.pelverix.model;

/**
 * A page of replies to a chapter discussion (read with Gson).
 */
public class ChapterReply {
}
