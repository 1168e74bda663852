/*
 * Puts a given book on the local shelf without a loading indicator, and inserts it only when no
 * book with the same ID is already stored.
 */
package com.pelverix.task;

import android.content.Context;

import com.google.inject.Inject;
import com.pelverix.base.BaseTask;
import com.pelverix.db.BookDao;
import com.pelverix.model.Book;

public class BookShelfAddTask extends BaseTask {


    @Override
    public Object call() throws Exception {
        return saveBook();
    }

    @Inject
    BookDao bookDao;

    private Book book;

    public BookShelfAddTask(Context context, Book book) {
        super(context);
        this.book = book;
    }

    /**
     * Primary category "0" is set on the passed object even when the book is already stored. True
     * is returned in both cases, and the insert's own result is ignored.
     */
    public Boolean saveBook() throws Exception {
        book.setPrimaryCategory("0");
        if(!bookDao.isBookExists(book.getBookID())){
            bookDao.insertBook(book);
        }
        return true;
    }

    @Override
    protected boolean showLoading() {
        return false;
    }
}
