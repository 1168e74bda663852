/*
 * Fetches the free chapter count for one book and stores it through BookExtraInfoDao when it is
 * positive. Every exception is swallowed and turned into 0, so a failure looks the same as a book
 * with no free chapters.
 */
package com.pelverix.task;

import android.content.Context;

import com.google.inject.Inject;
import com.pelverix.base.BaseTask;
import com.pelverix.db.BookExtraInfoDao;
import com.pelverix.model.BookExtraInfo;

import api.BookService;

public class BookFreeCountTask extends BaseTask<Integer> {

	@Inject
	BookExtraInfoDao bookExtraDao;

	@Inject
	BookService bookApi;

	String bookId=null;

	public BookFreeCountTask(Context context, String bookId) {
		super(context);
		this.bookId = bookId;
	}

	@Override
	public Integer call() throws Exception {
		return updateFreeCount();
	}


	public Integer updateFreeCount() throws Exception {
		try {
			int fcount=bookApi.getFreeChapterCount(bookId);
			// Zero or negative counts are returned but not saved, leaving any earlier stored count
			// as it was.
			if (fcount>0) {
				BookExtraInfo bookExtraInfo = new BookExtraInfo();
				bookExtraInfo.setBookId(bookId);
				bookExtraInfo.setFreeCount(fcount);
				bookExtraDao.save(bookExtraInfo);
			}
			return fcount;
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		}
	}
}
