/*
 * Splits a whole text book into chapters at heading lines when parseChapters runs, and keeps each
 * chapter's text in memory under its index. getChapterText returns that stored text.
 * buildShowableList turns it into paragraph items through TextUtil.normalize. parseChapters must
 * run before either of them.
 */
package com.pelverix.core.old;

import android.content.Context;

import com.pelverix.core.ChapterInfo;
import com.pelverix.core.ReadRecord;
import com.pelverix.core.ReaderStyle;
import com.pelverix.model.Book;
import com.pelverix.util.PathUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import common.BookUrlUtil;

/**
 * The page provider of a text book (UTF-8, see BookDownloadRoboTask.convertTxt). A line such as
 * "第一章 ..." starts a chapter; text before the first such line, or a book without one, is a
 * chapter named after the book.
 */
public class TxtBookReader extends BasePageProvider {

    /**
     * With multiline mode, ^ and $ match at each line, so a heading is a whole line: optional
     * spaces, tabs or full-width spaces, the numbered heading word, then at most 30 more chars.
     */
    private static final Pattern HEADING = Pattern.compile("(?m)^[ \\t　]*第[0-9零一二三四五六七八九十百千万两]+[章节回卷集部篇][^\\n]{0,30}$");

    /** The text of each chapter, by chapter index. */
    private final List<String> chapterTexts = new ArrayList<String>();

    public TxtBookReader(Context context, ReaderStyle readerStyle, ReadRecord readRecord, Book book) {
        super(context, readerStyle, readRecord, book);
    }

    @Override
    public void parseChapters() throws Exception {
        String text = BookUrlUtil.readBookText(PathUtil.getBookPath(book));
        if (text == null) {
            throw new Exception("书籍文件不存在:" + PathUtil.getBookPath(book));
        }
        List<ChapterInfo> list = new ArrayList<ChapterInfo>();
        chapterTexts.clear();
        Matcher m = HEADING.matcher(text);
        int start = 0;
        String title = book.getBookTitle();
        while (m.find()) {
            // Text before a heading becomes its own chapter only when it is not blank, so a book
            // that opens with a heading has no empty first chapter.
            if (m.start() > start && text.substring(start, m.start()).trim().length() > 0) {
                addChapter(list, title, start, text.substring(start, m.start()));
            }
            // The heading line starts the next chapter's text, so each chapter's text begins with
            // its own title line.
            start = m.start();
            title = m.group().trim();
        }
        // The last chapter is always added, even when empty. A book with no heading at all becomes
        // one chapter from offset 0, titled with the book title.
        addChapter(list, title, start, text.substring(start));
        this.chapters = list;
    }

    private void addChapter(List<ChapterInfo> list, String title, int offset, String text) {
        ChapterInfo chapter = new ChapterInfo();
        chapter.setBookID(book.getBookID());
        chapter.setTitle(title == null || title.length() == 0 ? "unknow" : title);
        // offset counts chars of the decoded text, and length equals the stored chapter text's
        // length.
        chapter.setOffset(offset);
        chapter.setLength(text.length());
        list.add(chapter);
        chapterTexts.add(text);
    }

    @Override
    public String getChapterText(int chapterIndex) throws Exception {
        return chapterTexts.get(chapterIndex);
    }

    /** One paragraph per line (long ones cut at MAX_CHUNK_LENGTH); never empty. */
    @Override
    public ArrayList<ContentItem> buildShowableList(String chapterContent, int chapterIndex) throws Exception {
        ArrayList<ContentItem> result = new ArrayList<ContentItem>();
        for (String paragraph : TextUtil.normalize(chapterContent).split(PARAGRAPH_SEPARATOR)) {
            // An empty line gives no item because the loop does not run for it.
            for (int start = 0; start < paragraph.length(); start += MAX_CHUNK_LENGTH) {
                appendParagraph(result, paragraph.substring(start, Math.min(paragraph.length(), start + MAX_CHUNK_LENGTH)));
            }
        }
        if (result.isEmpty()) {
            appendLine(result, "（本章无内容）", 0);
        }
        return result;
    }
}
