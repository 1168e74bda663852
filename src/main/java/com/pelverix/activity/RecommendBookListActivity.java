/*
 * Shows a list of recommended books. The book ids come from the launch intent. The whole list is
 * loaded by the page-1 request; any later page asks for nothing and returns null.
 */
package com.pelverix.activity;

import android.content.Context;
import android.content.Intent;

import com.pelverix.model.Book;

import java.util.List;

/**
 * A titled list of recommended books, given by their ids joined with ":::". One page.
 */
public class RecommendBookListActivity extends BookListActivity {

    /**
     * loadPage reads "book_ids" back from this intent, so the two key strings must stay the same
     * in both places.
     */
    public static Intent getLaunchIntent(Context context, String bookIds, String title) {
        Intent intent = new Intent(context, RecommendBookListActivity.class);
        intent.putExtra("book_ids", bookIds);
        intent.putExtra("title", title);
        return intent;
    }

    @Override
    protected void loadPage(final int page) {
        final String bookIds = getIntent().getStringExtra("book_ids");
        new PageLoad(page) {
            @Override
            public List<Book> call() throws Exception {
                // The joined id string goes to getBooksByIds unchanged, and only page 1 calls the
                // service.
                return page == 1 ? bookService.getBooksByIds(bookIds) : null;
            }
        }.execute();
    }
}
