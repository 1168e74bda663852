package com.pelverix.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.core.sdk.core.ActionBarMenu;
import com.pelverix.R;
import com.pelverix.base.SupperActivity;

import roboguice.inject.InjectView;

/**
 * A web page. The page's script (HostSdkScope) sets whether it can be closed, its page info, its title and
 * its status bar colour.
 */
public class WebViewActivity extends SupperActivity {

    /** "true"/"false", as last set by a page. */
    public static String closeable;

    public static String pageInfo;

    @InjectView(R.id.act_simple_title_tv)
    public TextView titleView;

    private int statusColor;

    public static Intent getPageIntent(Context context, String title, String url, boolean closeable) {
        Intent intent = new Intent(context, WebViewActivity.class);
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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleView.setText(getIntent().getStringExtra("title"));
    }

    public void setStatusColor(int statusColor) {
        this.statusColor = statusColor;
    }
}
