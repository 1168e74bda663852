/*
 * Shows the simple layout with the keyword from its intent as the action bar title.
 */
package com.pelverix.activity;

import android.content.Context;
import android.content.Intent;

import com.core.sdk.core.ActionBarMenu;
import com.pelverix.R;
import com.pelverix.base.SupperActivity;

/**
 * A web search for a keyword, titled with the keyword.
 */
public class WebViewAllIntentSearchActivity extends SupperActivity {

    /**
     * The keyword is the only extra the screen reads, and it becomes the title.
     */
    public static Intent createIntent(Context context, String keyword) {
        Intent intent = new Intent(context, WebViewAllIntentSearchActivity.class);
        intent.putExtra("keyword", keyword);
        return intent;
    }

    @Override
    protected int getContentView() {
        return R.layout.act_simple;
    }

    @Override
    protected ActionBarMenu onActionBarCreate() {
        return new ActionBarMenu(getIntent().getStringExtra("keyword"));
    }
}
