/*
 * Fetches a book's current metadata from BookService, copies device-side state from the stored
 * copy onto it, and saves the merged book through BookDao. mergeLocalState is public and static,
 * so it can be used without running the task.
 */
package com.pelverix.task;

import android.content.Context;

import com.google.inject.Inject;
import com.pelverix.base.BaseTask;
import com.pelverix.db.BookDao;
import com.pelverix.model.Book;

import api.BookService;

import java.util.List;

public class BookLoadTask extends BaseTask<Book> {

	@Inject
	BookService bookApi;

	@Inject
	BookDao bookDao;

	String bookId=null;

	public BookLoadTask(Context context, String bookId) {
		super(context);
		this.bookId = bookId;
	}

	@Override
	public Book call() throws Exception {
		return load();
	}

	public Book load() throws Exception {
		List<Book> list = bookApi.getBooksById(bookId);
		// No server result returns null and leaves the database untouched.
		if (list == null || list.size() == 0) {
			return null;
		}
		Book book=list.get(0);
		Book localBook=bookDao.getBook(bookId);

		// Without the merge, saving the server copy would overwrite reading progress, group,
		// download time and other device-side fields.
		mergeLocalState(book,localBook);

		bookDao.saveBook(book);
		return book;
	}

	@Override
	protected boolean showLoading() {
		return false;
	}

	public static void mergeLocalState(Book book,Book localBook){
		// With no local copy the server book is saved as it came back.
		if(localBook==null||book==null){
			return;
		}
		book.setLastUpdateChapterOrder(localBook.getLastUpdateChapterOrder());

		// Download status is set to 1 whenever a local copy exists, whatever its stored value.
		book.setDownloadStatus(1);
		book.setDownloadTime(localBook.getDownloadTime());
		book.setGroupId(localBook.getGroupId());
		book.setLastReadingChapter(localBook.getLastReadingChapter());
		book.setLastReadTime(localBook.getLastReadTime());
		book.setBookKey2(localBook.getBookKey2());
		book.setBk3(localBook.getBk3());
		book.setLastUpdateTimeForOnLine(localBook.getLastUpdateTimeForOnLine());
		book.setPrimaryCategory(localBook.getPrimaryCategory());
		book.setLastLoadedTime(localBook.getLastLoadedTime());
		// The book tag is taken from the local copy only when the local book is VIP; otherwise the
		// server's tag stays.
		if(localBook.isVip()){
			book.setBookTag(localBook.getBookTag());
		}

	}
}
