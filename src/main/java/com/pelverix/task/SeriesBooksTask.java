/*
 * Loads one page of books in a series from the book service. It tells the service whether the
 * series is the current user's own by passing "myseries" or "series". One constructor takes a
 * Special and reads its series ID from it. The other takes only the ID and leaves special null,
 * which always yields "series".
 */
package com.pelverix.task;

import android.content.Context;

import com.core.sdk.utils.StringUtil;
import com.google.inject.Inject;
import com.pelverix.base.BaseTask;
import com.pelverix.model.Book;
import com.pelverix.model.Special;
import com.pelverix.model.User;
import com.pelverix.util.UserUtil;

import java.util.List;

import api.BookService;

public class SeriesBooksTask extends BaseTask {

    @Inject
    BookService bookService;

    private String seriesId;

    private Special special;

    private int page = 1;

    public SeriesBooksTask(Context context, Special special, int page) {
        super(context);
        this.special = special;
        this.seriesId = special.getSeriesID();
        this.page = page;
    }

    public SeriesBooksTask(Context context, String seriesId, int page) {
        super(context);
        this.seriesId = seriesId;
        this.page = page;
    }

    @Override
    public Object call() throws Exception {
        return loadSeriesBooks();
    }

    /**
     * The series counts as the user's own when the Special's creator ID equals the logged-in
     * user's ID, ignoring case, after both pass through StringUtil.replaceTrim_R_N. With no
     * logged-in user it stays false.
     */
    public List<Book> loadSeriesBooks() throws Exception {
        boolean isMine = false;
        if (special != null) {
            User user = UserUtil.getUser();
            if (user != null) {
                String createID = StringUtil.replaceTrim_R_N(special.getCreateUserID());
                String userID = StringUtil.replaceTrim_R_N(user.getUserID());
                isMine = userID.equalsIgnoreCase(createID);
            }
        }
        String extra = isMine ? "myseries" : "series";
        return bookService.getSeriesBooks(seriesId, page,extra);
    }

    public int getPage() {
        return page;
    }

}
