package com.pelverix.holder;

/**
 * Names the hot page as the source of a book details visit: its simple name is the source tag.
 */
public class HotSourceTag {
}
