/*
 * Passes a list of book IDs and a group ID to the book DAO's countBooks, and returns that count
 * from call().
 */
package com.pelverix.task;

import android.content.Context;

import com.google.inject.Inject;
import com.pelverix.base.BaseTask;
import com.pelverix.db.BookDao;

import java.util.List;

public class BookCountTask extends BaseTask {

    @Override
    public Object call() throws Exception {
        return countBooks();
    }

    @Inject
    BookDao bookDao;

    List<String> bookIds;

    int groupId;

    public BookCountTask(Context context, List<String> bookIds, int groupId) {
        super(context);
        this.bookIds = bookIds;
        this.groupId = groupId;
    }

    /**
     * A null or empty ID list returns null rather than zero, and the DAO is not called. Otherwise
     * the DAO's result is returned boxed as an Integer.
     */
    public Integer countBooks() throws Exception {
        if (bookIds == null || bookIds.size() == 0) {
            return null;
        }
        return bookDao.countBooks(bookIds, groupId);
    }
}
