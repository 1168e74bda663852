/*
 * Robolectric tests of the app's web screens. Each test starts from a built LoginActivityNew,
 * dispatches a landing, and builds the started activity from the intent that was recorded. The
 * comics test instead builds MainActivity on its comics tab. call() plays the injected script by
 * passing a JSON method call to the WebChromeClient's onJsPrompt and reading the prompt result.
 * answer() waits for the app's later reply, which the app sends by loading a javascript:host_sdk
 * URL. request() builds WebResourceRequests that drive the WebViewClient directly, and every check
 * reads the shadow's last loaded URL or the clients set on it.
 */
package com.pelverix.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.PermissionRequest;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.pelverix.AppDriver;
import com.pelverix.R;
import com.pelverix.db.CategoryDao;
import com.pelverix.util.LandUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import roboguice.RoboGuice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A web page opens with its url in a WebView whose script reaches the app through window.android_hostsdk. */
@RunWith(RobolectricTestRunner.class)
public class WebPageTest {

    private static final String URL = "http://www.pagestream.example/event.html";

    @Rule
    public final ExternalResource standInServer = AppDriver.standInServer();

    /**
     * Only the starting screen: tests dispatch landings from it and read its next started intent.
     */
    private final LoginActivityNew from = Robolectric.buildActivity(LoginActivityNew.class).setup().get();

    /** What the injected android_hostsdk function sends through prompt() for a call; the reply is the answer. */
    private static String call(WebView webView, String json) {
        // The receiver does nothing; only the prompt's string result is read.
        JsPromptResult result = new JsPromptResult(new JsResult.ResultReceiver() {
            @Override
            public void onJsResultComplete(JsResult result) {
            }
        });
        // onJsPrompt must report the prompt handled. The reply is the JSON stored in the result,
        // e.g. {"code":200,"result":null} for showSearch.
        assertTrue(shadowOf(webView).getWebChromeClient().onJsPrompt(webView, URL, json, "", result));
        return result.getStringResult();
    }

    /** Lets the page's work run until the app answers the page; returns that answer (the script loaded). */
    private static String answer(WebView webView) throws InterruptedException {
        // Polls up to 200 × 50 ms, about ten seconds. The sleep lets background work run, and
        // idling the main looper lets its result reach the WebView, until the last loaded URL is a
        // host_sdk callback.
        for (int i = 0; i < 200 && !shadowOf(webView).getLastLoadedUrl().startsWith("javascript:host_sdk."); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        String answer = shadowOf(webView).getLastLoadedUrl();
        // Loading about:blank replaces the last URL, so the next answer() cannot return this same
        // callback.
        webView.loadUrl("about:blank");
        return answer;
    }

    /** A request of the page for the url, for its main frame or for a part of it. */
    private static WebResourceRequest request(final String url, final boolean mainFrame) {
        // Plain GET with a gesture, no redirect and no headers; only the url and the frame flag
        // vary.
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return mainFrame; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }

    @Test
    public void aLandedPageLoadsItsUrlItsScriptOpensTheSearchAndSharingIsRefused() {
        // Landing type 1, subtype 2 with a url and title opens BarHasSharedWebActivity, which
        // loads that url and shows the title.
        LandUtil.dispatch(from, AppDriver.landingModel(1, 2, URL, "活动"));
        BarHasSharedWebActivity page = Robolectric.buildActivity(BarHasSharedWebActivity.class,
                shadowOf(from).getNextStartedActivity()).setup().get();
        WebView webView = page.findViewById(R.id.act_web_wv);
        assertEquals(URL, shadowOf(webView).getLastLoadedUrl());
        assertEquals("活动", ((TextView) page.findViewById(R.id.act_web_title_tv)).getText().toString());

        // showSearch answers code 200 and starts BookSearchActivity from the page.
        assertEquals("{\"code\":200,\"result\":null}", call(webView, "{\"method\":\"showSearch\",\"types\":[],\"args\":[]}"));
        assertEquals(BookSearchActivity.class.getName(),
                shadowOf(page).getNextStartedActivity().getComponent().getClassName());

        // The title bar's share ends in the 分享失败 toast.
        page.findViewById(R.id.act_web_share_tv).performClick();
        assertEquals("分享失败", ShadowToast.getTextOfLatestToast());

        // the script's image share: the page's url is the one shared, with the image
        call(webView, "{\"method\":\"shareImg\",\"types\":[\"string\",\"string\"],\"args\":[\"" + URL
                + "\",\"http://www.pagestream.example/pic.png\"]}");
        // The last ShareAction log line ends with a space and the page url.
        List<ShadowLog.LogItem> shares = ShadowLog.getLogsForTag("ShareAction");
        assertTrue(shares.get(shares.size() - 1).msg.endsWith(" " + URL));
    }

    @Test
    public void aPagesBookBagIsAGroupNamedAfterItAndEachBookDownloadAnswersForItsOwnBooks() throws Exception {
        LandUtil.dispatch(from, AppDriver.landingModel(1, 2, URL, "活动"));
        WebView webView = Robolectric.buildActivity(BarHasSharedWebActivity.class,
                shadowOf(from).getNextStartedActivity()).setup().get().findViewById(R.id.act_web_wv);

        // downloadBookBag takes book 1003, bag id b7 and name 我的书包. It must answer success and
        // leave a CategoryDao group with that name and id.
        call(webView, "{\"method\":\"downloadBookBag\",\"types\":[\"string\",\"string\",\"string\"],"
                + "\"args\":[\"1003\",\"b7\",\"我的书包\"]}");
        assertEquals("javascript:host_sdk.successCallback('下载成功')", answer(webView));
        assertNotNull(RoboGuice.getInjector(from.getApplication()).getInstance(CategoryDao.class).getGroup("我的书包", "b7"));

        // Book 9999 gets the error callback; 1003 succeeds with a message that ends in its own id.
        call(webView, "{\"method\":\"downloadBook\",\"types\":[\"string\"],\"args\":[\"9999\"]}");
        assertEquals("javascript:host_sdk.errorCallback('书籍信息获取失败!')", answer(webView));
        call(webView, "{\"method\":\"downloadBook\",\"types\":[\"string\"],\"args\":[\"1003\"]}");
        assertEquals("javascript:host_sdk.successCallback('下载成功：1003')", answer(webView));
    }

    /** The comics tab's page: a link opens once, a failed part leaves the page, camera and plain-http parts are refused. */
    @Test
    public void theComicsPageOpensALinkOnceKeepsItsPageWhenAPartFailsAndRefusesCameraAndPlainParts() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                MainActivity.createIntent(from, MainActivity.TAB_CARTOON)).setup().get();
        WebView webView = main.findViewById(R.id.fg_cartoon_wv);
        WebViewClient client = shadowOf(webView).getWebViewClient();
        assertTrue(client.shouldOverrideUrlLoading(webView, request("weixin://dl/business", true)));
        assertEquals(Intent.ACTION_VIEW, shadowOf(main).getNextStartedActivity().getAction());
        // A second read is null, so the link started exactly one activity.
        assertNull(shadowOf(main).getNextStartedActivity());

