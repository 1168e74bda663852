/*
 * Loads the "everybody is watching" book list for one book unless a remote config switch disables
 * it.
 */
package com.pelverix.task;

import android.content.Context;

import com.google.inject.Inject;
import com.pelverix.base.BaseTask;
import com.pelverix.model.bookdetail.BookItem;

import api.BackgroundWarmer;
import api.BookService;

import java.util.List;

public class BookItemsTask extends BaseTask<List<BookItem>> {

	@Inject
	BookService bookApi;

	private String bookId;

	private Context context;

	public BookItemsTask(Context context, String bookId) {
		super(context);
		this.context = context;
		this.bookId = bookId;
	}

	@Override
	public List<BookItem> call() throws Exception {
		return load();
	}

	public List<BookItem> load() throws Exception {
		// Defaults to enabled: if reading the config throws or returns anything but exactly "0",
		// the list is loaded; "0" returns null without a network call.
		String switch_value = "1";
		try{
			switch_value = BackgroundWarmer.getConfigValue(context,"everybody_is_watching");
		}catch (Exception e){
		}
		if("0".equals(switch_value)){
			return null;
		}
		return bookApi.getEverybodyWatchingBooks(bookId);
	}

	@Override
	protected boolean showLoading() {
		return false;
	}
}
