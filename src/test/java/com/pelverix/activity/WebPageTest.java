package com.pelverix.activity;

import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.widget.TextView;

import com.pelverix.AppDriver;
import com.pelverix.R;
import com.pelverix.util.LandUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A web page opens with its url in a WebView whose script reaches the app through window.android_hostsdk. */
@RunWith(RobolectricTestRunner.class)
public class WebPageTest {

    private static final String URL = "http://www.pagestream.example/event.html";

    private final LoginActivityNew from = Robolectric.buildActivity(LoginActivityNew.class).setup().get();

    /** What the injected android_hostsdk function sends through prompt() for a call; the reply is the answer. */
    private static String call(WebView webView, String json) {
        JsPromptResult result = new JsPromptResult(new JsResult.ResultReceiver() {
            @Override
            public void onJsResultComplete(JsResult result) {
            }
        });
        assertTrue(shadowOf(webView).getWebChromeClient().onJsPrompt(webView, URL, json, "", result));
        return result.getStringResult();
    }

    @Test
    public void aLandedPageLoadsItsUrlItsScriptOpensTheSearchAndSharingIsRefused() {
        LandUtil.dispatch(from, AppDriver.landingModel(1, 2, URL, "活动"));
        BarHasSharedWebActivity page = Robolectric.buildActivity(BarHasSharedWebActivity.class,
                shadowOf(from).getNextStartedActivity()).setup().get();
        WebView webView = page.findViewById(R.id.act_web_wv);
        assertEquals(URL, shadowOf(webView).getLastLoadedUrl());
        assertEquals("活动", ((TextView) page.findViewById(R.id.act_web_title_tv)).getText().toString());

        assertEquals("{\"code\":200,\"result\":null}", call(webView, "{\"method\":\"showSearch\",\"types\":[],\"args\":[]}"));
        assertEquals(BookSearchActivity.class.getName(),
                shadowOf(page).getNextStartedActivity().getComponent().getClassName());

        page.findViewById(R.id.act_web_share_tv).performClick();
        assertEquals("分享失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theFeedbackPageTakesItsTitleAndCloseButtonFromItsScript() {
        LandUtil.dispatch(from, AppDriver.landingModel(23, 0, null, null));
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class,
                shadowOf(from).getNextStartedActivity()).setup().get();
        WebView webView = page.findViewById(R.id.act_web_wv);
        TextView close = page.findViewById(R.id.act_web_close_tv);
        assertTrue(shadowOf(webView).getLastLoadedUrl().contains("feedback"));
        assertEquals(android.view.View.GONE, close.getVisibility());

        call(webView, "{\"method\":\"setViewTitle\",\"types\":[\"string\"],\"args\":[\"我的反馈\"]}");
        call(webView, "{\"method\":\"setCloseable\",\"types\":[\"boolean\"],\"args\":[true]}");
        assertEquals("我的反馈", page.titleView.getText().toString());
        close.performClick();
        assertTrue(page.isFinishing());
    }
}
