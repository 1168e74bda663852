package com.pelverix.task;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

import com.google.inject.Inject;
import com.pelverix.account.AccountCache;
import com.pelverix.base.BaseTask;
import com.pelverix.db.BookDao;
import com.pelverix.exception.UserNeverLoginedException;
import com.pelverix.model.Book;

import java.util.List;

import api.BookService;

/**
 * Loads a book list: with fromServer the logged-in user's cloud shelf (its first page) from the server, whose
 * ids then fill {@link BookCacheManager}; otherwise the books stored on the device. The server list needs a
 * logged-in account ({@link UserNeverLoginedException} without one).
 */
public class LoadBookListTask extends BaseTask<List<Book>> {

    @Inject
    BookService bookService;

    @Inject
    BookDao bookDao;

    private final boolean fromServer;

    public LoadBookListTask(Context context, boolean fromServer) {
        super(context);
        this.fromServer = fromServer;
    }

    @Override
    public List<Book> call() throws Exception {
        if (!fromServer) {
            return bookDao.getAllBooks();
        }
        Account account = AccountCache.getAccount(getContext());
        if (account == null) {
            throw new UserNeverLoginedException();
        }
        String credential = AccountManager.get(getContext()).getPassword(account);
        List<Book> books = bookService.getUserBooks(account.name, credential, 1);
        BookCacheManager.reset();
        if (books != null) {
            for (Book b : books) {
                BookCacheManager.addBook(b.getBookID());
            }
        }
        return books;
    }
}
