package com.pelverix.task;

import android.content.Context;

import com.google.inject.Inject;
import com.pelverix.base.BaseTask;
import com.pelverix.db.BookDao;
import com.pelverix.db.CategoryDao;
import com.pelverix.model.BookGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Makes a shelf group and moves the given books that are already stored into it. The result is
 * the group with its id, or null when it could not be stored.
 * <p>
 * With reuse 1 an existing group of the same name and tag id is taken instead of a second one
 * being made (a web page's book bag downloaded twice stays one group); other values always make a
 * new group.
 */
public class CreateBookGroupTask extends BaseTask {

    private static final int REUSE_EXISTING = 1;

    @Inject
    CategoryDao categoryDao;

    @Inject
    BookDao bookDao;

    private BookGroup group;

    private int reuse;

    private List<String> bookIds = new ArrayList<String>();

    public CreateBookGroupTask(Context context, BookGroup group, int reuse, List<String> bookIds) {
        super(context);
        this.group = group;
        this.reuse = reuse;
        if (bookIds != null) {
            this.bookIds.addAll(bookIds);
        }
    }

    @Override
    public Object call() throws Exception {
        return createGroup();
    }

    protected BookGroup createGroup() {
        BookGroup stored = null;
        if (reuse == REUSE_EXISTING) {
            stored = categoryDao.getGroup(group.getGroupName(), group.getTagId());
        }
        if (stored == null) {
            if (!categoryDao.addGroup(group)) {
                return null;
            }
            stored = group;
        }
        bookDao.setBooksGroup(bookIds, stored.getGroupId());
        return stored;
    }

    public List<String> getBookIds() {
        return bookIds;
    }
}
