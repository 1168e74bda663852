package com.pelverix.model;

/**
 * A page of discussions about a chapter (read with Gson).
 */
public class ChapterDiscussData {
}
