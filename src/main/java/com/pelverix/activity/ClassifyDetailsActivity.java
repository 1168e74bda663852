/*
 * A BookListActivity that supplies one sub-category's books. createIntent stores the category as
 * extra data and its name as the title. loadPage reads the category back and fetches the requested
 * page through PageLoad.
 */
package com.pelverix.activity;

import android.content.Context;
import android.content.Intent;

import com.pelverix.model.Book;
import com.pelverix.model.SmallCategory;

import java.util.List;

/**
 * The books of one sub-category, titled with its name, page by page.
 */
public class ClassifyDetailsActivity extends BookListActivity {

    public static Intent createIntent(Context context, SmallCategory category) {
        Intent intent = new Intent(context, ClassifyDetailsActivity.class);
        putExtraData(intent, category);
        intent.putExtra("title", category.getName());
        return intent;
    }

    @Override
    protected void loadPage(final int page) {
        // The id is read here, before the task starts, so that call() uses only final locals.
        final String categoryId = ((SmallCategory) getExtraData()).getId();
        new PageLoad(page) {
            @Override
            public List<Book> call() throws Exception {
                return bookService.getCategoryBooks(categoryId, page);
            }
        }.execute();
    }
}
