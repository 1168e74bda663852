/*
 * Shows a URL from the intent in a WebView with JavaScript and DOM storage on, and lets the page's
 * script reach the host through the bridge that PageChromeClient installs. The intent's closeable
 * flag seeds the static closeable string, which bridge calls may change. After each prompt-based
 * bridge call, the close button is shown or hidden again from that string. Plain web links
 * navigate inside the view, other schemes go to the system, and Back walks the page history before
 * leaving.
 */
package com.pelverix.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.core.sdk.core.ActionBarMenu;
import com.core.sdk.utils.StringUtil;
import com.pelverix.R;
import com.pelverix.base.SupperActivity;
import com.pelverix.common.HostSdkScope;

import cn.pedant.SafeWebViewBridge.InjectedChromeClient;
import roboguice.inject.InjectView;

/**
 * A web page. The page's script (HostSdkScope, as window.android_hostsdk) sets whether it can be closed, its page
 * info, its title and its status bar colour. The title is the intent's, else the page's own.
 */
public class WebViewActivity extends SupperActivity {

    /** "true"/"false", as last set by a page; shows the close button. */
    public static String closeable;

    /**
     * Static like closeable, so it holds what the last page set, whichever WebViewActivity is
     * open.
     */
    public static String pageInfo;

    @InjectView(R.id.act_web_title_tv)
    public TextView titleView;

    @InjectView(R.id.act_web_close_tv)
    TextView closeView;

    @InjectView(R.id.act_web_share_tv)
    TextView shareView;

    @InjectView(R.id.act_web_wv)
    WebView webView;

    private int statusColor;

    /**
     * Builds the intent that onCreate and onActionBarCreate read; an empty or null title lets the
     * page's own title fill the header.
     */
    public static Intent getPageIntent(Context context, String title, String url, boolean closeable) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        intent.putExtra("closeable", closeable);
        return intent;
    }

    @Override
    protected int getContentView() {
        return R.layout.act_web;
    }

    @Override
    protected ActionBarMenu onActionBarCreate() {
        return new ActionBarMenu(getIntent().getStringExtra("title"));
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleView.setText(getIntent().getStringExtra("title"));
        // Overwrites the static value left by any earlier page, so each screen starts from its own
        // intent flag; an absent extra gives "false".
        closeable = String.valueOf(getIntent().getBooleanExtra("closeable", false));
        showCloseable();
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDefaultTextEncodingName("UTF-8");
        webView.getSettings().setDomStorageEnabled(true);
        // The clients are installed before loadUrl so the first navigation and the first bridge
        // call already pass through them.
        webView.setWebViewClient(new PageClient());
        webView.setWebChromeClient(new PageChromeClient());
        webView.loadUrl(getIntent().getStringExtra("url"));
    }

    @Override
    public void onBackPressed() {
        // Back steps through the page history first; only when no history is left does the screen
        // close.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        webView.destroy();
        super.onDestroy();
    }

    public void setStatusColor(int statusColor) {
        this.statusColor = statusColor;
    }

    private void showCloseable() {
        // Only the exact string "true" shows the button; null or any other value hides it and
        // frees its space (GONE).
        closeView.setVisibility("true".equals(closeable) ? View.VISIBLE : View.GONE);
    }

    /** Web links stay in the page; other schemes (tel:, weixin:, ...) go to the app that handles them. */
    private class PageClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning false lets the WebView load http and https pages itself.
            if (url.startsWith("http://") || url.startsWith("https://")) {
                return false;
            }
            try {
                // Any failure to open the link, such as no app for the scheme, is printed and
                // dropped; true still tells the WebView not to load it.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        }
    }

    private class PageChromeClient extends InjectedChromeClient {
        PageChromeClient() {
            super("android_hostsdk", HostSdkScope.class);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            // Runs for each title the page reports, so the header follows navigation when no title
            // came with the intent.
            if (StringUtil.isEmpty(getIntent().getStringExtra("title"))) {
                titleView.setText(title);
            }
        }

        /** A bridge call may have changed whether the page can be closed. */
        @Override
        public boolean onJsPrompt(WebView view, String url, String message, String defaultValue,
                JsPromptResult result) {
            boolean handled = super.onJsPrompt(view, url, message, defaultValue, result);
            // Runs after the bridge has handled the call, so it reads the value the call just
            // wrote.
            showCloseable();
            return handled;
        }
    }
}
