/*
 * Adds a book to, or removes it from, the account's server-side favorites depending on
 * addFavorite. On success it tracks the action and updates FavoriteUtil. It requires the HIGH
 * login level and sends the password from getAccountPassword.
 */
package com.pelverix.task;

import android.accounts.Account;
import android.content.Context;

import com.core.sdk.utils.StringUtil;
import com.google.inject.Inject;
import com.pelverix.account.AccountAuthenticatedTask;
import com.pelverix.util.BookStatusUtil;

import api.BookService;

import java.util.HashMap;
import java.util.Map;

public class FavoriteTask extends AccountAuthenticatedTask {

	@Inject
	BookService bookApi;

	boolean addFavorite = false;

	private String bookId;

	public FavoriteTask(Context context, String bookId, boolean addFavorite) {
		super(context);
		this.bookId = bookId;
		this.addFavorite = addFavorite;
	}

	@Override
	protected Boolean call(Account account) throws Exception {
		return syncFavorite(account);
	}

	protected Boolean syncFavorite(Account account) throws Exception {
		// The API gets the lowercased account name, while the tracking params keep the name as
		// stored.
		String uid = StringUtil.toLowerCase(account.name);
		String password = getAccountPassword();
		boolean b = false;
		Map<String,Object> params=new HashMap<String, Object>();
		params.put("uid",account.name);
		params.put("iid",bookId);
		if (addFavorite) {
			// Tracking and FavoriteUtil change only when the server reports success; a false
			// result leaves local state unchanged.
			b = bookApi.addFavorite(bookId, uid, password, 1);
			if(b){
				BookStatusUtil.trackAction(getContext(),"MAddFav",params);
				FavoriteUtil.addFavorite(bookId);
			}
		} else {
			b = bookApi.removeFavorite(bookId, uid, password);
			if(b){
				BookStatusUtil.trackAction(getContext(),"MRmFav",params);
				FavoriteUtil.removeFavorite(bookId);
			}
		}
		return b;
	}

	public boolean isAddFavorite() {
		return addFavorite;
	}

	public String getBookId() {
		return bookId;
	}

	@Override
	public CHECK_LOGIN_LEVEL getLoginLevel() {
		return CHECK_LOGIN_LEVEL.HIGH;
	}
}
