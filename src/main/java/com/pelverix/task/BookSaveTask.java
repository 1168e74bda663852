/*
 * Puts one or more books on the shelf in the database. For each book, save restores a missing book
 * file from its backup path, updates the book status, sets primary category "1" and the current
 * time as download time, and resets an unknown group to 0 before saving. The result is true only
 * when every save reports success. autoDownload is only stored for callers to read.
 */
package com.pelverix.task;

import android.content.Context;

import com.google.inject.Inject;
import com.pelverix.base.BaseTask;
import com.pelverix.db.BookDao;
import com.pelverix.db.CategoryDao;
import com.pelverix.model.Book;
import com.pelverix.model.BookGroup;
import com.pelverix.util.BookStatusUtil;
import com.pelverix.util.PathUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.zeroturnaround.zip.commons.FileUtils;

public class BookSaveTask extends BaseTask<Boolean> {

	@Inject
	BookDao bookDao;

	@Inject
	CategoryDao categoryDao;

	boolean autoDownload=true;

	private List<Book> books= new ArrayList<Book>();

	public BookSaveTask(Context context, Book book) {
		super(context);
		books.add(book);
	}

	public BookSaveTask(Context context, List<Book> books) {
		super(context);
		// A null or empty list leaves books empty, and save then returns true because 0 equals 0.
		if(books!=null && books.size()>0){
			this.books.addAll(books);
		}
	}

	public BookSaveTask(Context context, Book book,boolean autoDownload) {
		this(context,book);
		this.autoDownload=autoDownload;
	}

	@Override
	public Boolean call() throws Exception {
		return save();
	}

	public Boolean save() throws Exception {
		int count=0;
		Map<String,BookGroup> categoryMap=categoryDao.getGroupMap();
		for (Book book:books){
			//存入数据库。
			try{
				// The file restore is best effort: errors are printed and the book is still saved.
				File file=new File(PathUtil.getBookPath(book));
				if(!file.exists()){
					File oldFile=new File(PathUtil.getBackupBookPath(book));
					// Only a backup that exists and is non-empty is copied.
					if(oldFile.exists()&&oldFile.length()>0){
						FileUtils.copyFile(oldFile,file);
					}
				}
			}catch (Exception e){
				e.printStackTrace();
			}
			BookStatusUtil.updateBookStatus(getContext(),book.getBookID(),book.getBookScore(),1);
			book.setPrimaryCategory("1");
			book.setDownloadTime(System.currentTimeMillis());
			// The group id is reset to 0 when it is not among the keys from categoryDao.getGroupMap().
			if(!categoryMap.containsKey(String.valueOf(book.getGroupId()))){
				book.setGroupId(0);
			}
			// count tracks successful saves; e.g. three books with one failed save give 2, not 3,
			// so the result is false.
			count=bookDao.saveBook(book)?(count+1):count;
		}
		return count==books.size();
	}

	@Override
	protected boolean showLoading() {
		return false;
	}

	public boolean isAutoDownload() {
		return autoDownload;
	}
}
