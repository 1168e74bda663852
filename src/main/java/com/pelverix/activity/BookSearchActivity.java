package com.pelverix.activity;

import android.content.Context;
import android.content.Intent;

import com.core.sdk.core.ActionBarMenu;
import com.pelverix.R;
import com.pelverix.base.SupperActivity;

/**
 * The book search screen; opened with keywords it searches for them at once.
 */
public class BookSearchActivity extends SupperActivity {

    public static Intent createIntent(Context context) {
        return new Intent(context, BookSearchActivity.class);
    }

    public static Intent createSearchIntent(Context context, String keywords) {
        Intent intent = createIntent(context);
        intent.putExtra("keywords", keywords);
        return intent;
    }

    @Override
    protected int getContentView() {
        return R.layout.act_simple;
    }

    @Override
    protected ActionBarMenu onActionBarCreate() {
        return new ActionBarMenu("搜索");
    }
}
