package com.pelverix.task;

import android.content.Context;

import com.google.inject.Inject;
import com.pelverix.base.BaseTask;
import com.pelverix.db.BookDao;
import com.pelverix.model.Book;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Finds which of the given book ids are already on the shelf. The result (a Map&lt;String, Book&gt;)
 * holds the shelf books keyed by id; ids that are not stored, or only kept (primary category "0"),
 * are left out.
 */
public class BookMapTask extends BaseTask {

    @Inject
    BookDao bookDao;

    private List<String> bookIds = new ArrayList<String>();

    public BookMapTask(Context context, List<String> bookIds) {
        super(context);
        if (bookIds != null) {
            this.bookIds.addAll(bookIds);
        }
    }

    @Override
    public Object call() throws Exception {
        return findShelfBooks();
    }

    protected Map<String, Book> findShelfBooks() {
        Map<String, Book> map = new HashMap<String, Book>();
        for (String id : bookIds) {
            Book book = bookDao.getBook(id);
            if (book != null && !"0".equals(book.getPrimaryCategory())) {
                map.put(id, book);
            }
        }
        return map;
    }

    public List<String> getBookIds() {
        return bookIds;
    }
}
