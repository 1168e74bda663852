package com.pelverix.activity.sign;

import android.content.Context;

import com.google.inject.Inject;
import com.pelverix.base.BaseTask;
import com.pelverix.db.BookDao;

import java.util.List;

/**
 * Shelf look-ups of the sign-in panels.
 */
public class ShelfTasks {

    /**
     * Checks whether the books with these ids are all on the local shelf; the answer is
     * {@link #isAllInShelf()} once the task has run (false until then and on failure).
     */
    public static class RefreshShelfTask extends BaseTask<Boolean> {

        @Inject
        BookDao bookDao;

        private final List<String> bookIds;

        private volatile boolean allInShelf = false;

        public RefreshShelfTask(Context context, List<String> bookIds) {
            super(context);
            this.bookIds = bookIds;
        }

        @Override
        public Boolean call() throws Exception {
            boolean all = !bookIds.isEmpty();
            for (String bookId : bookIds) {
                if (!bookDao.isBookExists(bookId)) {
                    all = false;
                    break;
                }
            }
            allInShelf = all;
            return all;
        }

        @Override
        protected boolean showLoading() {
            return false;
        }

        public boolean isAllInShelf() {
            return allInShelf;
        }
    }
}
