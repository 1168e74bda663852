package com.pelverix.activity;

import android.content.Context;
import android.content.Intent;

import com.core.sdk.core.ActionBarMenu;
import com.pelverix.R;
import com.pelverix.base.SupperActivity;

/**
 * A web page whose title bar offers sharing the page.
 */
public class BarHasSharedWebActivity extends SupperActivity {

    public static Intent getLaunchIntent(Context context, String title, String url, boolean closeable) {
        Intent intent = new Intent(context, BarHasSharedWebActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        intent.putExtra("closeable", closeable);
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
