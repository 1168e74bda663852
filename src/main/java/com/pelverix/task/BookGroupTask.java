package com.pelverix.task;

import android.content.Context;

import com.google.inject.Inject;
import com.pelverix.base.BaseTask;
import com.pelverix.db.CategoryDao;

/**
 * Looks up the shelf group of a web page's book bag. The result is the BookGroup, or null when the
 * bag has no group. A bag's group is stored as downloadBookBag (HostSdkScope) makes it: the bag
 * name as group name and the bag id as tag id.
 */
public class BookGroupTask extends BaseTask {

    @Inject
    CategoryDao categoryDao;

    private String bagId;

    private String bagName;

    public BookGroupTask(Context context, String bagId, String bagName) {
        super(context);
        this.bagId = bagId;
        this.bagName = bagName;
    }

    @Override
    public Object call() throws Exception {
        return categoryDao.getGroup(bagName, bagId);
    }
}