        ViewGroup layout = main.findViewById(R.id.fg_cartoon_layout);
        // An error on a part that is not the main frame must leave the layout's children as they
        // were, so no error view replaces the page.
        int children = layout.getChildCount();
        client.onReceivedError(webView, request("https://comics.example/img/1.png", false), new WebResourceError() {
            public int getErrorCode() { return WebViewClient.ERROR_HOST_LOOKUP; }
            public CharSequence getDescription() { return "net::ERR_NAME_NOT_RESOLVED"; }
        });
        assertEquals(children, layout.getChildCount());

        final List<String> answers = new ArrayList<String>();
        // A camera request from another origin is denied. Idling runs anything the client posted
        // before the answer is checked.
        shadowOf(webView).getWebChromeClient().onPermissionRequest(new PermissionRequest() {
            public Uri getOrigin() { return Uri.parse("https://elsewhere.example/"); }
            public String[] getResources() { return new String[]{PermissionRequest.RESOURCE_VIDEO_CAPTURE}; }
            public void grant(String[] resources) { answers.add("grant"); }
            public void deny() { answers.add("deny"); }
        });
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Collections.singletonList("deny"), answers);
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, webView.getSettings().getMixedContentMode());
    }

    @Test
    public void theFeedbackPageTakesItsTitleAndCloseButtonFromItsScript() {
        // Landing type 23 with null url and title opens WebViewActivity on a feedback url, with
        // its close button gone.
        LandUtil.dispatch(from, AppDriver.landingModel(23, 0, null, null));
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class,
                shadowOf(from).getNextStartedActivity()).setup().get();
        WebView webView = page.findViewById(R.id.act_web_wv);
        TextView close = page.findViewById(R.id.act_web_close_tv);
        assertTrue(shadowOf(webView).getLastLoadedUrl().contains("feedback"));
        assertEquals(android.view.View.GONE, close.getVisibility());

        // The script sets the title and shows the close button; a click on close then finishes the
        // page.
        call(webView, "{\"method\":\"setViewTitle\",\"types\":[\"string\"],\"args\":[\"我的反馈\"]}");
        call(webView, "{\"method\":\"setCloseable\",\"types\":[\"boolean\"],\"args\":[true]}");
        assertEquals("我的反馈", page.titleView.getText().toString());
        close.performClick();
        assertTrue(page.isFinishing());
    }
}
