/*
 * Loads one page of books for a rank, with call() returning the list and getPage exposing the
 * requested page.
 */
package com.pelverix.task;

import android.content.Context;

import com.google.inject.Inject;
import com.pelverix.base.BaseTask;
import com.pelverix.model.Book;
import com.pelverix.model.Rank;

import java.util.List;

import api.BookService;

/**
 * 排行/栏目页书籍加载Task
 */
public class RankBookTask extends BaseTask {

    @Inject
    BookService bookService;

    private Rank rank;
    private int page;

    public RankBookTask(Context context, Rank rank, int page) {
        super(context);
        this.rank = rank;
        this.page = page;
    }

    /**
     * A rank whose isServices value reads "1" after string conversion and trimming uses
     * getServiceBooks. Any other value, including null, which converts to "null", uses
     * getRankBooks. Both calls take the rank's ID and the page.
     */
    public List<Book> loadBooks() throws Exception {
        return "1".equals((rank.getIsServices() + "").trim()) ? bookService.getServiceBooks(rank.getID(), page) : bookService
                .getRankBooks(rank.getID(), page);
    }

    public int getPage() {
        return page;
    }

    @Override
    public Object call() throws Exception {
        return loadBooks();
    }

}
