package com.pelverix.activity;

import android.content.Context;
import android.content.Intent;

import com.core.sdk.core.ActionBarMenu;
import com.pelverix.R;
import com.pelverix.base.SupperActivity;

/**
 * A recommended bookshelf.
 */
public class BookShelfRecommendActivity extends SupperActivity {

    public static Intent getLaunchIntent(Context context, String recommendId) {
        Intent intent = new Intent(context, BookShelfRecommendActivity.class);
        intent.putExtra("recommend_id", recommendId);
        return intent;
    }

    @Override
    protected int getContentView() {
        return R.layout.act_simple;
    }

    @Override
    protected ActionBarMenu onActionBarCreate() {
        return new ActionBarMenu("推荐书架");
    }
}
