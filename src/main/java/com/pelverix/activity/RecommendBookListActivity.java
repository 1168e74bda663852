package com.pelverix.activity;

import android.content.Context;
import android.content.Intent;

import com.core.sdk.core.ActionBarMenu;
import com.pelverix.R;
import com.pelverix.base.SupperActivity;

/**
 * A titled list of recommended books, given by their ids joined with ":::".
 */
public class RecommendBookListActivity extends SupperActivity {

    public static Intent getLaunchIntent(Context context, String bookIds, String title) {
        Intent intent = new Intent(context, RecommendBookListActivity.class);
        intent.putExtra("book_ids", bookIds);
        intent.putExtra("title", title);
        return intent;
    }

    @Override
    protected int getContentView() {
        return R.layout.act_simple;
    }

    @Override
    protected ActionBarMenu onActionBarCreate() {
        return new ActionBarMenu(getIntent().getStringExtra("title"));
    }
}
