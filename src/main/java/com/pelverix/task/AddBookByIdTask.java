/*
 * Fetches books by ID from the book service and stores the first one in the local book database.
 * call() returns a message string built from the outcome, using the injected service and DAO.
 */
package com.pelverix.task;

import android.content.Context;

import com.google.inject.Inject;
import com.pelverix.base.BaseTask;
import com.pelverix.db.BookDao;
import com.pelverix.model.Book;

import java.util.List;

import api.BookService;

public class AddBookByIdTask extends BaseTask {

    @Inject
    BookService bookService;

    @Inject
    BookDao bookDao;

    private String bookId;

    public AddBookByIdTask(Context context, String bookId) {
        super(context);
        this.bookId = bookId;
    }

    @Override
    public Object call() throws Exception {
        return addBookToShelf();
    }

    /**
     * The result starts as a fixed failure text and changes only when the service returns at least
     * one book, so a null or empty list keeps it. Only the first book is used. It gets primary
     * category "1" and the current time as its download time before the insert. The message is
     * then the title plus a success or failure suffix, chosen by the insert's boolean.
     */
    protected String addBookToShelf() throws Exception {
        String result = "书籍信息获取失败";
        List<Book> books = bookService.getBooksById(bookId);
        if (books != null && books.size() != 0) {
            Book book = books.get(0);
            book.setPrimaryCategory("1");
            book.setDownloadTime(System.currentTimeMillis());

            result = bookDao.insertBook(book) ? book.getBookTitle() + "添加成功" : book.getBookTitle() + "添加失败";
        }
        return result;
    }

}
