package com.pelverix.activity;

import android.content.Context;
import android.content.Intent;

import com.core.sdk.core.ActionBarMenu;
import com.core.sdk.core.BaseActivity;
import com.core.sdk.core.BaseApplication;
import com.core.sdk.core.BaseEvent;
import com.core.sdk.utils.StringUtil;
import com.pelverix.R;
import com.pelverix.base.SupperActivity;
import com.pelverix.model.Book;

import java.util.HashMap;
import java.util.Map;

/**
 * The details of one book. "from" names the place that opened it.
 */
public class BookDetailsActivity extends SupperActivity {

    /** Event to this screen: a book was bought; data is its id, extra the buyer, coins paid and book score. */
    public static final int EVENT_BOOK_BOUGHT = 1;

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

    /** Tells the details screen that userId bought bookId for coinAmount coins. */
    public static void notifyBookBought(Context context, String userId, int coinAmount, float bookScore, String bookId) {
        BaseEvent event = new BaseEvent(BaseActivity.findLocation(BookDetailsActivity.class), EVENT_BOOK_BOUGHT);
        event.setData(bookId);
        Map<String, Object> extra = new HashMap<String, Object>();
        extra.put("userId", userId);
        extra.put("coinAmount", coinAmount);
        extra.put("bookScore", bookScore);
        event.setExtra(extra);
        BaseApplication.getDefaultMessageSender().sendEvent(event);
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
