package com.pelverix.core.old;

import android.content.Context;

import com.pelverix.core.ChapterInfo;
import com.pelverix.core.ReadRecord;
import com.pelverix.core.ReaderStyle;
import com.pelverix.model.Book;
import com.pelverix.model.OnLineChapterInfo;
import com.pelverix.task.online.DownloadOnLineFreeBookTask;

import java.util.ArrayList;
import java.util.List;

/**
 * The page provider of an online book: the chapter list and each chapter's text come through
 * DownloadOnLineFreeBookTask (stored copy first, else the server, buying a paid chapter when it
 * may). A paid chapter it may not buy throws NotCanAutoDownloadException. Network calls: not on
 * the main thread.
 */
public class OnLineBookReader extends TxtBookReader {

    public OnLineBookReader(Context context, ReaderStyle readerStyle, ReadRecord readRecord, Book book) {
        super(context, readerStyle, readRecord, book);
    }

    @Override
    public void parseChapters() throws Exception {
        List<ChapterInfo> list = new ArrayList<ChapterInfo>();
        for (OnLineChapterInfo online : DownloadOnLineFreeBookTask.loadChapterList(book.getBookID())) {
            ChapterInfo chapter = new ChapterInfo();
            chapter.setBookID(book.getBookID());
            chapter.setTitle(online.getName());
            chapter.setOnLineChapterInfo(online);
            list.add(chapter);
        }
        this.chapters = list;
    }

    @Override
    public String getChapterText(int chapterIndex) throws Exception {
        return DownloadOnLineFreeBookTask.getChapterContent(chapters.get(chapterIndex).getOnLineChapterInfo(), book, chapterIndex).getContent();
    }
}
