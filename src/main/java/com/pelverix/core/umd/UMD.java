package com.pelverix.core.umd;

import java.util.ArrayList;
import java.util.List;

/**
 * A parsed UMD e-book: title, author, cover image, the whole text and its chapters.
 */
public class UMD {

    /**
     * The chapter list of the book, in reading order.
     */
    public static class ChapterBlock {
        public List<UMDChapter> chapters = new ArrayList<UMDChapter>();
    }

    String title;

    String author;

    /** the cover image file's bytes (JPEG), null when the book has none */
    byte[] coverData;

    String content;

    ChapterBlock chapterBlock;

    public String getTitle() {
        return title;
    }

    public String getAuthor() {
        return author;
    }

    public byte[] getCoverData() {
        return coverData;
    }

    public String getContent() {
        return content;
    }

    /** The chapters, or null when the file has no chapter list. */
    public ChapterBlock getChapterBlock() {
        return chapterBlock;
    }
}
