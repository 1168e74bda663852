package com.pelverix.core.old;

import android.content.Context;

import com.pelverix.activity.SignleBuyActivity;
import com.pelverix.core.ChapterInfo;
import com.pelverix.core.ReadRecord;
import com.pelverix.core.ReaderStyle;
import com.pelverix.exception.NotCanAutoDownloadException;
import com.pelverix.model.Book;
import com.pelverix.model.OnLineChapterInfo;
import com.pelverix.task.online.DownloadOnLineFreeBookTask;
import com.pelverix.util.PathUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The page provider of an online book: the chapter list and each chapter's text come through
 * DownloadOnLineFreeBookTask (stored copy first, else the server, buying a paid chapter when it
 * may and auto-buy is on). A paid chapter it may not buy throws NotCanAutoDownloadException.
 * Network calls: not on the main thread.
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

    /** With auto-buy off (SignleBuyActivity.isAutoBuy) a chapter that would cost gold is bought only from the BuyView. */
    @Override
    public String getChapterText(int chapterIndex) throws Exception {
        OnLineChapterInfo online = chapters.get(chapterIndex).getOnLineChapterInfo();
        if (!SignleBuyActivity.isAutoBuy() && new File(PathUtil.getChapterFilePath(book.getBookID(), online.getId())).length() <= 10) {
            int state = DownloadOnLineFreeBookTask.getChapterState(online, book, Float.MAX_VALUE);
            if (state != DownloadOnLineFreeBookTask.STATE_OK) {
                throw new NotCanAutoDownloadException(state, online, chapterIndex);
            }
        }
        return DownloadOnLineFreeBookTask.getChapterContent(online, book, chapterIndex).getContent();
    }
}
