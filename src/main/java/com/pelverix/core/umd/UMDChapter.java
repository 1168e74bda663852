package com.pelverix.core.umd;

/**
 * One chapter of a UMD book: its title and its place in the book's text, in characters.
 */
public class UMDChapter {

    public String title;

    /** first char of the chapter in UMD.getContent() */
    public int offset;

    /** chars in the chapter */
    public int length;
}
