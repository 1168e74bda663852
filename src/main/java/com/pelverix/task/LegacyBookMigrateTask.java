/*
 * Copies books from older storage, read through AppInitTask.getStoredBooks, into BookDao once per
 * app type, guarded by a flag in UserUtil. Local books get their URL relinked to a file in the old
 * book directory when one is found. Online books get their format set to ONLINE. Every saved book
 * takes the constructor's groupId. The flag is set after the loop even if single saves failed, so
 * those books are not retried.
 */
package com.pelverix.task;

import android.content.Context;

import com.core.sdk.utils.IOUtil;
import com.core.sdk.utils.StringUtil;
import com.google.inject.Inject;
import com.pelverix.base.BaseTask;
import com.pelverix.db.BookDao;
import com.pelverix.model.Book;
import com.pelverix.util.PathUtil;
import com.pelverix.util.UserUtil;

import java.io.File;
import java.util.List;

public class LegacyBookMigrateTask extends BaseTask<Boolean> {

	@Inject
	BookDao bookDao;

	private int groupId=0;

	public LegacyBookMigrateTask(Context context, int groupId) {
		super(context);
		this.groupId=groupId;
	}

	@Override
	public Boolean call() throws Exception {
		return migrate();
	}

	public Boolean migrate() throws Exception {

		PathUtil.AppType appType=PathUtil.getAppType();
		if (UserUtil.isBooksMigrated(appType)) {
			return true;
		}
		// These three PathUtil.getPackageName() values skip migration without setting the flag.
		if(StringUtil.toLowerCase(PathUtil.getPackageName()).equals("com.pelverix.b5")
				|| StringUtil.toLowerCase(PathUtil.getPackageName()).equals("com.pelverix.m2")
				|| StringUtil.toLowerCase(PathUtil.getPackageName()).equals("com.pelverix.b6")){
			return true;
		}
		List<Book> books=AppInitTask.getStoredBooks();
		// An empty source returns false and leaves the flag unset, so migration runs again next
		// time.
		if(books==null||books.size()==0){
			return false;
		}
		for (Book book:books){
			// Local books whose ID differs from their URL are relinked to a non-empty file in
			// PathUtil.getOldBookDir(). Old file names of 10 characters or fewer are ignored.
			if(book.getBookType()!=Book.BookType.ONLINE&&!book.getBookID().equals(book.getBookURL())){
				//如果是本地书籍，找不到路径，
				String end= IOUtil.getFileSuffix((book.getBookURL()));
				// A local book whose URL has no file suffix is skipped entirely and not saved.
				if(end==null||end.length()<=0){
					continue;
				}
				String oldBookFileName=book.getOldBookFileName();
				if(oldBookFileName!=null&&oldBookFileName.length()>10){
					File file=new File(PathUtil.getOldBookDir()+ oldBookFileName+end);
					if(file.exists()&&file.length()>0){
						// When no matching file is found the book keeps its current URL and is
						// still saved.
						book.setBookURL(file.getAbsolutePath());
					}
				}
			}else {
				//如果是网络书籍，设置格式
				book.setBookFormat(Book.BookType.ONLINE.name());
			}
			//存入数据库。
			try{
				// Save errors are printed and the loop continues with the next book.
				book.setGroupId(groupId);
				bookDao.saveBook(book);
			}catch (Exception e){
				e.printStackTrace();
			}
		}
		UserUtil.setBooksMigrated(appType,true);
		return true;
	}
}
