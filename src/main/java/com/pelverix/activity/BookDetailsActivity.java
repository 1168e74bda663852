package com.pelverix.activity;

import android.content.Context;
import android.content.Intent;

import com.core.sdk.core.ActionBarMenu;
import com.core.sdk.utils.StringUtil;
import com.pelverix.R;
import com.pelverix.base.SupperActivity;
import com.pelverix.model.Book;

/**
 * The details of one book. "from" names the place that opened it.
 */
public class BookDetailsActivity extends SupperActivity {

    public static Intent createIntent(Context context, String bookId, String title, String from) {
        Intent intent = new Intent(context, BookDetailsActivity.class);
        intent.putExtra("book_id", bookId);
        intent.putExtra("title", title);
        intent.putExtra("from", from);
        return intent;
    }

    /** Opens the details of a book that is already loaded. */
    public static void open(Book book, Context context) {
        Intent intent = new Intent(context, BookDetailsActivity.class);
        intent.putExtra("book_id", book.getBookID());
        intent.putExtra("title", book.getBookTitle());
        putExtraData(intent, book);
        context.startActivity(intent);
    }

    @Override
    protected int getContentView() {
        return R.layout.act_simple;
    }

    @Override
    protected ActionBarMenu onActionBarCreate() {
        String title = getIntent().getStringExtra("title");
        return new ActionBarMenu(StringUtil.isEmpty(title) ? "书籍详情" : title);
    }
}
