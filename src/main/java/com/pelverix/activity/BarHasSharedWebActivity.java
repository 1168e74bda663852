/*
 * Opens a web page whose title bar shows a share button; a tap shares the page's current title and
 * address.
 */
package com.pelverix.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

/**
 * A web page whose title bar offers sharing the page.
 */
public class BarHasSharedWebActivity extends WebViewActivity {

    /**
     * The title, address and closeable flag travel as intent extras under "title", "url" and
     * "closeable".
     */
    public static Intent getLaunchIntent(Context context, String title, String url, boolean closeable) {
        Intent intent = new Intent(context, BarHasSharedWebActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        intent.putExtra("closeable", closeable);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        shareView.setVisibility(View.VISIBLE);
        shareView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Title and address are read at tap time, so after the user follows links the page
                // then shown is shared, not the one first opened.
                String title = titleView.getText().toString();
                ShareHelper shareHelper = new ShareHelper(BarHasSharedWebActivity.this, true);
                shareHelper.setShareInfo(title, title, "", "", webView.getUrl(), null);
                shareHelper.show2();
            }
        });
    }
}
