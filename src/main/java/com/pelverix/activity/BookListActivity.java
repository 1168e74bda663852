package com.pelverix.activity;

import android.content.Context;
import android.content.Intent;

import com.core.sdk.core.ActionBarMenu;
import com.core.sdk.utils.StringUtil;
import com.pelverix.R;
import com.pelverix.base.SupperActivity;
import com.pelverix.model.BookTag;
import com.pelverix.model.Rank;
import com.pelverix.model.Special;

/**
 * A list of books: a rank, a list by id or by ap id, a tag, a series, a hot type or a search by keyword.
 */
public class BookListActivity extends SupperActivity {

    public static Intent getRankIntent(Context context, Rank rank) {
        Intent intent = new Intent(context, BookListActivity.class);
        putExtraData(intent, rank);
        return intent;
    }

    public static Intent getIdListIntent(Context context, String listId) {
        Intent intent = new Intent(context, BookListActivity.class);
        intent.putExtra("list_id", listId);
        return intent;
    }

    public static Intent getTitledListIntent(Context context, String listId, String title) {
        Intent intent = getIdListIntent(context, listId);
        intent.putExtra("title", title);
        return intent;
    }

    public static Intent getApIdListIntent(Context context, String apId, String title) {
        Intent intent = new Intent(context, BookListActivity.class);
        intent.putExtra("ap_id", apId);
        intent.putExtra("title", title);
        return intent;
    }

    public static Intent getTagIntent(Context context, BookTag tag) {
        Intent intent = new Intent(context, BookListActivity.class);
        putExtraData(intent, tag);
        return intent;
    }

    /** The books found for a keyword, such as a book title. */
    public static Intent createIntent(Context context, String keyword) {
        Intent intent = new Intent(context, BookListActivity.class);
        intent.putExtra("keyword", keyword);
        intent.putExtra("title", keyword);
        return intent;
    }

    public static Intent createIntent(Context context, Special special) {
        Intent intent = new Intent(context, BookListActivity.class);
        putExtraData(intent, special);
        return intent;
    }

    public static Intent createHotTypeIntent(Context context, String tagId, String tagName) {
        Intent intent = new Intent(context, BookListActivity.class);
        intent.putExtra("hot_type_id", tagId);
        intent.putExtra("title", tagName);
        return intent;
    }

    @Override
    protected int getContentView() {
        return R.layout.act_simple;
    }

    @Override
    protected ActionBarMenu onActionBarCreate() {
        String title = getIntent().getStringExtra("title");
        return new ActionBarMenu(StringUtil.isEmpty(title) ? "书籍列表" : title);
    }
}
